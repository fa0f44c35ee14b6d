package com.sollarix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.csdk.contro.Floating;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.psdk.SollaRix;
import com.sollarix.utils.ResourceHelper;
import com.unity3d.player.UnityPlayer;

import sdkserver.SdkServer;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

/**
 * Helpers for the Robolectric tests and the start example: wait for background work that posts
 * to the main looper, find views by resource name, and read what dialogs and the game received.
 */
public class TestKit {

    /** Forgets the SDK's singletons, the game's messages and the stand-in server's state. */
    public static void reset() {
        try {
            drop(FunSDK.class, "mCenter");
            drop(LoginController.class, "mInstance");
            drop(Floating.class, "mInstance");
            drop(SollaRix.class, "mInstance");
            drop(DBHelper.class, "mInstance");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        UnityPlayer.MESSAGES.clear();
        SdkServer.start();
        SdkServer.reset();
    }

    private static void drop(Class<?> type, String name) throws ReflectiveOperationException {
        field(type, name).set(null, null);
    }

    /** A private field of the SDK, made accessible. */
    public static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until cond holds (10 s at most). */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog is a showing instance of type. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T awaitDialog(Class<T> type) {
        await(() -> type.isInstance(dialog()) && dialog().isShowing());
        return (T) dialog();
    }

    public static <T extends View> T view(Dialog d, String id) {
        return d.findViewById(ResourceHelper.getIdByName(d.getContext(), "id", id));
    }

    public static void click(Dialog d, String id) {
        view(d, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    /** The text of every visible TextView in the tree, one per line. */
    public static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The last message the game got through the method, or null. */
    public static String message(String method) {
        synchronized (UnityPlayer.MESSAGES) {
            for (int i = UnityPlayer.MESSAGES.size() - 1; i >= 0; i--) {
                if (UnityPlayer.MESSAGES.get(i)[1].equals(method)) return UnityPlayer.MESSAGES.get(i)[2];
            }
        }
        return null;
    }
}

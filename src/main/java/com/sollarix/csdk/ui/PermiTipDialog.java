package com.sollarix.csdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.sollarix.csdk.adapter.PermiListAdapter;
import com.sollarix.utils.ResourceHelper;

import org.json.JSONArray;

/**
 * Lists the permissions the game asks for and why; the confirm button dismisses.
 */
public class PermiTipDialog extends BaseDialog {

    public PermiTipDialog(Activity activity, JSONArray permissions, DialogInterface.OnDismissListener listener) {
        super(activity);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_dialog_permi"));
        ListView lv = findViewById(ResourceHelper.getIdByName(mContext, "id", "lv_permi"));
        lv.setAdapter(new PermiListAdapter(mContext, permissions));
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setOnDismissListener(listener);
    }
}

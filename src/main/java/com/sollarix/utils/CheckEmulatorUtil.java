package com.sollarix.utils;

import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Reads the system properties that mark an emulator.
 */
public class CheckEmulatorUtil {
    public static class CheckResult {
        private final int mResult;
        private final String mValue;

        CheckResult(int result, String value) {
            mResult = result;
            mValue = value;
        }

        /** 1 when an emulator sign was found, else 0 */
        public int getResult() {
            return mResult;
        }

        /** The properties read, "key=value;..." */
        public String getValue() {
            return mValue;
        }
    }

    /**
     * The keys that hit are added to hits.
     */
    public static CheckResult readSysProperty(Context ctx, List<String> hits) {
        // 属性名, 读到的值 (Build 的字段即由这些属性读出), 命中的正则 (小写比较)
        String[][] props = {
                {"ro.kernel.qemu", SDKUtils.getSysProp("ro.kernel.qemu"), "1"},
                {"ro.hardware", Build.HARDWARE, ".*(goldfish|ranchu|vbox86).*"},
                {"ro.product.model", Build.MODEL, ".*(sdk|emulator).*"},
                {"ro.product.device", Build.DEVICE, "generic.*"},
        };
        StringBuilder value = new StringBuilder();
        int result = 0;
        for (String[] prop : props) {
            value.append(prop[0]).append('=').append(prop[1]).append(';');
            if (prop[1].toLowerCase().matches(prop[2])) {
                hits.add(prop[0]);
                result = 1;
            }
        }
        return new CheckResult(result, value.toString());
    }
}

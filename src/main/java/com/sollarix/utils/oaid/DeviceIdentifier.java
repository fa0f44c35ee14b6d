package com.sollarix.utils.oaid;

/**
 * OAID of the device; "" where no OAID service answers (no vendor service is bundled).
 */
public class DeviceIdentifier {

    public static String getOAID() {
        return "";
    }
}

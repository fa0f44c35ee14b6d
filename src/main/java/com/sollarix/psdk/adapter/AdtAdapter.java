package com.sollarix.psdk.adapter;

import java.util.Map;

/**
 * Ad-tracking adapter, created by SollaRix from the config's "adtAdapters".
 */
public abstract class AdtAdapter {
    // privacy agreed
    public void onActive(Map<String, Object> map) {
    }

    // map: type
    public void onRegister(Map<String, Object> map) {
    }

    // map: productPrice (Double), productName, productId
    public void onPurchase(Map<String, Object> map) {
    }
}

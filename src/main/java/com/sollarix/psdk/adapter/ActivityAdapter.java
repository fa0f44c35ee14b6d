package com.sollarix.psdk.adapter;

/**
 * Hook into the game activity's life cycle, set through SollaRix.setActivity.
 */
public class ActivityAdapter {
    public void onCreate() {
    }
}

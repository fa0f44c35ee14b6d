package com.bytedance.applog;

/**
 * Stand-in for the ad-tracking SDK's OAID observer.
 */
public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}

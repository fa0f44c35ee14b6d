package com.bytedance.applog;

/**
 * Stand-in for the ad-tracking SDK's log sink.
 */
public interface ILogger {
    void log(String msg, Throwable throwable);
}

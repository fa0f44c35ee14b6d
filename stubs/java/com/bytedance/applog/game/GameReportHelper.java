package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad-tracking SDK's game event reporter: prints each event and keeps it in EVENTS
 * ("register:type:success", "purchase:type:name:id:num:way:currency:success:amount").
 */
public class GameReportHelper {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void onEventRegister(String type, boolean success) {
        add("register:" + type + ":" + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String way, String currency, boolean success, int amount) {
        add("purchase:" + type + ":" + name + ":" + id + ":" + num + ":" + way + ":" + currency + ":" + success + ":" + amount);
    }

    private static void add(String event) {
        System.out.println("GameReportHelper " + event);
        EVENTS.add(event);
    }
}

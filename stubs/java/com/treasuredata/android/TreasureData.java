// Stand-in for the TreasureData Android SDK, an analytics service that is not rebuilt here: it
// keeps the settings it is given and the events added, in memory, until uploadEvents, which has
// nowhere to send them and drops them. Only the members the app calls.
package com.treasuredata.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreasureData {

    private static String apiEndpoint;
    private static String encryptionKey;
    private static TreasureData sharedInstance;
    private static boolean inSession;

    private final String apiKey;
    private String defaultDatabase;
    private final List<Map<String, Object>> events = new ArrayList<>();

    private TreasureData(String apiKey) {
        this.apiKey = apiKey;
    }

    public static void initializeApiEndpoint(String endpoint) {
        apiEndpoint = endpoint;
    }

    public static void initializeEncryptionKey(String key) {
        encryptionKey = key;
    }

    public static synchronized TreasureData initializeSharedInstance(Context context, String apiKey) {
        sharedInstance = new TreasureData(apiKey);
        return sharedInstance;
    }

    public static synchronized TreasureData sharedInstance() {
        return sharedInstance;
    }

    public static void startSession(Context context) {
        inSession = true;
    }

    public static void endSession(Context context) {
        inSession = false;
    }

    public void setDefaultDatabase(String database) {
        defaultDatabase = database;
    }

    public void enableAutoAppendUniqId() {
    }

    public void enableAutoAppendModelInformation() {
    }

    public void enableAutoAppendAppInformation() {
    }

    public void enableAutoAppendLocaleInformation() {
    }

    /** Keeps the event with its database and table, and reports success. */
    public synchronized void addEventWithCallback(String database, String table, Map<String, Object> record, TDCallback callback) {
        Map<String, Object> event = new HashMap<>(record);
        event.put("#database", database);
        event.put("#table", table);
        events.add(event);
        callback.onSuccess();
    }

    public synchronized void uploadEvents() {
        events.clear();
    }
}

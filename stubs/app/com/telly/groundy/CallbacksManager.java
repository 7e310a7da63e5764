/*
 * Stand-in for Groundy 1.x's callbacks manager (only 0.8, another API, is served): callbacks
 * linked here receive every task started with this manager until onDestroy, which also drops the
 * callbacks those tasks were started with. A manager whose state was saved is handed back by
 * init, so tasks still running reach the recreated callbacks.
 */
package com.telly.groundy;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbacksManager {
    private static final String KEY_ID = "com.telly.groundy.key.CALLBACKS_MANAGER";
    private static final Map<Integer, CallbacksManager> SAVED = new HashMap<>();
    private static int lastId;

    private final int id = ++lastId;
    final List<Object> callbacks = new ArrayList<>();
    final List<TaskHandler> handlers = new ArrayList<>();

    private CallbacksManager() {
    }

    public static CallbacksManager init(Bundle savedInstanceState) {
        CallbacksManager saved = savedInstanceState == null ? null : SAVED.remove(savedInstanceState.getInt(KEY_ID, 0));
        return saved != null ? saved : new CallbacksManager();
    }

    public void linkCallbacks(Object... callbacks) {
        this.callbacks.addAll(Arrays.asList(callbacks));
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_ID, id);
        SAVED.put(id, this);
    }

    public void onDestroy() {
        callbacks.clear();
        for (TaskHandler handler : handlers) {
            handler.dropCallback();
        }
        handlers.clear();
    }
}

/*
 * Stand-in for Groundy 1.x's task base (only 0.8, another API, is served): the arguments and
 * context a queued task runs with, and its results.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;

import com.telly.groundy.annotations.OnProgress;

import java.util.Collections;

public abstract class GroundyTask {
    private static final String KEY_PROGRESS = "com.telly.groundy.key.PROGRESS";

    private Context context;
    private Bundle args;
    private TaskHandler handler;

    void init(Context context, Bundle args, TaskHandler handler) {
        this.context = context;
        this.args = args;
        this.handler = handler;
    }

    protected abstract TaskResult doInBackground();

    public Context getContext() {
        return context;
    }

    public Bundle getArgs() {
        return args;
    }

    public String getStringArg(String key) {
        return args.getString(key);
    }

    public long getLongArg(String key) {
        return args.getLong(key);
    }

    public boolean getBooleanArg(String key, boolean defaultValue) {
        return args.getBoolean(key, defaultValue);
    }

    protected TaskResult succeeded() {
        return new TaskResult(true);
    }

    protected TaskResult failed() {
        return new TaskResult(false);
    }

    public void updateProgress(int progress) {
        handler.deliver(OnProgress.class, Collections.<String, Object>singletonMap(KEY_PROGRESS, progress));
    }
}

/*
 * Stand-in for Groundy 1.x (only 0.8, another API, is served): a small working task queue.
 * queueUsing runs each task off the main thread, one after another, and its TaskHandler brings
 * start, progress, success and failure back to the main thread.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;

import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnStart;
import com.telly.groundy.annotations.OnSuccess;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Groundy {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    private final Class<? extends GroundyTask> taskClass;
    private Bundle args = new Bundle();
    private Object callback;
    private CallbacksManager callbacksManager;

    private Groundy(Class<? extends GroundyTask> taskClass) {
        this.taskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    public Groundy args(Bundle args) {
        this.args = args;
        return this;
    }

    /**
     * Groups only matter for cancelling a group of tasks, which nothing here does.
     */
    public Groundy group(int group) {
        return this;
    }

    public Groundy callback(Object callback) {
        this.callback = callback;
        return this;
    }

    public Groundy callbackManager(CallbacksManager callbacksManager) {
        this.callbacksManager = callbacksManager;
        return this;
    }

    public TaskHandler queueUsing(Context context) {
        final GroundyTask task;
        try {
            task = taskClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + taskClass, e);
        }
        final TaskHandler handler = new TaskHandler(taskClass, callback, callbacksManager);
        task.init(context.getApplicationContext(), args, handler);
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                handler.deliver(OnStart.class, Collections.<String, Object>emptyMap());
                TaskResult result = task.doInBackground();
                handler.deliver(result.success ? OnSuccess.class : OnFailure.class, result.values);
            }
        });
        return handler;
    }
}

/*
 * Stand-in for Groundy 1.x's task handle (only 0.8, another API, is served). On the main thread
 * it calls each method of the task's callback objects whose annotation names the task's class
 * (or a superclass of it), filling @Param arguments from the result.
 */
package com.telly.groundy;

import android.os.Handler;
import android.os.Looper;

import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class TaskHandler {
    private final Class<? extends GroundyTask> taskClass;
    private Object callback;
    private final CallbacksManager callbacksManager;
    private volatile boolean cleared;

    TaskHandler(Class<? extends GroundyTask> taskClass, Object callback, CallbacksManager callbacksManager) {
        this.taskClass = taskClass;
        this.callback = callback;
        this.callbacksManager = callbacksManager;
        if (callbacksManager != null) {
            callbacksManager.handlers.add(this);
        }
    }

    public void clearCallbacks() {
        cleared = true;
    }

    void dropCallback() {
        callback = null;
    }

    void deliver(final Class<? extends Annotation> type, final Map<String, Object> values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cleared) {
                    return;
                }
                Set<Object> targets = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
                if (callback != null) {
                    targets.add(callback);
                }
                if (callbacksManager != null) {
                    targets.addAll(callbacksManager.callbacks);
                }
                for (Object target : targets) {
                    invoke(target, type, values);
                }
            }
        });
    }

    private void invoke(Object target, Class<? extends Annotation> type, Map<String, Object> values) {
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                // An overriding method is called once, through its most derived declaration.
                if (annotation == null || !names(annotation)
                        || !seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Annotation[][] annotations = method.getParameterAnnotations();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    for (Annotation a : annotations[i]) {
                        if (a instanceof Param) {
                            args[i] = values.get(((Param) a).value());
                        }
                    }
                    if (args[i] == null && types[i].isPrimitive()) {
                        args[i] = Array.get(Array.newInstance(types[i], 1), 0);
                    }
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private boolean names(Annotation annotation) {
        try {
            for (Class<?> named : (Class<?>[]) annotation.annotationType().getMethod("value").invoke(annotation)) {
                if (named.isAssignableFrom(taskClass)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for Groundy 1.x's task result (only 0.8, another API, is served): success or failure
 * and the values that fill the callbacks' @Param arguments.
 */
package com.telly.groundy;

import java.util.HashMap;
import java.util.Map;

public class TaskResult {
    final boolean success;
    final Map<String, Object> values = new HashMap<>();

    TaskResult(boolean success) {
        this.success = success;
    }

    public TaskResult add(String key, Object value) {
        values.put(key, value);
        return this;
    }
}

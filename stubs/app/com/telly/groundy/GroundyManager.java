/*
 * Stand-in for Groundy 1.x's manager (only 0.8, another API, is served): the listener type that
 * LoaderFragment declares.
 */
package com.telly.groundy;

import java.util.List;

public final class GroundyManager {
    private GroundyManager() {
    }

    public interface OnAttachListener {
        void attachePerformed(Class<? extends GroundyTask> task, List<TaskHandler> handlers);
    }
}

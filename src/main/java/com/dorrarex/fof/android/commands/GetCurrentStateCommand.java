/*
 * Fetches the current state from the API for the open Facebook session and delivers it to a
 * GetCurrentStateCommandCallback. execute queues the task with Groundy. In the background,
 * doInBackgroundInternal sends the session token, calls the API and stamps the response with a
 * timestamp. Groundy then calls handleSuccess with the value stored under ARG_RESULT, or
 * handleFailure with the one under ARG_ERROR, and each forwards it to the matching abstract hook.
 */
package com.dorrarex.fof.android.commands;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.telly.groundy.CallbacksManager;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.TaskResult;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.util.HashMap;
import java.util.Map;

public class GetCurrentStateCommand extends BaseCommand {

    public static TaskHandler execute(final Context context, final GetCurrentStateCommandCallback callback,
                                      final CallbacksManager callbacksManager, final Bundle args) {
        // The task group id is the ordinal of RequestType.CURRENT_STATE.
        return Groundy.create(GetCurrentStateCommand.class)
                .args(args)
                .group(RequestType.CURRENT_STATE.ordinal())
                .callback(callback)
                .callbackManager(callbacksManager)
                .queueUsing(context);
    }

    @Override
    protected TaskResult doInBackgroundInternal() {

        try {
            final Session session = Session.getActiveSession();

            // A missing or closed session becomes a FacebookException, so it takes the same
            // catch-and-fail path as an API error.
            if (session == null || !session.isOpened()) {
                throw new FacebookException();
            }

            final Map<String, String> params = new HashMap<>();

            params.put(PARAM_TOKEN, session.getAccessToken());
            final CurrentState result = this.getAPI().getCurrentState(params);

            // Records when the response arrived, as device time in epoch milliseconds.
            result.setTimeStamp(System.currentTimeMillis());

            return succeeded().add(ARG_RESULT, result);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Every exception, including the session check, is logged and stored under ARG_ERROR
            // for handleFailure.
            return failed().add(ARG_ERROR, e);
        }
    }

    public static abstract class GetCurrentStateCommandCallback {

        @OnSuccess(GetCurrentStateCommand.class)
        public void handleSuccess(@Param(ARG_RESULT) final CurrentState response) {
            onUpdateSuccess(response);
        }

        @OnFailure(GetCurrentStateCommand.class)
        public void handleFailure(@Param(ARG_ERROR) final Exception exception) {
            onUpdateError(exception);
        }

        protected abstract void onUpdateError(final Exception exception);

        protected abstract void onUpdateSuccess(final CurrentState currentState);
    }
}

/*
 * Sends an invite through the API on behalf of the open Facebook session. execute queues the task
 * with Groundy using the caller's argument Bundle. In the background, the type, ids and text
 * strings are read from that Bundle and forwarded together with the session token. The callback
 * learns only that the call succeeded, or receives the exception that made it fail.
 */
package com.dorrarex.fof.android.commands;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.telly.groundy.CallbacksManager;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.TaskResult;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.util.HashMap;
import java.util.Map;

public class SendInviteCommand extends BaseCommand {
    /**
     * Used both as Bundle keys for the caller's arguments and as the API parameter names, so each
     * value is forwarded under the same name.
     */
    public static final String ARG_PARAM_TYPE = "type";
    public static final String ARG_PARAM_IDS = "ids";
    public static final String ARG_PARAM_TEXT = "text";



    public static TaskHandler execute(final Context context, final SendInviteCommandCallback callback,
                                      final CallbacksManager callbacksManager, final Bundle args) {
        // Unlike GetCurrentStateCommand, no task group is set here.
        return Groundy.create(SendInviteCommand.class)
                .args(args)
                .callback(callback)
                .callbackManager(callbacksManager)
                .queueUsing(context);
    }

    @Override
    TaskResult doInBackgroundInternal() {

        try {

            final Session session = Session.getActiveSession();

            // Without an open session, a FacebookException is thrown and caught below, producing a
            // failed result.
            if (session == null || !session.isOpened()) {
                throw new FacebookException();
            }

            final String type = getStringArg(ARG_PARAM_TYPE);
            final String idList = getStringArg(ARG_PARAM_IDS);
            final String text = getStringArg(ARG_PARAM_TEXT);

            final Map<String, String> params = new HashMap<>();
            params.put(ARG_PARAM_TYPE, type);
            params.put(ARG_PARAM_IDS, idList);
            params.put(ARG_PARAM_TEXT, text);
            params.put(PARAM_TOKEN, session.getAccessToken());

            // The API response is not kept, so success carries no payload for the callback.
            this.getAPI().sendInvite(params);

            return succeeded();
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Every exception, including the session check, is logged and returned under ARG_ERROR
            // for handleFailure.
            return failed().add(ARG_ERROR, e);
        }
    }


    public static abstract class SendInviteCommandCallback {

        @OnSuccess(SendInviteCommand.class)
        public void handleSuccess() {
            onUpdateSuccess();
        }

        @OnFailure(SendInviteCommand.class)
        public void handleFailure(@Param(ARG_ERROR) final Exception exception) {
            onUpdateError(exception);
        }

        protected abstract void onUpdateError(final Exception exception);

        protected abstract void onUpdateSuccess();
    }
}

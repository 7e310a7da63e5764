/*
 * Entry screen that shows the login layout until the active Facebook session is open. It then
 * switches to a welcome layout with an install button and starts a single background fetch of the
 * current state. On success the state is handed to MainActivity in the PREF_CURRENT_STATE extra,
 * either after a one-second delay or, if the state is still loading, when the user taps close. On
 * failure the error is shown and MainActivity opens with no state.
 */
package com.dorrarex.fof.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.dorrarex.fof.android.commands.GetCurrentStateCommand;
import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.telly.groundy.TaskHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends BaseActivity {
    public final static Logger log = LoggerFactory.getLogger(LoginActivity.class);
    private static final String PERMISSION = "publish_actions";


    /**
     * Set once the state fetch has started. updateUI checks it so a repeated call neither rebuilds
     * the welcome layout nor starts a second fetch.
     */
    private TaskHandler currentStateTask;


    private GetCurrentStateCommand.GetCurrentStateCommandCallback currentStateCommandCallback = new GetCurrentStateCommand.GetCurrentStateCommandCallback() {
        @Override
        protected void onUpdateSuccess(final CurrentState currentState) {
            // While the state is still loading there is no automatic move to MainActivity; the
            // user chooses when to go on with the close button.
            if (currentState.isStillLoading()) {
                findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMain(currentState);
                    }
                });
            } else {
                // The Handler is bound to the looper of the thread running this callback, and
                // showMain runs 1000 ms after the success.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMain(currentState);
                    }
                }, 1000);
            }
        }

        @Override
        protected void onUpdateError(Exception exception) {
            showLoadingError(exception);
            // With a null state, MainActivity's updateUI finds no state and starts its own fetch.
            showMain(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
    }

    @Override
    protected void updateUI() {
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            if (currentStateTask == null) {
                setContentView(R.layout.fragment_welcome);
                findViewById(R.id.install_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openKis();
                    }
                });
                // The returned handle is kept only as a marker that the fetch has started.
                currentStateTask = GetCurrentStateCommand.execute(this, currentStateCommandCallback, null, new Bundle());
            }
        } else {
            setContentView(R.layout.activity_login);
        }
    }


    private void showMain(CurrentState currentState) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity.getCurrentState reads this same key; the value may be null.
        intent.putExtra("PREF_CURRENT_STATE", currentState);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the login screen from the task, so Back from MainActivity does not
        // return here.
        finish();
    }
}

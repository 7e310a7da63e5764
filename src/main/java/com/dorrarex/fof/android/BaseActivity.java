/*
 * Base of the app's screens. It follows the Facebook session through the SDK's UiLifecycleHelper
 * and calls updateUI on resume and on every change of the session, so each screen shows what the
 * session allows. It also shows loading errors and opens the offered app's store page.
 */
package com.dorrarex.fof.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

public abstract class BaseActivity extends ActionBarActivity {
    private UiLifecycleHelper uiHelper;

    private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            updateUI();
        }
    };

    protected abstract void updateUI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    public void showLoadingError(Exception exception) {
        Toast.makeText(this, getString(R.string.failed_to_load_data1) + ": " + exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void openKis() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kis_url))));
    }
}

/*
 * Reports external storage as mounted, runs the application's onCreate, and sends a silent
 * exception through ACRA. It then runs the looper until a folder named crash, beside the external
 * files directory, holds exactly one file containing that exception's stack trace line. Finally it
 * checks the file's name pattern and that ACRA's configured toast text resolves to the app's
 * crash_toast_text string.
 */
package com.dorrarex.fof.android;

import android.os.Environment;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoFApplicationTest {

    @Test
    public void withStorageMountedEachCrashReportIsAlsoWrittenToTheCrashFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FoFApplication application = (FoFApplication) RuntimeEnvironment.getApplication();
        application.onCreate();
        // The parent of the external files directory, so crash sits next to files rather than
        // inside it.
        final File crash = new File(application.getExternalFilesDir(null).getParentFile(), "crash");

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crashed here"));
        // The report file may be written later, so the condition is polled while the main looper
        // is stepped, up to Host.await's time limit.
        Host.await(() -> crash.list() != null && crash.list().length == 1
                && new String(Files.readAllBytes(crash.listFiles()[0].toPath()), StandardCharsets.UTF_8)
                .contains("STACK_TRACE : java.lang.IllegalStateException: crashed here"));

        File report = crash.listFiles()[0];
        // The name must be a four-digit year followed by two-digit fields, split by dots and one
        // underscore, and end in _crash.txt.
        assertTrue(report.getName(), report.getName().matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d_crash\\.txt"));
        // Compares the resolved strings, not the resource ids.
        assertEquals(application.getString(R.string.crash_toast_text), application.getString(ACRA.getConfig().resToastText()));
    }
}

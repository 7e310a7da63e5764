/*
 * Application subclass that sets up crash reporting at startup. It configures ACRA with localized
 * toast, notification and dialog resources. When external storage is mounted, it also registers a
 * sender that saves each crash report as a text file. The nested sender takes CrashReportData from
 * ACRA, names a file after the current time in a crash folder beside the app's external files
 * directory, and writes one key-value line per report field. The configuration is installed before
 * ACRA.init, and the file sender is attached afterwards through the error reporter.
 */
package com.dorrarex.fof.android;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog mode asks the user before a report goes out; initCrashReporter supplies the texts and
 * icons this dialog, its toast and its notification show.
 */
@ReportsCrashes(mode = ReportingInteractionMode.DIALOG, formKey = "", mailTo = "crash-reports@mail.example")
public class FoFApplication extends MultiDexApplication {
    protected static final Logger log = LoggerFactory.getLogger(FoFApplication.class);
    private static final int LOG_LINES_TO_CRASH_REPORT = 50;
    /**
     * 1024 * 1024 * 8 = 8,388,608 bytes.
     */
    private static final long LOG_MAX_FILE_SIZE = 1024 * 1024 * 8; // 8mb
    /**
     * Log4j-style layout: time as HH:mm:ss, thread name, level padded to five characters, last
     * segment of the logger name, then message and line separator.
     */
    private static final String LOG_FILE_PATTERN = "%d{HH:mm:ss} [%t] %-5p %c{1} - %m%n";

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReporter();
    }


    private void initCrashReporter() {
        // Starts from the defaults ACRA builds for this application, which include the
        // @ReportsCrashes values above, then overrides only the resource ids.
        ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
        config.setResToastText(R.string.crash_toast_text);
        config.setResNotifTickerText(R.string.crash_notif_ticker_text);
        config.setResNotifTitle(R.string.crash_notif_title);
        config.setResNotifIcon(android.R.drawable.stat_notify_error);
        config.setResNotifText(R.string.crash_notif_text);
        config.setResDialogTitle(R.string.crash_dialog_title);
        config.setResDialogIcon(android.R.drawable.ic_dialog_info);
        config.setResDialogText(R.string.crash_dialog_text);
        config.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
        config.setResDialogOkToast(R.string.crash_dialog_ok_toast);

        // The configuration is set before init so that init works with these values.
        ACRA.setConfig(config);

        ACRA.init(this);

        String dirExt = Environment.getExternalStorageState();
        // Local files are written only when external storage is mounted; otherwise no file sender
        // is registered and crashes go only through the default reporting path.
        if (dirExt.equals(Environment.MEDIA_MOUNTED)) {

            // The parent of the app-specific external files directory is the app's own external
            // folder, so reports land in a sibling folder named crash.
            final File path = getExternalFilesDir(null).getParentFile();

            File crashReportPath = new File(path, "crash");
            // mkdirs also creates any missing parent folders.
            if (!crashReportPath.exists())
                crashReportPath.mkdirs();

            CrashReporter crashReporter = new CrashReporter(crashReportPath);

            // Adds this sender next to the ones ACRA already has, rather than replacing them.
            ACRA.getErrorReporter().addReportSender(crashReporter);
        }
    }

    private static class CrashReporter implements ReportSender {
        private File crashReportPath;

        public CrashReporter(File crashReportPath) {
            this.crashReportPath = crashReportPath;

        }

        @Override
        public void send(CrashReportData crashReportData) throws ReportSenderException {

            try {
                File file = getCrashReportFile();

                FileWriter writer = new FileWriter(file);
                try {
                    writeReport(crashReportData, writer);
                } finally {
                    writer.close();
                }
            } catch (FileNotFoundException e) {
                log.error(e.getMessage());
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }

        private File getCrashReportFile() {
            // The name is built from local time down to the second, so a crash at 14:05:09 gives a
            // name ending in _14.05.09_crash.txt: external storage refuses colons in file names.
            // FileWriter truncates an existing file, so two crashes within the same second share
            // one file and the later report replaces the earlier.
            DateFormat df = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
            // Get the date today using Calendar object.
            Date today = Calendar.getInstance().getTime();
            String fileName = df.format(today) + "_crash.txt";

            return new File(crashReportPath, fileName);
        }

        private void writeReport(CrashReportData crashReportData, Writer writer) throws IOException {
            // Writes one "FIELD : value" line per entry, ended with CRLF, in the map's iteration
            // order.
            for (Map.Entry<ReportField, String> entry : crashReportData.entrySet()) {
                writer.write(entry.getKey().toString() + " : " + entry.getValue());
                writer.write("\r\n");
            }
        }

    }

}

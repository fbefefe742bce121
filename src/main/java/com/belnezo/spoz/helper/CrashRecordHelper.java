/*
 * A process-wide crash handler. init stores the context and the handler already installed, then
 * installs this singleton in its place. From then on, each uncaught exception goes through
 * saveCrashFile and then to that earlier handler. init must run before a crash can be recorded,
 * because saveCrashFile reads mContext.
 */
package com.belnezo.spoz.helper;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records uncaught exceptions: the stack trace of each crash is written to
 * files/crash/crash_yyyyMMdd_HHmmss.txt, then the previous default handler runs as before (so the
 * app still stops the usual way). The files are only kept locally.
 */
public class CrashRecordHelper implements Thread.UncaughtExceptionHandler {

    private static CrashRecordHelper instance;

    private Context mContext;
    /**
     * Handler that was set before init; it may be null, and then nothing runs after the file is
     * written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashRecordHelper() {
    }

    public static synchronized CrashRecordHelper getInstance() {
        if (instance == null) {
            instance = new CrashRecordHelper();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Read before the replacement, so the earlier handler can still be called afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The file is written first, on the crashing thread, because the handler after it may end
        // the process.
        saveCrashFile(thread, throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashFile(Thread thread, Throwable throwable) {
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists()) {
            // The mkdirs result is not checked; if it fails, the FileWriter below throws an
            // IOException, which is caught.
            dir.mkdirs();
        }
        // Names have one-second resolution, so two crashes in the same second get the same name,
        // and FileWriter without append overwrites the first.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".txt")));
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // A failed write is only printed, so the earlier handler still runs.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                // close flushes the PrintWriter; without it the buffered trace could be lost.
                writer.close();
            }
        }
    }
}

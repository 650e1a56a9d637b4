/*
 * Once init has installed it as the process-wide default handler, it writes the failing thread's
 * name and stack trace into memory. It then saves that text as UTF-8 to a time-stamped file under
 * the app's files directory and hands the exception to the handler found at init. init must run
 * before any crash, since uncaughtException reads the stored Context. Errors while writing are
 * caught, so the handing on still happens.
 */
package com.dalvovik.eradmicroimage.help;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the trace of an uncaught exception to files/crash/crash-<time>.log, then hands the
 * exception on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the first previous handler instead of handing on to itself.
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // The millisecond stamp makes it unlikely that two crashes in the same second share a
            // file name.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
            FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
            fos.write(sw.toString().getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a previous handler the trace is only printed, and nothing here ends the process.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}

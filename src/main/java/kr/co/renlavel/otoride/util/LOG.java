/*
 * Collects logging helpers around android.util.Log under one shared tag. The d, e, i, w and v
 * methods are gated by the static isDebug switch and prefix each message with the calling file and
 * method name found by buildLogMsg. The msg, printConsoleMsg and file methods write whatever
 * isDebug is. file appends timestamped lines to log.txt on external storage, sharing the static
 * fos stream and the lazily built strFileName path across calls. isDebuggable and getAppVersion
 * read this package's own metadata through PackageManager.
 */
package kr.co.renlavel.otoride.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LOG {

    /**
     * Tag used by every gated method and by the one-argument msg overload, so their output can be
     * filtered together in logcat.
     */
    public static final String TAG = "kdw";

    /**
     * Public and mutable; it starts true, and only the d, e, i, w and v methods consult it.
     */
    public static boolean isDebug = true;

    /**
     * Builds "[File::method]message" from a caller's stack frame; for example, a call from
     * onCreate in MainActivity.java with "start" gives "[MainActivity::onCreate]start".
     */
    public static String buildLogMsg(String message) {

        // On Android the stack starts with the frames of getStackTrace itself, so index 4 lands on
        // the code that called d, e, i, w or v; calling this method directly names one frame
        // further out.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        // With no frame or no source file name, the caller's text is dropped too and an empty
        // string is logged.
        if (ste == null) {
            return "";
        }

        if (ste.getFileName() == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
	    sb.append("[");
        // The source file name stands in for the class name, so code in a nested or anonymous
        // class reports its enclosing file.
        String clazzName = ste.getFileName().replace(".java", "");
        sb.append(clazzName);
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(message);

        return sb.toString();
    }

	/**
     * Send a {@link Log#DEBUG} log message.
     * @param message
     */
    public static final void d(String message) {
        if (isDebug) {
            Log.d(TAG, buildLogMsg(message));
        }
    }

    /**
     * Send a {@link Log#ERROR} log message.
     * @param message
     */
    public static final void e(String message) {
        if (isDebug) {
            Log.e(TAG, buildLogMsg(message));
        }
    }

    /**
     * Send a {@link Log#INFO} log message.
     * @param message
     */
    public static final void i(String message) {
        if (isDebug) {
            Log.i(TAG, buildLogMsg(message));
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     * @param message
     */
    public static final void w(String message) {
        if (isDebug) {
            Log.w(TAG, buildLogMsg(message));
        }
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     * @param message
     */
    public static final void v(String message) {
        if (isDebug) {
            Log.v(TAG, buildLogMsg(message));
        }
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of this app's own ApplicationInfo; it is independent of
     * isDebug, and a failed package lookup leaves the result false.
     */
    public static boolean isDebuggable(Context context) {

        PackageManager pm = context.getPackageManager();
        boolean debuggable = false;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
    /*debuggable variable will remain false*/
        }

        return debuggable;
    }


    /**
     * Logs at debug level even when isDebug is false; concatenating with "" turns a null argument
     * into the text "null" instead of passing null to Log.d.
     */
    public static void msg(String log) {
        Log.d(LOG.TAG, "" + log);
    }

    /**
     * Same as above but with a tag chosen by the caller, which shadows the TAG constant inside
     * this method.
     */
    public static void msg(String TAG, String log) {
        Log.d(TAG, "" + log);
    }




    public static void printConsoleMsg(String msg) {
        try {
            // Opens the path fresh on each call and closes it on the way out; any failure,
            // including a missing path or no permission, is only printed.
            try (FileOutputStream fos = new FileOutputStream("/sys/kernel/msg")) {
                fos.write(msg.getBytes());
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every call of file() and reassigned on each, so it refers only to the stream most
     * recently opened there.
     */
    static FileOutputStream fos;


    public static String getAppVersion(Context context) {

        // Fallback returned when context is null or the package lookup fails; a null versionName
        // would come back as the text "null".
        String version = "1.0.7";
        if (context != null) {
            try {
                version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return version;
    }

    /**
     * Empty until the first file() call fills it, after which the path stays fixed for the
     * process.
     */
    static String strFileName = "";
    /**
     * Mirrors the message to logcat at the given priority, then appends it to the file; the
     * priority is written as its raw integer, e.g. 3 for DEBUG.
     */
    public static void file(int priority, String tag, String msg) {

        if ("".equals(strFileName)) {
            strFileName = Environment.getExternalStorageDirectory().getAbsolutePath() +"/log.txt";
        }

        android.util.Log.println(priority, tag, msg);
        try {
            Time t = new Time();
            t.setToNow();
            // The header is written only when the file does not yet exist, in its own
            // open-write-close cycle before the entry is appended.
            boolean exists = (new File(strFileName)).exists();
            if (!exists) {
                android.util.Log.i("Logger", "Creating Log file " + strFileName);
                fos = new FileOutputStream(new File(strFileName), true);
                // The first 15 characters of Time.toString() are its YYYYMMDDTHHMMSS part; the
                // header ends without a newline because every entry starts with one.
                String header = "Created on " + t.toString().subSequence(0, 15) + "\n" +
                        "Device name: " + android.os.Build.MODEL + " \n" +
                        "Android Version " + android.os.Build.VERSION.SDK_INT;
                fos.write(header.getBytes());
                fos.close();
            }
            fos = new FileOutputStream(new File(strFileName), true);
            Log.d("file", t.toString());
            // substring(4, 15) keeps MMDDTHHMMSS, so each line drops the year.
            String msgString = "\n" + t.toString().substring(4, 15) + " " + priority + " " + tag + " " + msg;
            fos.write(msgString.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A failed write still closes the stream; closing it again is harmless.
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

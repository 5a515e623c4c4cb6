/*
 * Routes each log message to an optional callback and, when file logging is on, to logcat and a
 * text file on external storage. log is the single entry point, and all switches are static fields
 * set elsewhere.
 */
package com.veltefen.idocr.reader;

import android.text.TextUtils;
import android.util.Log;

import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.reader.ReaderConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EidLogger {
    /**
     * Gates only the callback; it does not affect logcat or file output.
     */
    public static boolean enabled = false;
    public static EidLogCallBack logCallback;
    /**
     * Gates both the logcat output and the file append, and the file append additionally requires
     * ReaderConfig.loggable.
     */
    public static boolean fileLogEnabled = false;

    public static void log(String content) {
        if (TextUtils.isEmpty(content)){
            return;
        }
        try {
            // Exceptions thrown by the callback are swallowed so that logging never breaks the
            // caller.
            if (enabled) {
                if (null != logCallback) {
                    logCallback.onLog(content);
                }
            }
        }catch (Exception e){}
        if (fileLogEnabled) {
            String tag = "veltefen";
            String whole = content;
            int length = content.length();
            // Long messages go out in chunks: a 4000-character message prints as 1994, 1994 and 12
            // characters.
            int maxLength = 1994;
            // 按长度分段输出，避免单条日志被截断
            while (length > maxLength) {
                Log.e(tag, content.substring(0, maxLength));
                content = content.substring(maxLength);
                length = content.length();
            }
            Log.e(tag, content);
            try {
                if (ReaderConfig.loggable) {
                    // The file receives the unsplit message, saved before the chunking loop
                    // consumed content.
                    appendToLogFile(whole);
                }
            }catch (Exception e){}
        }
    }

    public static void appendToLogFile(String content) {
        ensureDirectory("/sdcard/veltefen");
        FileWriter writer;
        try {
            // The timestamp is prefixed to the line; "hh" gives the hour in 12-hour form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
            String timestamp = format.format(new Date());
            content = timestamp+"[]"+content;
            writer = new FileWriter("/sdcard/veltefen/veltefenLog.txt", true);
            BufferedWriter bw = new BufferedWriter(writer);
            // The explicit "\n" followed by newLine() leaves an empty line after every entry.
            bw.write(content + "\n");
            bw.newLine();
            bw.flush();
            bw.close();
            writer.close();
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, and its result is ignored; if it fails,
            // the FileWriter throws and the exception is printed.
            dir.mkdir();
        }
    }
}

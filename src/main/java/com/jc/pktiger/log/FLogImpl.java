/*
 * Writes tagged log lines to Logcat and to an hourly log file on external storage, and also
 * appends wtf-level lines to wtf.log. Each public call builds a "time|thread|tag|message" line on
 * the caller's thread and queues it to a dedicated HandlerThread, whose callback does the file
 * writes. A wtf call with writeWtf set skips the queue and writes both files directly. The
 * synchronized write2LogFile and initBufferedWriter share one BufferedWriter, the cached path and
 * the hour window. The file is opened lazily with a device header and reopened when the hour
 * changes or the file disappears.
 */
package com.jc.pktiger.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jc.pktiger.base.BaseApplication;
import com.jc.pktiger.utils.Constant;
import com.jc.pktiger.utils.FileUtil;
import com.jc.pktiger.utils.SPUtil;
import com.jc.pktiger.utils.TimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FLogImpl implements FLogInterface {
    /**
     * Start of the hour the current file covers; -1 before any file is chosen, so the first
     * getLogFileName call always computes a window.
     */
    private long currentHourStartTime = -1;
    private boolean isLogOpen = false;
    private BufferedWriter bufWriter;
    /**
     * Set after the first open attempt, even a failed one; isLogOpen uses it to decide whether to
     * re-check the file.
     */
    private boolean isInit = false;
    private String currentLogPath;

    /**
     * Levels travel in Message.arg1; only LOG_WTF changes what the callback does.
     */
    private static final int LOG_D = 0;
    private static final int LOG_F = 1;
    private static final int LOG_E = 2;
    private static final int LOG_WTF = 3;

    /**
     * Message codes for the log thread; the callback below acts only on MSG_WRITE_LOG.
     */
    private static final int MSG_WRITE_LOG = 1;
    private static final int MSG_REQUEST_LOG_CONFIG = 2;
    private static final int MSG_SET_UPLOAD_FLAG = 3;
    private static final int MSG_UPDATE_USER_ID = 4;
    private static final int MSG_DO_UPLOAD = 5;

    private HandlerThread handlerThread;
    private Handler handler;

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The instanceof check also drops a write whose obj is null. Returning false lets the
            // Handler's own handleMessage run as well.
            if (msg.what == MSG_WRITE_LOG && msg.obj instanceof String) {
                String logMsg = (String) msg.obj;
                write2LogFile(logMsg);
                if (msg.arg1 == LOG_WTF) {
                    write2WTFlog(logMsg);
                }
            }
            return false;
        }
    };

    /**
     * Must finish before any log call, since every queued write needs handler; the config request
     * is the first message in the queue.
     */
    public FLogImpl() {
        handlerThread = new HandlerThread("tLog");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
        handler.sendEmptyMessage(MSG_REQUEST_LOG_CONFIG);
        checkUpload();
    }

    @Override
    public void d(@NonNull String tag, @NonNull String msg) {
        // A null or empty tag or message is dropped silently. The timestamp is taken here, so a
        // file line shows when it was logged, not when the queued write ran.
        if (tag != null && tag.length() > 0 && msg != null && msg.length() > 0) {
            String thread = Thread.currentThread().getName();
            Log.d(tag, thread + "|" + msg);

            String currentTime = TimeUtil.yyyyMMddHHmmssSSS(System.currentTimeMillis());
            Message writeMsg = Message.obtain();
            writeMsg.what = MSG_WRITE_LOG;
            writeMsg.obj = currentTime + "|" + thread + "|" + tag + "|" + msg;
            writeMsg.arg1 = LOG_D;
            handler.sendMessage(writeMsg);
        }
    }

    @Override
    public void f(@NonNull String tag, @NonNull String msg) {
        // Same as d apart from the level in arg1; the Logcat output is also at debug level.
        if (tag != null && tag.length() > 0 && msg != null && msg.length() > 0) {
            String thread = Thread.currentThread().getName();
            Log.d(tag, thread + "|" + msg);

            String currentTime = TimeUtil.yyyyMMddHHmmssSSS(System.currentTimeMillis());
            Message writeMsg = Message.obtain();
            writeMsg.what = MSG_WRITE_LOG;
            writeMsg.obj = currentTime + "|" + thread + "|" + tag + "|" + msg;
            writeMsg.arg1 = LOG_F;
            handler.sendMessage(writeMsg);
        }
    }

    @Override
    public void e(@NonNull String tag, @NonNull Throwable throwable, String msg) {
        logE(tag, throwable, msg, LOG_E, false);
    }

    @Override
    public void e(@NonNull String tag, @NonNull String msg) {
        logE(tag, msg, LOG_E, false);
    }

    @Override
    public void wtf(@NonNull String tag, String msg) {
        logE(tag, msg, LOG_WTF, false);
    }

    @Override
    public void wtf(@NonNull String tag, @NonNull Throwable throwable, String msg) {
        logE(tag, throwable, msg, LOG_WTF, false);
    }


    @Override
    public void wtf(@NonNull String tag, String msg, boolean writeWtf) {
        logE(tag, msg, LOG_WTF, writeWtf);
    }

    @Override
    public void wtf(@NonNull String tag, @NonNull Throwable throwable, String msg, boolean writeWtf) {
        logE(tag, throwable, msg, LOG_WTF, writeWtf);
    }

    /**
     * Message信息
     *
     * @param tag
     * @param msg
     * @param level
     */
    private void logE(@NonNull String tag, @NonNull String msg, int level, boolean writeWtf) {
        if (tag != null && tag.length() > 0 && msg != null && msg.length() > 0) {
            String thread = Thread.currentThread().getName();
            Log.e(tag, thread + "|" + msg);
            String exLog = TimeUtil.yyyyMMddHHmmssSSS(System.currentTimeMillis()) + "|" + thread + "|" + tag + "|" + msg;

            // An immediate wtf writes both files on the calling thread, so they are on disk when
            // the call returns, possibly ahead of earlier lines still in the queue.
            if (level == LOG_WTF && writeWtf) {
                write2LogFile(exLog);
                write2WTFlog(exLog);
            } else {
                Message writeMsg = Message.obtain();
                writeMsg.what = MSG_WRITE_LOG;
                writeMsg.obj = exLog;
                writeMsg.arg1 = level;
                handler.sendMessage(writeMsg);
            }
        }
    }

    /**
     * Exception信息
     *
     * @param tag
     * @param throwable
     * @param msg
     * @param level
     */
    private void logE(@NonNull String tag, @NonNull Throwable throwable, String msg, int level, boolean writeWtf) {
        // Only the tag is required here. With msg null and a throwable given, the line is just
        // time|thread|tag followed by CRLF and the stack trace, e.g.
        // "...|main|Net\r\njava.io.IOException...".
        if (tag != null && tag.length() > 0) {
            String thread = Thread.currentThread().getName();
            if (msg != null && msg.length() > 0) {
                Log.e(tag, thread + "|" + msg);
            }
            String exStr = null;
            if (throwable != null) {
                // The trace also goes to standard error, besides being copied into the log line.
                throwable.printStackTrace();
                exStr = Log.getStackTraceString(throwable);
            }

            StringBuilder exLog = new StringBuilder(TimeUtil.yyyyMMddHHmmssSSS(System.currentTimeMillis()) + "|" + thread + "|" + tag);
            if (msg != null && msg.length() > 0) {
                exLog.append("|").append(msg);
            }
            if (exStr != null && exStr.length() > 0) {
                exLog.append("\r\n").append(exStr);
            }
            if (level == LOG_WTF && writeWtf) {
                write2LogFile(exLog.toString());
                write2WTFlog(exLog.toString());
            } else {
                Message writeMsg = Message.obtain();
                writeMsg.what = MSG_WRITE_LOG;
                writeMsg.obj = exLog.toString();
                writeMsg.arg1 = level;
                handler.sendMessage(writeMsg);
            }
        }
    }

    /**
     * This is skipped unless external storage is mounted. Opening or rolling the file happens
     * before each write, under the same lock, so a roll from another thread can't close the
     * writer mid-write.
     */
    private synchronized void write2LogFile(String exLog) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) { // 判断是否有SD卡
            initBufferedWriter();
            if (bufWriter == null) {
                return;
            }
            try {
                // Each line ends in CRLF and is flushed at once, so the 1024-char buffer never
                // holds a finished line; on IOException the line is lost.
                bufWriter.write(exLog);
                bufWriter.write('\r');
                bufWriter.write('\n');
                bufWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void initBufferedWriter() {
        String newLogPath = getLogFileName();
        File logFile = new File(newLogPath);
        // First open: reads the saved verbose flag, creates missing folders and the file, then
        // opens it for appending.
        if (bufWriter == null) {
            // This overwrites any unsaved value set earlier through setLogOpen.
            isLogOpen = SPUtil.getInstance().getBoolean("is_verbose", false);
            File parentFile = logFile.getParentFile();
            if (!parentFile.exists() || !parentFile.isDirectory()) {
                parentFile.mkdirs();
            }
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                currentLogPath = newLogPath;
                bufWriter = new BufferedWriter(new FileWriter(logFile, true), 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bufWriter != null) {
                // Re-enters initBufferedWriter through write2LogFile; the lock is reentrant and
                // the writer and path now match, so the header is written without reopening.
                write2LogFile(getLogHeader());
            }
            isInit = true;
        } else if (!logFile.exists() || (newLogPath != null && !newLogPath.equals(currentLogPath))) {
            try {
                bufWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Zero puts the current time outside the window, so the recursive call recomputes the
            // hour and opens a fresh file with a new header.
            currentHourStartTime = 0;
            bufWriter = null;
            initBufferedWriter();
        }
    }

    @Override
    public void updateUserId(String userId) {
        Message writeMsg = Message.obtain();
        writeMsg.what = MSG_UPDATE_USER_ID;
        writeMsg.obj = userId;
        handler.sendMessage(writeMsg);
    }

    /**
     * The header starts with CRLF to leave a blank line before each file session. Its fields are
     * time, OS api and release, an empty field, version name, version code and build details; the
     * version fields fall back to "none" when the package lookup fails.
     */
    public String getLogHeader() {
        String currentTime = TimeUtil.yyyyMMddHHmmssSSS(System.currentTimeMillis());
        PackageInfo pInfo = null;
        try {
            pInfo = BaseApplication.getInstance().getPackageManager()
                .getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String verName = "none";
        String verCode = "none";
        if (pInfo != null) {
            verName = pInfo.versionName;
            verCode = Integer.toString(pInfo.versionCode);
        }
        return "\r\n" + currentTime + "|" +
            "Android" + " api:" + Build.VERSION.SDK_INT + " v" + Build.VERSION.RELEASE + "|" +
            "" + "|" + "ver:" + verName + "|" + verCode + "|" + Build.PRODUCT + " " + Build.DEVICE + " " + Build.DISPLAY + " " + Build.FINGERPRINT;
    }

    private String getLogFileName() {
        long date = System.currentTimeMillis();
        // The window is [start, start + 3600000); a clock moving backward also counts as leaving
        // it. E.g. at 14:20 with start 13:00, now >= 14:00, so start is recomputed and the path is
        // rebuilt from TimeUtil.yyyyMMddHH(now).
        if (date < currentHourStartTime || date >= currentHourStartTime + 3600000L) {
            currentHourStartTime = TimeUtil.getThisHourStartTime(date);
            currentLogPath = null;
        }
        if (currentLogPath != null && currentLogPath.length() != 0) {
            return currentLogPath;
        } else {
            return Constant.PATH.FOLDER_LOG + TimeUtil.yyyyMMddHH(date) + ".log";
        }
    }

    @Override
    public String getCurrentLogPath() {
        return currentLogPath;
    }

    @Override
    public void setLogOpen(boolean isLogOpen, boolean save) {
        // Only a change acts: save commits "is_verbose" synchronously, enabling queues
        // MSG_SET_UPLOAD_FLAG, and the change itself is logged through d.
        if (this.isLogOpen != isLogOpen) {
            this.isLogOpen = isLogOpen;
            if (save) {
                SPUtil.getInstance().putBoolean("is_verbose", isLogOpen).commit();
            }
            if (this.isLogOpen) {
                handler.sendEmptyMessage(MSG_SET_UPLOAD_FLAG);
            }
            d("FLog", "set isLogOpen=" + isLogOpen + " save=" + save);
        }
    }

    @Override
    public boolean isLogOpen() {
        if (isInit) { // 已初始化时重新检查日志文件是否需要切换
            // Runs on the caller's thread under the writer lock, so a rollover can happen here
            // even when nothing is being written.
            initBufferedWriter();
        }
        return isLogOpen;
    }

    @Override
    public void requestLogConfig() {
    }

    @Override
    public void checkUpload() {
    }

    /**
     * Static and not under the writer lock; it runs on the log thread for queued wtf lines and on
     * the caller's thread for immediate ones.
     */
    private static void write2WTFlog(String exLog) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) { // 判断是否有SD卡
            FileUtil.append2file(Constant.PATH.FOLDER_CRASH + "wtf.log", exLog);
        }
    }

}

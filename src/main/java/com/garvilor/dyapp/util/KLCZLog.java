/*
 * Writes timestamped log lines both to logcat and to a file in an app folder on external storage.
 * The file is rotated into a single backup once it reaches MAX_SIZE, and both files can be zipped
 * for sending. init must run first, because it opens the writer that appendLog needs; until then
 * file output is dropped with a logcat error. error, warn and trace filter on the shared LOG_LEVEL
 * before calling appendLog, which writes under the class lock and calls init again when the file
 * grows too large. All state is static, so one log file serves the whole process.
 */
package com.garvilor.dyapp.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class KLCZLog {

    public static final String TAG = "KLCZLog";

    public static final String DATE_FORMAT = "MM-dd HH:mm:ss";

    private final static String LOG_NAME = "garviLor.log";
    private final static String LOG_BACKUP_NAME = "garviLor-Bak.log";

    /**
     * log的最大值
     */
    public static final int MAX_SIZE = 512 * 1024;// 512 KB

    /**
     * Used only inside the synchronized appendLog, so this shared SimpleDateFormat, which is not
     * thread-safe, is never used by two threads at once.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);

    /**
     * A message is kept when LOG_LEVEL is at or below its own level. For example, LEVEL_WARNING
     * lets warn and error through but not trace, and LEVEL_KEYPATH suppresses all three.
     */
    public static final int LEVEL_TRACE = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_KEYPATH = 3;  // 重点路径
    public static final int LEVEL_NO_LOG = 4;   // 无日志
    private static int LOG_LEVEL = LEVEL_TRACE;

    /**
     * Current log file and its writers: set by init, cleared by destroy, and null while no file is
     * open.
     */
    private static File mFile;
    private static FileWriter mFileWriter;
    private static BufferedWriter mBufferedWriter;

    /**
     * Path of the last zip built in this process, kept so the next zipLogFiles call can delete it
     * first.
     */
    private static String mZipFileName;

    /**
     * Returns an empty string when external storage gives no path, and callers treat that as
     * failure.
     */
    private static String getLogPath() {
        String storagePath = KLCZCommonUtils.getExternalStoragePath();
        String ret;
        if (TextUtils.isEmpty(storagePath)) {
            Log.e(TAG, "storagePath is invalid!");
            ret = "";
        } else {
            ret = storagePath + File.separator + "DY_XiaoMaoLv"
                    + File.separator + "Log";
        }
        return ret;
    }

    public static synchronized void init() {
        String logPath = getLogPath();
        if (TextUtils.isEmpty(logPath)) {
            Log.e(TAG, "init failed!");
        }

        KLCZCommonUtils.checkDirectory(logPath);

        String filePath = logPath + File.separator + LOG_NAME;
        String backupLogPath = logPath + File.separator + LOG_BACKUP_NAME;

        // Closes writers left from an earlier call, which is what lets appendLog call init again
        // to rotate the file.
        destroy();
        Boolean newFile = false;
        try {
            mFile = new File(filePath);
            if (!mFile.exists()) {
                mFile.createNewFile();
                newFile = true;
            } else {
                // A full file replaces any previous backup, so at most two log files exist. For
                // example, a 600 KB log becomes garviLor-Bak.log and a new empty garviLor.log is
                // created.
                if (mFile.length() >= MAX_SIZE) {
                    File bakLog = new File(backupLogPath);
                    if (bakLog.exists()) {
                        bakLog.delete();
                    }
                    mFile.renameTo(bakLog);

                    mFile = null;
                    mFile = new File(filePath);
                    mFile.createNewFile();
                    newFile = true;
                }
            }

            // Append mode keeps earlier lines when an existing file that is not yet full is
            // reopened.
            mFileWriter = new FileWriter(mFile, true);
            mBufferedWriter = new BufferedWriter(mFileWriter);

            // Only a newly created file gets the device header. This trace goes through appendLog
            // and re-enters the class lock already held here.
            if (newFile) {
                String headerInfo = getHeaderInfo();
                trace(TAG, headerInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void destroy() {
        try {
            mFile = null;
            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }

            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取异常堆栈信息
     */
    public static String getExceptionStactTrace(Exception e) {
        // Returns null for a null exception; otherwise it returns the exception text followed by
        // one stack frame per line.
        String ret = null;
        if (e == null) {
            return ret;
        }

        ret = e.toString();
        StackTraceElement[] stack = e.getStackTrace();
        for (int i = 0; stack != null && i < stack.length; i++) {
            ret += "\n" + stack[i].toString();
        }

        return ret;
    }

    public static void printExceptionStackTrace(Exception e) {
        if (e == null) {
            return;
        }

        // Each frame is sent as its own error entry, so each gets its own timestamped line and all
        // of them pass through the error level filter.
        String tag = "Exception";
        String ret = "Exception: " + e.toString();
        error(tag, ret);
        StackTraceElement[] stack = e.getStackTrace();

        for (int i = 0; stack != null && i < stack.length; i++) {
            error(tag, stack[i].toString());
        }

    }

    private static synchronized void appendLog(String content, String lv) {
        if (mBufferedWriter == null) {
            Log.e(TAG, "mBufferedWriter is null");
            return;
        }

        // The line holds the date and time, a level letter, the thread id and the content,
        // separated by tabs and ended with CRLF.
        StringBuffer str = new StringBuffer();
        str.append(SDF.format(new Date())).append("\t ").append(lv)
                .append("\t").append(Thread.currentThread().getId())
                .append("\t").append(content).append("\r\n");
        try {
            mBufferedWriter.write(str.toString());
            // Flushing after every write keeps the file length current for the size check below.
            mBufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when the write failed: once the file reaches MAX_SIZE (524288 bytes), init
            // rotates it, re-entering this lock because both methods synchronize on the class.
            if (mFile != null && mFile.length() >= MAX_SIZE) {
                init();
            }
        }
    }

    public static void error(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_ERROR) {
            Log.e(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "e");
        }
    }

    public static void warn(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_WARNING) {
            Log.w(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "w");
        }
    }

    public static void trace(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_TRACE) {
            Log.i(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "i");
        }
    }

    /**
     * 是否打印Log
     */
    public static void trace(String tag, String content, boolean print) {
        // A false print suppresses this call regardless of the level.
        if (print && LOG_LEVEL <= LEVEL_TRACE) {
            Log.i(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "i");
        }
    }


    /**
     * 设置Log输出级别
     */
    private static void setPriority(int lv) {
        LOG_LEVEL = lv;
    }

    public static int getPriority() {
        return LOG_LEVEL;
    }

    /**
     * 语句开启log
     */
    public static boolean openLog(int lv) {
        // Accepts only 0 to 3, so LEVEL_NO_LOG cannot be set here; out-of-range values leave the
        // level unchanged and return false.
        if (lv < LEVEL_NO_LOG && lv >= 0) {
            setPriority(lv);
            return true;
        }
        return false;
    }

    public static void closeLog() {
        // The level drops to LEVEL_ERROR rather than turning logging off, so error calls still
        // write while warn and trace stop.
        setPriority(LEVEL_ERROR);
    }


    // 设备型号-系统版本-版本信息
    private static String getHeaderInfo() {
        // Joins the device model and OS release with hyphens, followed by fixed version strings.
        String ret = Build.MODEL + "-" +
                Build.VERSION.RELEASE + "-v2.1.1-v1.0";

        return ret;
    }


    /**
     * Zip 日志文件
     */
    public static String zipLogFiles() {
        String logFilePath = getLogPath();
        if (TextUtils.isEmpty(logFilePath)) {
            error(TAG, "zipLogFiles | logPath is invalid!");
            return "";
        }
        // 删除旧文件
        if (!TextUtils.isEmpty(mZipFileName)) {
            // Only a zip made earlier in this process is known here; after a restart mZipFileName
            // is null, and the new FileOutputStream simply overwrites a file of the same name.
            File file = new File(mZipFileName);
            if (file.exists()) {
                file.delete();
            }
        }

        mZipFileName = logFilePath
                + File.separator
                + KLCZApplication
                .getAppContext()
                .getResources()
                .getString(R.string.log_zip_name);

        //添加日志文件
        String[] dumpFileList = new String[2];
        dumpFileList[0] = logFilePath + File.separator + LOG_NAME;
        dumpFileList[1] = logFilePath + File.separator + LOG_BACKUP_NAME;

        try {
            // At trace level this line is flushed to the main log before that file is read, so it
            // appears inside the zipped copy.
            KLCZLog.trace(TAG, "zip log attach start");
            File zipFile = new File(mZipFileName);
            ZipOutputStream zos = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(zipFile)));
            int readLen = 4096;
            byte[] buffer = new byte[readLen];

            for (int i = 0; i < dumpFileList.length; i++) {
                String fileName;
                FileInputStream fis;
                try {
                    // Missing or unopenable files are skipped, so the zip may hold two, one or no
                    // entries.
                    if (dumpFileList[i] == null || dumpFileList[i].isEmpty()) {
                        continue;
                    }

                    if (!KLCZCommonUtils.isFileExist(dumpFileList[i])) {
                        continue;
                    }
                    File file = new File(dumpFileList[i]);
                    fileName = file.getName();
                    fis = new FileInputStream(file);
                } catch (Exception e) {
                    KLCZLog.printExceptionStackTrace(e);
                    continue;
                }
                ZipEntry entry = new ZipEntry(fileName);
                zos.putNextEntry(entry);
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                for (int length = fis.read(buffer, 0, readLen); length != -1; length = fis.read(
                        buffer, 0, readLen)) {
                    zos.write(buffer, 0, length);
                }
                fis.close();
                zos.closeEntry();
            }

            zos.close();

            KLCZLog.trace(TAG, "zip end: feedback attach length: " + zipFile.length());
        } catch (Exception e) {
            // Any failure while writing the zip is logged and reported as an empty path, the same
            // result as a missing log directory.
            KLCZLog.printExceptionStackTrace(e);
            return "";
        }

        // Returns the full path of the zip, which sits inside the log directory.
        return mZipFileName;
    }
}

/*
 * Checks FLog through the logger the app's start installs. Lines are written on FLogImpl's own
 * thread, so awaitLog polls the current hourly file until the text appears. Each line must match
 * the TIME|thread|tag|msg format followed by CRLF. The nanoTime id makes this run's lines unique
 * in files that may already hold earlier lines. Other tests check that nothing is written while
 * storage is unmounted, and that setLogOpen's saved flag is read back by a new logger.
 */
package com.jc.pktiger.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jc.pktiger.utils.Constant;
import com.jc.pktiger.utils.SPUtil;
import com.jc.pktiger.utils.TimeUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * FLog (installed by the app's start) writes "time|thread|tag|msg" lines to the hourly
 * file under FOLDER_LOG, wtf also to wtf.log under FOLDER_CRASH, and keeps the is_verbose flag.
 */
@RunWith(RobolectricTestRunner.class)
public class FLogTest {
    /**
     * Matches a timestamp of the form yyyy-MM-dd HH:mm:ss.SSS.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}";
    /**
     * Taken when the test object is built, so awaitLog accepts the hour the test began in as well
     * as the current one if an hour boundary passes.
     */
    private final long start = System.currentTimeMillis();
    private final String id = Long.toString(System.nanoTime());
    /**
     * wtf lines are also copied to this file under the crash folder.
     */
    private final File wtfLog = new File(Constant.PATH.FOLDER_CRASH + "wtf.log");

    @Before
    public void setUp() {
        // FLog only writes while storage reports mounted (see the unmounted test), so each test
        // starts mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String read(File file) throws Exception {
        // An absent file reads as empty text, so contains checks fail instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String hourly(long time) {
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
        // Uses TimeUtil's calendar zone so the name built here matches the one FLog computes.
        hour.setTimeZone(TimeUtil.sCalendar.getTimeZone());
        return Constant.PATH.FOLDER_LOG + hour.format(new Date(time)) + ".log";
    }

    /** The hourly log once it holds text (FLogImpl writes on its own thread), waiting up to 10 s. */
    private String awaitLog(String text) throws Exception {
        // At most 200 tries of 50 ms each, which is the 10 s limit.
        for (int i = 0; i < 200 && (FLog.getCurrentLogPath() == null
                || !read(new File(FLog.getCurrentLogPath())).contains(text)); i++) {
            Thread.sleep(50);
        }
        String path = FLog.getCurrentLogPath();
        assertTrue(path, hourly(start).equals(path) || hourly(System.currentTimeMillis()).equals(path));
        return read(new File(path));
    }

    @Test
    public void linesGoToHourlyFileAndWtfLog() throws Exception {
        // Quoted because thread names may hold regex characters.
        String thread = Pattern.quote(Thread.currentThread().getName());
        FLog.d("TagD", "debug " + id);
        FLog.e("TagE", "error " + id);
        FLog.wtf("TagW", "wtf " + id);
        String log = awaitLog("wtf " + id);
        // (?s) lets .* span the other lines in the file.
        assertTrue(log, log.matches("(?s).*" + TIME + "\\|" + thread + "\\|TagD\\|debug " + id + "\r\n.*"));
        assertTrue(log, log.matches("(?s).*" + TIME + "\\|" + thread + "\\|TagE\\|error " + id + "\r\n.*"));
        assertTrue(log, log.matches("(?s).*" + TIME + "\\|" + thread + "\\|TagW\\|wtf " + id + "\r\n.*"));
        // Lines from one thread keep their call order in the file.
        assertTrue(log.indexOf("debug " + id) < log.indexOf("error " + id));
        assertTrue("the header names the version", log.contains("|ver:1.0|1|"));
        String wtf = read(wtfLog);
        assertTrue(wtf, wtf.matches("(?s).*" + TIME + "\\|" + thread + "\\|TagW\\|wtf " + id + "\r\n.*"));
        // Only wtf lines go to wtf.log.
        assertFalse(wtf.contains("debug " + id) || wtf.contains("error " + id));

        // writeWtf: written to both files before the call returns
        FLog.wtf("TagW", "now " + id, true);
        // Checked without waiting, since the true flag makes the write happen before wtf returns.
        assertTrue(read(wtfLog).contains("|TagW|now " + id));
        assertTrue(read(new File(FLog.getCurrentLogPath())).contains("|TagW|now " + id));
    }

    @Test
    public void nothingWrittenWhileStorageIsNotMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FLog.wtf("TagW", "lost " + id, true);
        assertFalse(read(wtfLog).contains("lost " + id));
        // No file was opened, so there is no current path.
        assertEquals(null, FLog.getCurrentLogPath());
    }

    @Test
    public void setLogOpenPersistsVerboseFlag() throws Exception {
        FLog.setLogOpen(true, true);
        assertTrue(FLog.isLogOpen());
        // save=true stores the flag as is_verbose.
        assertTrue(SPUtil.getInstance().getBoolean("is_verbose"));
        // setLogOpen logs its own change, which also shows the file is open.
        awaitLog("set isLogOpen=true save=true");

        FLog.setLogOpen(false, false);
        assertFalse(FLog.isLogOpen());
        // save=false changes only the in-memory flag; the stored one stays true.
        assertTrue("not saved", SPUtil.getInstance().getBoolean("is_verbose"));

        // a new logger (next app start) reads the flag back when it opens its file
        FLog.setLogInterface(new FLogImpl());
        // The new logger reads the flag when it opens its file, so a line is logged first;
        // isLogOpen is then true again from the stored value.
        FLog.d("TagD", "reopen " + id);
        awaitLog("reopen " + id);
        assertTrue(FLog.isLogOpen());
    }
}

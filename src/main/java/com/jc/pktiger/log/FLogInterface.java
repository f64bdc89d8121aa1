/*
 * Declares the logging contract that FLog forwards to: leveled writes, the log switch with
 * optional saving, user id updates, config and upload triggers, and the current log file path.
 */
package com.jc.pktiger.log;

import android.support.annotation.NonNull;

public interface FLogInterface {


	public void d(@NonNull  String tag, @NonNull String msg);

	public void f(@NonNull  String tag, @NonNull String msg);

	public void e(@NonNull  String tag, @NonNull Throwable throwable, String msg);

	public void e(@NonNull  String tag, @NonNull String msg);

	public void wtf(@NonNull  String tag, String msg);

	public void wtf(@NonNull  String tag, @NonNull Throwable throwable, String msg);

	/**
	 * When writeWtf is true, FLogImpl writes synchronously to both files instead of queueing.
	 */
	public void wtf(@NonNull  String tag, String msg, boolean writeWtf);

	public void wtf(@NonNull  String tag, @NonNull Throwable throwable, String msg, boolean writeWtf);

	public void updateUserId(String userId);

	public void setLogOpen(boolean isLogOpen, boolean save);

	public boolean isLogOpen();

	public void requestLogConfig();

	public void checkUpload();

	public String getCurrentLogPath();

}

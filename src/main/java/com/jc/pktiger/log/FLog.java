package com.jc.pktiger.log;

import android.support.annotation.NonNull;

/**
 * Static entry point that forwards log calls to the installed
 * {@link FLogInterface}; calls are ignored while none is set.
 */
public final class FLog {
	private static FLogInterface logImpl;

	/**
	 * This installs the implementation that every static call forwards to. Passing null turns all
	 * calls back into no-ops.
	 */
	public static void setLogInterface(FLogInterface logImpl) {
		FLog.logImpl = logImpl;
	}

	public static FLogInterface getLogInterface() {
		return logImpl;
	}

	/**
	 * 正常LOG
	 */
	public static void d(@NonNull String tag, @NonNull String msg) {
		if (logImpl != null) {
			logImpl.d(tag, msg);
		}
	}

	/**
	 * 正常LOG
	 */
	public static void f(@NonNull String tag, @NonNull String msg) {
		if (logImpl != null) {
			logImpl.f(tag, msg);
		}
	}

	/**
	 * 异常信息:Exception&Message
	 *
	 * @param msg       可为空
	 */
	public static void e(@NonNull String tag, @NonNull Throwable throwable, String msg) {
		if (logImpl != null) {
			logImpl.e(tag, throwable, msg);
		}
	}

	/**
	 * 异常信息:Message
	 */
	public static void e(@NonNull String tag, @NonNull String msg) {
		if (logImpl != null) {
			logImpl.e(tag, msg);
		}
	}

	/**
	 * 异常日志写入日志文件及wtf.log
	 *
	 * @param msg 可以为空
	 */
	public static void wtf(@NonNull String tag, String msg) {
		if (logImpl != null) {
			logImpl.wtf(tag, msg);
		}
	}

	/**
	 * 异常日志写入日志文件及wtf.log
	 *
	 * @param throwable 异常类
	 * @param msg       可以为空
	 */
	public static void wtf(@NonNull String tag, @NonNull Throwable throwable, String msg) {
		if (logImpl != null) {
			logImpl.wtf(tag, throwable, msg);
		}
	}

	/**
	 * 异常日志写入日志文件及wtf.log
	 *
	 * @param writeWtf 是否立即写入wtf.log
	 */
	public static void wtf(@NonNull String tag, String msg, boolean writeWtf) {
		if (logImpl != null) {
			logImpl.wtf(tag, msg, writeWtf);
		}
	}

	/**
	 * 异常日志写入日志文件及wtf.log
	 *
	 * @param throwable 异常类
	 * @param msg       可以为空
	 * @param writeWtf  是否立即写入wtf.log
	 */
	public static void wtf(@NonNull String tag, @NonNull Throwable throwable, String msg, boolean writeWtf) {
		if (logImpl != null) {
			logImpl.wtf(tag, throwable, msg, writeWtf);
		}
	}

	/**
	 * The userId is forwarded as given, null included.
	 */
	public static void updateUserId(String userId) {
		if (logImpl != null) {
			logImpl.updateUserId(userId);
		}
	}

	public static void setLogOpen(boolean isLogOpen, boolean save) {
		if (logImpl != null) {
			logImpl.setLogOpen(isLogOpen, save);
		}
	}

	/**
	 * This reports false when no implementation is installed, so callers need no null check.
	 */
	public static boolean isLogOpen() {
		if (logImpl != null) {
			return logImpl.isLogOpen();
		}
		return false;
	}

	public static void requestLogConfig() {
		if (logImpl != null) {
			logImpl.requestLogConfig();
		}
	}

	public static void checkUpload() {
		if (logImpl != null) {
			logImpl.checkUpload();
		}
	}

	/**
	 * This is null when no implementation is installed.
	 */
	public static String getCurrentLogPath() {
		if (logImpl != null) {
			return logImpl.getCurrentLogPath();
		}
		return null;
	}

}

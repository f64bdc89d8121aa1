package com.jc.pktiger.base;

import android.app.Application;

import com.jc.pktiger.log.FLog;
import com.jc.pktiger.log.FLogImpl;
import com.jc.pktiger.utils.SPUtil;

/**
 * Base of the app's Application. It keeps the running instance for code that has no Context at
 * hand (SPUtil, FLogImpl), opens the preferences for "no user yet" and installs the file logger.
 */
public abstract class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public abstract String getBaseCacheDirName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // An empty user id points SPUtil's per-user pair at the shared file, which FLogImpl's
        // first write reads.
        SPUtil.getInstance().updateUserId("");
        FLog.setLogInterface(new FLogImpl());
    }
}

/*
 * On each connectivity broadcast, adds three short-delay relogin credits and wakes every thread
 * waiting on retryLock, so a pending automatic relogin resumes at once instead of waiting out its
 * delay.
 */
package com.login.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.client.sdk.api.util.Logger;

/**
 * 网络状态变化通知接收器
 *
 */
final class NetworkChangeReceiver extends BroadcastReceiver {

    private LoginManager manager;

    NetworkChangeReceiver(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // 网络信号发生改变
        if (TextUtils.equals(intent.getAction(),
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.debug("", "");
            // notifyAll needs the monitor held; Java throws IllegalMonitorStateException
            // otherwise.
            synchronized (manager.retryLock) {
                // 3次
                for (int i = 3; i > 0; i--) {
                    manager.pendingRetries.incrementAndGet();
                }
                manager.retryLock.notifyAll();
            }
        }
    }
}

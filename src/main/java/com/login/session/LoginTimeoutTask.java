/*
 * Fires when the login server's reply has not arrived within the scheduled delay: marks the
 * attempt timed out and closes the login socket, so performLogin's blocked read fails and reports
 * TIMEOUT.
 */
package com.login.session;

import com.client.sdk.api.util.Logger;

import java.io.IOException;
import java.util.TimerTask;

/**
 * 登录服务器认证超时任务
 *
 */
final class LoginTimeoutTask extends TimerTask {
    private final ConnectionState connection;

    LoginTimeoutTask(LoginManager manager, ConnectionState chatClient) {
        connection = chatClient;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("Login",
                    " connect to login server timeout ");
            connection.timedOut = true;
            connection.loginSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

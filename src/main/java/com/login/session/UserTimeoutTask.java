/*
 * Same role for the user-server stage: sets timedOut and closes the user socket, breaking
 * performLogin's blocked read; the flag makes it report TIMEOUT rather than a network disconnect.
 */
package com.login.session;

import com.client.sdk.api.util.Logger;

import java.io.IOException;
import java.util.TimerTask;

/**
 * 用户服务器认证超时任务
 *
 */
final class UserTimeoutTask extends TimerTask {
    private final ConnectionState connection;

    UserTimeoutTask(LoginManager manager, ConnectionState chatClient) {
        connection = chatClient;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("Login",
                    " connect to user server timeout ");
            connection.timedOut = true;
            connection.userSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

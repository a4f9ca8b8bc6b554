/*
 * Per-attempt state shared by the login thread, timeout tasks and logout calls: thread, timer,
 * both sockets, session, and flags performLogin reads to decide how the attempt ended.
 */
package com.login.session;

import com.chat.sdk.core.net.SocketSession;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

final class ConnectionState {

    public ConnectionState(Thread loginThread) {
        this.loginThread = loginThread;
    }

    Thread loginThread;

    TimerTask timeoutTask;

    Timer timeoutTimer;

    Socket loginSocket = new Socket();

    Socket userSocket = new Socket();

    SocketSession channel;

    boolean timedOut = false;

    boolean logoutRequested = false;

    boolean forceLogoutRequested = false;

}

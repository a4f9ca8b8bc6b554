/*
 * Wraps a socket in a new session and hands it to the given connection, so that connection's
 * writes go to this socket.
 */
package com.chat.sdk.core.net;

import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 长链接工厂类
 */
public final class SocketFactory {

    private static SocketFactory instance = new SocketFactory();

    static private ExecutorService threadPool = Executors.newCachedThreadPool();

    private Hashtable solids;

    public SocketFactory() {
        solids = new Hashtable();
    }

    /**
     * 创建连接
     */
    public static SocketSession createSession(final Socket socket,
            Connection connection) {
        // Each call makes a new session and replaces the connection's previous session with it.
        SocketSession session = new SocketSession(socket);
        connection.setSession(session);
        return session;
    }
}

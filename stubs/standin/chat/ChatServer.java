// Stand-in for the chat service's servers, which cannot be had here: the login server, the user
// server and the HTTP API (HttpApi) on 127.0.0.1, sharing one ServerState. Pure Java, no Android
// classes, so it runs on a plain JVM:
//   java standin.chat.ChatServer --login-port 12300 --user-port 12301 --http-port 8080
//        --app-key demo-key --rooms stubs/standin/chat/rooms.txt
// Tests embed it: new ChatServer(state).start(0, 0, 0), then getLoginPort() and stop().
package standin.chat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class ChatServer {

	private static final String HOST = "127.0.0.1";

	/** A logged-in connection to the user server. */
	private static final class Session {
		final Socket socket;
		final OutputStream out;
		final String user;
		final byte[] key;
		final Set<Long> rooms = ConcurrentHashMap.newKeySet();

		Session(Socket socket, String user, byte[] key) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.user = user;
			this.key = key;
		}

		/** Packets to one session come from several threads: one at a time. */
		synchronized void send(int code, Wire.Body body) throws IOException {
			Wire.write(out, code, body.toBytes(), key);
		}
	}

	private final ServerState state;
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final CountDownLatch stopped = new CountDownLatch(1);
	private ServerSocket loginServer;
	private ServerSocket userServer;
	private HttpApi httpApi;

	public ChatServer(ServerState state) {
		this.state = state;
	}

	public ServerState getState() {
		return state;
	}

	/** Binds the three servers on 127.0.0.1 (port 0: any free port) and starts serving. */
	public ChatServer start(int loginPort, int userPort, int httpPort) throws IOException {
		InetAddress host = InetAddress.getByName(HOST);
		loginServer = new ServerSocket(loginPort, 50, host);
		userServer = new ServerSocket(userPort, 50, host);
		httpApi = new HttpApi(state, httpPort);
		httpApi.start();
		daemon("login-server", () -> accept(loginServer, this::serveLogin)).start();
		daemon("user-server", () -> accept(userServer, this::serveUser)).start();
		return this;
	}

	public int getLoginPort() {
		return loginServer.getLocalPort();
	}

	public int getUserPort() {
		return userServer.getLocalPort();
	}

	public int getHttpPort() {
		return httpApi.getPort();
	}

	/** The HTTP API's base URL, which the login reply hands the client. */
	public String getBaseUrl() {
		return "http://" + HOST + ":" + getHttpPort() + "/";
	}

	/** Ends a user's session on the user server, as a lost connection does; false if not online. */
	public boolean drop(String user) {
		Session session = online.remove(user);
		if (session == null) {
			return false;
		}
		closeQuietly(session.socket);
		return true;
	}

	public void stop() {
		closeQuietly(loginServer);
		closeQuietly(userServer);
		for (Socket socket : sockets) {
			closeQuietly(socket);
		}
		online.clear();
		if (httpApi != null) {
			httpApi.stop();
		}
		stopped.countDown();
	}

	private interface Handler {
		void serve(Socket socket) throws IOException;
	}

	private void accept(ServerSocket server, Handler handler) {
		while (!server.isClosed()) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				return;
			}
			sockets.add(socket);
			daemon("connection " + socket.getPort(), () -> {
				try {
					handler.serve(socket);
				} catch (IOException e) {
					// the peer went away
				} finally {
					sockets.remove(socket);
					closeQuietly(socket);
				}
			}).start();
		}
	}

	/**
	 * C2L_REQ_LOGIN: the 4-byte header, the login type, user id, "", app key, "". The reply is
	 * ServerInfoPacket: status (0, or 1 for an app key not accepted), the user server's address in 16
	 * bytes, its port, a fresh 32-byte token and the HTTP API's base URL.
	 */
	private void serveLogin(Socket socket) throws IOException {
		socket.setSoTimeout(30000);
		Wire.Packet request = Wire.read(new DataInputStream(socket.getInputStream()), null);
		if (request.code != Wire.LOGIN) {
			return;
		}
		request.bytes(4);
		request.u8();
		String user = request.str8();
		request.str8();
		String appKey = request.str8();

		Wire.Body reply = new Wire.Body();
		if (!state.appKey.equals(appKey)) {
			reply.u8(1).raw(new byte[16]).u16(0).raw(new byte[32]).str8("");
		} else {
			byte[] token = state.issueToken(user);
			reply.u8(0).raw(Arrays.copyOf(HOST.getBytes(StandardCharsets.US_ASCII), 16)).u16(getUserPort()).raw(token)
					.str8(getBaseUrl());
		}
		Wire.write(socket.getOutputStream(), Wire.LOGIN, reply.toBytes(), null);
	}

	/**
	 * C2U_REQ_LOGIN: the 4-byte header, "", and the token from the login server. ResultPacket 0
	 * starts the session, encrypted with the token's session key; 1 refuses a token not given.
	 */
	private void serveUser(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		socket.setSoTimeout(30000);
		Wire.Packet request = Wire.read(in, null);
		if (request.code != Wire.USER_LOGIN) {
			return;
		}
		request.bytes(4);
		request.str8();
		byte[] token = request.rest();
		String user = state.userOfToken(token);
		if (user == null) {
			Wire.write(socket.getOutputStream(), Wire.USER_LOGIN, new Wire.Body().u8(1).toBytes(), null);
			return;
		}
		socket.setSoTimeout(0);
		Session session = new Session(socket, user, ServerState.sessionKey(token));
		try {
			Session before;
			synchronized (session) {
				// the reply goes out before any push to the new session
				before = online.put(user, session);
				Wire.write(socket.getOutputStream(), Wire.USER_LOGIN, new Wire.Body().u8(0).toBytes(), null);
			}
			if (before != null) {
				forceLogout(before);
			}
			if (state.hasNotices(user)) {
				session.send(Wire.SYN_NOTICE, new Wire.Body().u8(0)); // NoticeType.ENT_NOTICE
			}
			while (true) {
				handle(session, Wire.read(in, session.key));
			}
		} finally {
			online.remove(user, session);
		}
	}

	/** U2C_SYN_FORCE_LOGOUT; the client then closes that connection itself. */
	private static void forceLogout(Session session) {
		try {
			session.send(Wire.SYN_FORCE_LOGOUT, new Wire.Body().u8(0));
			session.socket.shutdownOutput();
		} catch (IOException e) {
			closeQuietly(session.socket);
		}
	}

	private void handle(Session session, Wire.Packet request) throws IOException {
		switch (request.code) {
		case Wire.ENTER_ROOM: {
			// TimedLongPacket: the room id. RankPacket: the room id and 0, or 1 for a room not in the file.
			long room = request.u32();
			boolean known = state.findRoom(room) != null;
			if (known) {
				session.rooms.add(room);
			}
			session.send(Wire.ENTER_ROOM, new Wire.Body().u32(room).u8(known ? 0 : 1));
			break;
		}
		case Wire.LEAVE_ROOM: {
			// CounterPacket: the room id. StatusPacket: the room id and 0, or 1 for a room not in the file.
			long room = request.u32();
			session.rooms.remove(room);
			session.send(Wire.LEAVE_ROOM, new Wire.Body().u32(room).u8(state.findRoom(room) != null ? 0 : 1));
			break;
		}
		case Wire.ROOM_SENDMSG: {
			// TimedBytesPacket: room id, message kind, content with a 2-byte length. The room's other
			// members get FilePacket (room id, kind, sender, date, content); then the reply,
			// ReplyPacket: room id and 0 (1 when the sender is not in the room).
			long room = request.u32();
			int kind = request.u8();
			byte[] content = request.bytes(request.u16());
			boolean member = session.rooms.contains(room);
			if (member) {
				Wire.Body push = new Wire.Body().u32(room).u8(kind).str8(session.user).u32(now()).bytes16(content);
				for (Session other : online.values()) {
					if (other != session && other.rooms.contains(room)) {
						pushQuietly(other, Wire.SYN_ROOM_MSG, push);
					}
				}
			}
			session.send(Wire.ROOM_SENDMSG, new Wire.Body().u32(room).u8(member ? 0 : 1));
			break;
		}
		case Wire.SHORT_MSG: {
			// TypedBytesPacket: peer id, kind, content with a 2-byte length. The peer gets
			// SessionPacket (sender, kind, date, content) when online; otherwise the message waits as
			// the peer's notice. Then the reply, ChunkPacket: peer id and 0.
			String peer = request.str8();
			int kind = request.u8();
			byte[] content = request.bytes(request.u16());
			long date = now();
			Session other = online.get(peer);
			if (other == null || !pushQuietly(other, Wire.SYN_SHORT_MSG,
					new Wire.Body().str8(session.user).u8(kind).u32(date).bytes16(content))) {
				state.keepNotice(peer, new ServerState.Notice(session.user, kind, date, content));
			}
			session.send(Wire.SHORT_MSG, new Wire.Body().str8(peer).u8(0));
			break;
		}
		case Wire.NOTIFY_CLIENT_ONLINE:
			// the client's keep-alive; it waits for no reply
			break;
		default:
			break;
		}
	}

	private static boolean pushQuietly(Session session, int code, Wire.Body body) {
		try {
			session.send(code, body);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Thread daemon(String name, Runnable body) {
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		return thread;
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws Exception {
		int loginPort = 12300;
		int userPort = 12301;
		int httpPort = 8080;
		String appKey = "demo-key";
		String rooms = "stubs/standin/chat/rooms.txt";
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--login-port":
				loginPort = Integer.parseInt(args[i + 1]);
				break;
			case "--user-port":
				userPort = Integer.parseInt(args[i + 1]);
				break;
			case "--http-port":
				httpPort = Integer.parseInt(args[i + 1]);
				break;
			case "--app-key":
				appKey = args[i + 1];
				break;
			case "--rooms":
				rooms = args[i + 1];
				break;
			default:
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		List<ServerState.Room> list = ServerState.readRooms(new File(rooms));
		ChatServer server = new ChatServer(new ServerState(appKey, list)).start(loginPort, userPort, httpPort);
		System.out.println("login server " + HOST + ":" + server.getLoginPort() + ", user server " + HOST + ":"
				+ server.getUserPort() + ", HTTP API " + server.getBaseUrl() + ", app key " + appKey + ", "
				+ list.size() + " rooms from " + rooms);
		server.stopped.await();
	}
}

/*
 * Runs a two-stage client login and the session after it. performLogin, on a LoginThread, sends
 * credentials to the login server, takes the user-server address, token and API URL from the
 * reply, authenticates there with the token, then hands received frames to Connection until the
 * socket fails or a force-logout packet arrives. loginState goes 1, 2, 3 and back to 1 under
 * stateLock, so at most one attempt proceeds. Outcomes go to handler as message codes, while
 * retryLock and pendingRetries pace automatic relogin.
 */
package com.login.session;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.qplusane.media.MessageUtils;
import com.chat.sdk.core.types.ElementType;
import com.chat.sdk.core.net.Connection;
import com.chat.sdk.core.net.KeepAliveReceiver;
import com.chat.sdk.core.net.PacketRegistry;
import com.chat.sdk.core.net.SocketFactory;
import com.app.client.net.packet.Command;
import com.app.client.net.packet.response.AckPacket;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.HeartbeatPacket;
import com.app.client.net.packet.response.ServerInfoPacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.PingPacket;
import com.app.client.net.packet.response.ResultPacket;
import com.client.sdk.api.net.packet.BytesStringBytesPacket;
import com.client.sdk.api.net.packet.MultiStringPacket;
import com.client.sdk.api.util.Base64Util;
import com.client.sdk.api.util.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginManager {

	private static LoginManager instance;

	protected LoginManager() {
		// 注册监听器
		Connection.addListener(listener);
	}

	/**
	 * 获取唯一的LoginManager类实例
	 * 
	 * @return LoginManager的唯一实例
	 */
	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	Object stateLock = new Object();
	/**
	 * A finished attempt waits on this before relogging; login, disconnect and
	 * NetworkChangeReceiver notifyAll it to end the wait early.
	 */
	Object retryLock = new Object();

	/**
	 * Short-wait credits: a fresh login adds 5, a network change 3, a disconnect 1, and each
	 * 5-second relogin wait spends one.
	 */
	AtomicInteger pendingRetries = new AtomicInteger(0);

	/**
	 * The no-argument Handler constructor binds this to the Looper of the thread that first calls
	 * getInstance.
	 */
	protected Handler handler = new LoginMessageDispatcher(this);

	static byte[] header = new byte[4];

	static {
		header[0] = 0x33;
		header[1] = 0x30;
		header[2] = 0x30;
		header[3] = 0x30;
	}

	private NetworkChangeReceiver networkReceiver;

	private LoginPacketListener listener = new LoginPacketListener(this);
	protected List listeners;

	Context context;
	public static String loginHost = "login-server.example";
	public static int loginPort = 12300;
	/**
	 * Static and shared: 1 lets a login start, performLogin sets 2 before connecting and 3 once
	 * the user server accepts, then 1 again when the attempt ends.
	 */
	public static int loginState = 1;

	/**
	 * 设置将要的使用Context对象
	 * 
	 * @param context
	 */
	public final void setContext(Context context) {
		this.context = context;
	}

	String password;
	boolean autoRelogin = false;

	/**
	 * Current attempt, published so logout and forceLogout can close its sockets; null while idle.
	 */
	ConnectionState connection;

	/**
	 * 设置用户密码
	 * 
	 * @param userPassword
	 *            用户密码
	 */
	public final void setPassword(String userPassword) {
		password = userPassword;
	}

	/**
	 * 登录服务器
	 * 
	 * @param username
	 *            用户的登录账号
	 * @param retry
	 *            是否为重新登录
	 */
	public final void login(String username, boolean retry) {
		// A fresh login grants five credits and wakes any waiting relogin. Example: if nothing
		// else adds credits, the next five retriable failures with the network up wait at most 5
		// seconds each, the sixth up to 30.
		synchronized (retryLock) {
			if (!retry) {
				for (int i = 5; i > 0; i--) {
					pendingRetries.incrementAndGet();
				}
			}
			retryLock.notifyAll();
		}

		if (TextUtils.isEmpty(password)) {
			throw new NullPointerException("");
		} else if (TextUtils.isEmpty(username)) {
			throw new NullPointerException("");
		} else {
			MessageUtils.userId = username;
		}

		// Early rejection only; performLogin repeats it because two callers can both pass here
		// before either thread sets state 2.
		synchronized (stateLock) {
			// 登录中或已登录
			if (loginState != 1) {
				Logger.debug("", "不允许重复登录");
				return;
			}
		}

		new LoginThread(this, username, retry).start();
	}

	/**
	 * Runs one attempt on the login thread: connect, authenticate, receive, then report a single
	 * outcome, tear down and maybe relogin. No exception escapes; flags set along the way pick the
	 * outcome.
	 */
	static void performLogin(final LoginManager loginManager,
			final ConnectionState connection, String username, String password,
			boolean retry) {

		Logger.debug("Login", "login with: " + username);

		boolean mayRetry = false;
		synchronized (loginManager.stateLock) {
			mayRetry = loginManager.autoRelogin;
			// 登录中或已登录
			if (loginState != 1) {
				Logger.debug("", "不允许重复登录");
				return;
			}
			// Check and set happen in one lock, so only one thread proceeds.
			loginState = 2;
		}

		// 验证失败标识
		boolean verifyFailed = false;
		// 被强制登出标识
		boolean forcedLogout = false;
		// 断线标识
		boolean disconnected = false;

		try {
			loginManager.connection = connection;

			PacketRegistry.register(Command.DEFUALT);// 重设协议注册中心

			/** 登录并获取信息 */
			Logger.debug("", "login ip:" + loginHost);
			// A failed connect is rethrown and, with no logout or timeout flag set, reported as
			// 1030 NETWORK_DISCONNECT.
			try {
				InetAddress addr = InetAddress.getByName(loginHost);
				Logger.debug("Login",
						" connect to login server: " + addr.getHostAddress()
								+ " port: " + loginPort);
				// 30秒超时
				connection.loginSocket.connect(new InetSocketAddress(
						addr.getHostAddress(), loginPort), 30000);
			} catch (java.lang.Exception ex) {
				ex.printStackTrace();
				disconnected = true;
				throw ex;// 无法连接登录服务器
			}

			// 登录请求
			MultiStringPacket loginPacket = (MultiStringPacket) (Command
					.C2L_REQ_LOGIN.create());
			loginPacket.buildPacket(header,
					ElementType.ELT_USERID.ordinal(), username, "", password, "");

			// Serialized with null; the key for the user-server request only exists after this
			// reply.
			byte[] data = loginPacket.process(null);
			connection.loginSocket.getOutputStream().write(data, 0,
					data.length);

			connection.loginSocket.getOutputStream().flush();

			Logger.debug("", "write to :" + loginHost);

			// 超时
			connection.timeoutTask = new LoginTimeoutTask(loginManager,
					connection);
			// 计数器
			connection.timeoutTimer = new Timer();
			// Armed after sending, so the 30 seconds cover the reply wait; LoginTimeoutTask closes
			// the socket to make readFully throw.
			connection.timeoutTimer.schedule(connection.timeoutTask, 30000);

			InputStream input = connection.loginSocket.getInputStream();
			DataInputStream di = new DataInputStream(input);
			// 读取消息头
			byte[] buffer = new byte[5];
			// Frames start with a 5-byte header; MessageUtils reads the body length and command
			// code from it, and byte 0 goes to setEncrypted.
			di.readFully(buffer);

			Logger.debug("", "read to :" + loginHost);
			// 获取消息内容
			byte[] body = new byte[MessageUtils.readBodyLength(buffer)];
			// 完全读取
			di.readFully(body);

			// 清理计数器
			connection.timeoutTask.cancel();
			connection.timeoutTimer.purge();

			connection.loginSocket.close();

			// 登录服务器返回内容
			ReadablePacket p = PacketRegistry.getInstance().findPacket(
					MessageUtils.readCommandCode(buffer));
			p.setEncrypted(buffer[0]);
			p.setPayload(body);
			p.receive(p.decode(null), 0, p.decode(null).length);

			ServerInfoPacket loginResPacket;
			try {
				// Any other reply type throws ClassCastException here, counted like a bad status
				// as a verification failure.
				loginResPacket = (ServerInfoPacket) p;
				int status = loginResPacket.getStatus();
				loginResPacket.getAddress();
				loginResPacket.getPort();
				byte[] token = loginResPacket.getToken();
				String apiUrl = loginResPacket.getApiUrl();

				boolean ret;
				// Only status 0 succeeds: it stores the API URL, sets the connection key from the
				// token and keeps the token base64-encoded. Status 1 logs, then falls through to
				// failure.
				switch (status) {
				case 0:
					MessageUtils.apiBaseUrl = apiUrl;
					Connection.setKey(xorWithKey(token));// 设置密钥
					MessageUtils.userKey = Base64Util.encode(token);
					Logger.debug("", "" + apiUrl);
					ret = true;
					break;
				case 1:
					Logger.debug("", "");
				default:
					ret = false;
					break;
				}
				if (!ret) {
					throw new java.lang.Exception();
				}
			} catch (java.lang.Exception ex) {
				verifyFailed = true;
				throw ex;
			}

			/** 登录至用户服务器 */
			Connection.getInstance().clear();
			connection.userSocket = new java.net.Socket();
			connection.channel = SocketFactory.createSession(
					connection.userSocket,
					Connection.getInstance());
			// Set before connectUserServer, which is outside the inner try, so its connect failure
			// is reported as a network disconnect.
			disconnected = true;

			byte[] request = connectUserServer(connection.userSocket,
					loginResPacket);

			try {
				connection.userSocket.getOutputStream().write(request, 0,
						request.length);
				connection.userSocket.getOutputStream().flush();

				KeepAliveReceiver.start(loginManager.context);
				// 超时
				connection.timeoutTask = new UserTimeoutTask(loginManager,
						connection);
				connection.timeoutTimer.schedule(connection.timeoutTask, 30000);

				InputStream inputs = connection.userSocket.getInputStream();
				DataInputStream dataInput = new DataInputStream(inputs);

				buffer = new byte[5];
				dataInput.readFully(buffer);

				body = new byte[MessageUtils.readBodyLength(buffer)];
				dataInput.readFully(body);

				connection.timeoutTask.cancel();
				connection.timeoutTimer.purge();

				p = PacketRegistry.getInstance().findPacket(
						MessageUtils.readCommandCode(buffer));
				p.setEncrypted(buffer[0]);
				p.setPayload(body);
				p.receive(p.decode(null), 0, p.decode(null).length);

				ResultPacket loginStatusPacket = (ResultPacket) p;

				boolean ret = false;
				// Only result 0 is accepted; every other value fails as a verification error.
				switch (loginStatusPacket.getResult()) {
				case 0:
					ret = true;
					break;
				case 1:
					break;
				case 2:
					break;
				}

				if (!ret) {
					Logger.debug("Login",
							" connect to user server failed ");
					verifyFailed = true;
					disconnected = false;
					throw new java.lang.Exception();// 无法连接用户服务器
				}

				// From here an unexpected end is reported as 1026 session closed, not 1030 login
				// error.
				loginState = 3;// 登陆成功

				BufferedInputStream bis = new BufferedInputStream(
						connection.userSocket.getInputStream());
				DataInputStream dis = new DataInputStream(bis);

				/** 数据接收 */
				Connection.getInstance().setConnected(true);
				Connection.getInstance().flushQueue();
				Connection.getInstance().receive(
						new PingPacket());// 发送一个Ping包

				Message message = new Message();
				message.what = 1024;

				if (retry) {
					message.obj = true;
				} else {
					message.obj = false;
				}

				loginManager.handler.sendMessage(message);

				// Each body is read whole before the lookup, so an unknown frame is still consumed
				// and the next read starts at a header. Exits only by exception, such as
				// disconnect closing the socket, or on a server force-logout packet.
				while (true) {
					dis.readFully(buffer);
					body = new byte[MessageUtils.readBodyLength(buffer)];
					// 完全读取
					dis.readFully(body);

					ReadablePacket packet = PacketRegistry.getInstance().findPacket(
							MessageUtils.readCommandCode(buffer));

					if (packet == null) {
						Logger.debug("", "receive data : error packet");
						Connection.getInstance().receive(new ErrorPacket(3));
						continue;
					} else {
						Logger.debug("", "receive data : " + packet.getCode()
								+ "," + packet.getLength());
						packet.setEncrypted(buffer[0]);
						packet.setPayload(body);

						Connection.getInstance().receive(packet);

						// 判断用户登出包
						if (packet.getCode() == Command.U2C_SYN_FORCE_LOGOUT.getCode()) {
							// Leaves without an exception; the forcedLogout branch below reports
							// it and disables relogin.
							forcedLogout = true;
							disconnected = false;
							break;
						} else {
							continue;
						}
					}
				}
			} catch (java.lang.Exception ex) {
				disconnected = false;
				throw ex;
			}
		} catch (java.lang.Exception ex) {
			Logger.error(loginHost, ex.getMessage());
			// An exception is a plain disconnect only if no logout was requested, no timeout fired
			// and the channel is open.
			if (!connection.forceLogoutRequested
					&& !connection.logoutRequested
					&& !connection.timedOut
					&& !(connection.channel != null && connection.channel
							.isClosed())) {
				disconnected = true;
			}
		}

		KeepAliveReceiver.stop(loginManager.context);

		// Checked in priority order, so at most one message goes out: timeout or closed channel,
		// verification failure, server force logout, local forceLogout, local logout, then
		// disconnect. Only the verification, force-logout and logout cases clear mayRetry.
		if (connection.timedOut
				|| (connection.channel != null && connection.channel.isClosed())) {
			Message message = Message.obtain();
			// State 3 means the session was up, giving onSessionClosed; state 2 gives
			// onSessionError.
			if (loginState == 3) {
				message.what = 1026;
				message.obj = SessionError.TIMEOUT;
				loginManager.handler.sendMessage(message);
			} else if (loginState == 2) {
				message.what = 1030;
				message.obj = SessionError.TIMEOUT;
				loginManager.handler.sendMessage(message);
			}
		} else {
			if (verifyFailed) {
				// 禁止重试
				mayRetry = false;
				Message message = Message.obtain();
				message.what = 1030;
				message.obj = SessionError.VERIFY_FAILED;
				loginManager.handler.sendMessage(message);
			} else if (forcedLogout) {
				mayRetry = false;
				Message message = Message.obtain();
				message.what = 1026;
				message.obj = SessionError.FORCE_LOGOUT;
				loginManager.handler.sendMessage(message);
				Logger.debug("Login", "Force logout");
			} else if (connection.forceLogoutRequested) {
				mayRetry = false;
				loginManager.handler.sendEmptyMessage(1026);
				Connection.getInstance().receive(new AckPacket());// ACK
			} else if (connection.logoutRequested) {
				// 手动断开
				mayRetry = false;
				loginManager.handler.sendEmptyMessage(1025);
				Connection.getInstance().receive(new HeartbeatPacket());// Heartbeat
			} else if (disconnected) {
				Message message = Message.obtain();
				if (loginState == 3) {
					message.what = 1026;
					message.obj = SessionError.NETWORK_DISCONNECT;
					loginManager.handler.sendMessage(message);
					Logger.debug("Login",
							"Network disconnected");
				} else if (loginState == 2) {
					message.what = 1030;
					message.obj = SessionError.NETWORK_DISCONNECT;
					loginManager.handler.sendMessage(message);
					Logger.debug("Login", "Login failed");
				}
			}
		}

		Connection.getInstance().receive(new ErrorPacket(1));

		// Separate catches so an unset timer, when the connect failed before scheduling, or a
		// closed socket does not skip later steps.
		try {
			connection.timeoutTask.cancel();
		} catch (java.lang.Exception ex) {
		}
		try {
			connection.timeoutTimer.purge();
		} catch (java.lang.Exception ex) {
		}
		try {
			connection.timeoutTimer.cancel();
		} catch (java.lang.Exception ex) {
		}
		try {
			connection.loginSocket.close();
		} catch (java.lang.Exception ex) {
		}
		try {
			connection.channel.close();
		} catch (java.lang.Exception ex) {
		}
		try {
			connection.userSocket.close();
		} catch (java.lang.Exception ex) {
		}
		
		Connection.getInstance().setConnected(false);
		
		loginManager.connection = null;

		// Back to 1 so the relogin below can start.
		synchronized (loginManager.stateLock) {
			loginState = 1;// 完全登出
		}

		// Relogin needs mayRetry and a still-set autoRelogin. Without network it waits for any
		// notifyAll; otherwise up to 30 seconds with no credits, or up to 5 after spending one.
		// login(username, true) then starts a new thread without adding credits, and this one
		// ends.
		synchronized (loginManager.retryLock) {
			Logger.debug("", mayRetry + "");
			if (mayRetry && loginManager.autoRelogin) {
				boolean ret = MessageUtils.isNetworkAvailable(loginManager.context);
				if (!ret) {
					try {
						loginManager.retryLock.wait();// 等待网络恢复通知
					} catch (InterruptedException ex) {
					}
					Logger.debug("", "");// 网络恢复 解除锁
				} else {
					try {
						if (loginManager.pendingRetries.get() == 0) {
							Logger.debug("", "");// 延长等待
							loginManager.retryLock.wait(30000);// 30秒后打开
						} else {
							loginManager.pendingRetries.decrementAndGet();
							loginManager.retryLock.wait(5000);// 5秒后打开
						}
					} catch (InterruptedException ex) {
					}
					Logger.debug("", "");// 解除锁 重新登录
				}

				loginManager.login(username, true);
			}
		}
	}

	/**
	 * Connects to the address and port from the login reply with a 30-second timeout, any failure
	 * becoming a new Exception, then returns the token-carrying request serialized with the key
	 * set from that reply.
	 */
	private static byte[] connectUserServer(Socket socket,
			ReadablePacket response) throws Exception {
		ServerInfoPacket loginResPacket = (ServerInfoPacket) response;
		try {
			Logger.debug("Login", " connect to user server: "
					+ loginResPacket.getAddress() + " port: "
					+ loginResPacket.getPort());
			socket.connect(new InetSocketAddress(
					loginResPacket.getAddress(), loginResPacket.getPort()),
					30000);// 超时
		} catch (java.lang.Exception ex) {
			throw new java.lang.Exception();// 无法连接用户服务器
		}
		// 登录请求
		BytesStringBytesPacket loginRequest = (BytesStringBytesPacket) (Command.C2U_REQ_LOGIN.create());
		loginRequest.writeBytesStringBytes(header, "", loginResPacket.getToken());
		return loginRequest.process(Connection.getKey());
	}

	/**
	 * Works on a copy, keeping the token intact for the base64 encoding after it. XORs each
	 * position present in both arrays and caps the result at 24 bytes: a 32-byte token gives its
	 * first 24 XORed bytes, a 16-byte token all 16.
	 */
	private static byte[] xorWithKey(byte input[]) {
		String keyBase = "";
		byte keyBytes[] = Base64Util.decode(keyBase);
		byte output[] = input.clone();
		for (int i = 0; i < output.length && i < keyBytes.length; i++) {
			output[i] = (byte) (keyBytes[i] ^ output[i]);
		}

		if (output.length > 24) {
			byte output2[] = new byte[24];
			System.arraycopy(output, 0, output2, 0, output2.length);
			return output2;
		} else {
			return output;
		}
	}

	/**
	 * 设置会话监听器
	 * 
	 * @param listener
	 *            会话监听器
	 */
	public final void setListeners(Vector listeners) {
		this.listeners = listeners;
	}

	/**
	 * 设置是否自动登录
	 * 
	 * @param autoLogin
	 *            是否允许自动登录
	 */
	public final void setAutoRelogin(boolean autoLogin) {
		// Clearing this before an attempt ends stops that attempt's relogin; a thread already
		// waiting still relogs.
		synchronized (stateLock) {
			this.autoRelogin = autoLogin;
		}
	}

	/**
	 * 用户主动登出服务器
	 */
	public final void logout() {
		// The flag lives on the attempt's ConnectionState, which the login thread keeps after
		// disconnect nulls the field, so it reports 1025 and skips relogin.
		synchronized (stateLock) {
			if (connection != null) {
				connection.logoutRequested = true;
				disconnect();
			}
		}
	}

	/**
	 * 注册网络变化的广播接收器
	 * 
	 * @param context
	 */
	public final void registerNetworkReceiver(Context context) {
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			context.registerReceiver(networkReceiver, filter);
		}
	}

	/**
	 * 断线
	 */
	private void disconnect() {

		// Adds a credit and wakes waiters, then shuts both sockets, cancels the timer, closes the
		// session and interrupts the login thread. Closed sockets make its blocked read throw;
		// each step is caught alone since sockets may be unconnected or the timer unset.
		synchronized (stateLock) {
			synchronized (retryLock) {
				pendingRetries.incrementAndGet();
				retryLock.notifyAll();
			}
			if (connection != null) {
				try {
					connection.loginSocket.shutdownInput();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.loginSocket.shutdownOutput();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.loginSocket.close();
				} catch (java.lang.Exception ex) {
				}

				try {
					connection.timeoutTask.cancel();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.timeoutTimer.purge();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.timeoutTimer.cancel();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.userSocket.shutdownInput();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.userSocket.shutdownOutput();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.userSocket.close();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.channel.close();
				} catch (java.lang.Exception ex) {
				}
				try {
					connection.loginThread.interrupt();
				} catch (java.lang.Exception ex) {
				}
				connection = null;
			}
		}
	}

	/**
	 * 主动强制断开连接
	 */
	public final void forceLogout() {
		// Like logout, but the flag makes performLogin send 1026 without an error object and hand
		// an AckPacket to Connection.
		synchronized (stateLock) {
			if (connection != null) {
				connection.forceLogoutRequested = true;
				disconnect();
			}
		}
	}
}

/*
 * Serves as the single entry point for chat: it sends text, images and recorded voice to single
 * and room sessions, enters and leaves rooms, starts friend, room and notice list requests, and
 * downloads message media. init must run first, because it creates the handler that download
 * results are posted to, wires the login, chat and upload services, and starts the background
 * download looper. Results arrive later through the shared listener Vector. The list and friend
 * requests, enterRoom and downloadResource act only in login state 3.
 */
package com.almefen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.taldelor.qplusane.media.MessageUtils;
import com.chat.session.ChatManager;
import com.chat.session.ChatType;
import com.chat.session.MessageSender;
import com.chat.session.RoomChatSession;
import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.login.session.LoginManager;
import com.login.session.SessionListener;
import com.almefen.effect.player.AudioPlayer;
import com.almefen.effect.player.UploadQueue;
import com.chat.sdk.core.crash.CrashReporter;
import com.chat.sdk.core.net.Connection;
import com.app.lib.core.net.http.HttpRequestTask;
import com.app.network.request.DownloadRequest;
import com.app.network.request.GetFileRequest;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StringCodec;

import java.util.List;
import java.util.Vector;

public final class ChatImageManager
{
	/**
	 * Created in init on the thread that calls it; download results and empty or unsupported
	 * reports are posted here, so those listener calls run on that thread.
	 */
	Handler handler;

	/**
	 * Holds SessionListener objects without duplicates; the same Vector goes to LoginManager in
	 * init, and every callback class iterates an array copy of it.
	 */
	List listeners;
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static ChatImageManager instance = null;

	/**
	 * Stays null until init, so downloadResource must not be called before it.
	 */
	private AudioStream downloadHandler = null;

	/**
	 * Tracks entered room ids and is also registered as a listener in init.
	 */
	private RoomCache roomCache;

	private ChatImageManager()
	{
		this.downloadHandler = null;
		this.roomCache = new RoomCache(this);
		this.listeners = new Vector();
	}

	public static ChatImageManager getInstance()
	{
		if (instance == null)
			instance = new ChatImageManager();
		return instance;
	}

	/**
	 * Null means no session exists for that type and key.
	 */
	private static MessageSender findChat(ChatType type, String sessionKey)
	{
		return ChatManager.getInstance().getChat(type, sessionKey);
	}

	/**
	 * Returns null when no room session exists for the id; the message is marked as a room
	 * message.
	 */
	public final ChatMessage sendRoomImage(long roomId, Bitmap bitmap)
	{
		ChatMessage message = null;
		// Room sessions are keyed by the decimal room id, so room 42 uses the key "42".
		String sessionKey = String.valueOf(roomId);
		MessageSender chat = findChat(ChatType.RoomChat, sessionKey);
		if (chat != null)
		{
			message = chat.sendImage(bitmap);
			message.setRoomMessage(true);
		}

		return message;
	}

	/**
	 * Sends the text through sendText and marks it as a room message like
	 * sendRoomImage.
	 */
	public final ChatMessage sendRoomText(long roomId, String text)
	{
		ChatMessage message = null;
		String sessionKey = String.valueOf(roomId);
		MessageSender chat = findChat(ChatType.RoomChat, sessionKey);
		if (chat != null)
		{
			message = chat.sendText(text);
			message.setRoomMessage(true);
		}
		return message;
	}

	/**
	 * A peer equal to MessageUtils.userId is refused with null, and so is a peer with no
	 * session.
	 */
	public final ChatMessage sendSingleImage(String userId, Bitmap bitmap)
	{
		if (userId.equals(MessageUtils.userId))
			return null;
		MessageSender chat = findChat(ChatType.SingleChat, userId);
		ChatMessage message = null;
		if (chat != null)
			message = chat.sendImage(bitmap);
		return message;
	}

	/**
	 * Same refusal rule as sendSingleImage, sending the text through sendText.
	 */
	public final ChatMessage sendSingleText(String userId, String text)
	{
		if (userId.equals(MessageUtils.userId))
			return null;
		MessageSender chat = findChat(ChatType.SingleChat, userId);
		ChatMessage message = null;
		if (chat != null)
			message = chat.sendText(text);
		return message;
	}

	public final void addListener(SessionListener listener)
	{
		// Locking makes the contains check and the add one step, so two concurrent addListener
		// calls cannot both add the same listener.
		synchronized (this)
		{
			if ((this.listeners != null) && (!this.listeners.contains(listener)))
			{
				this.listeners.add(listener);
			}
		}
	}

	public final void init(String appKey, Context context)
	{
		// The handler is made before the key check, so it exists even when init throws.
		if (this.handler == null)
			this.handler = new Handler();

		if (TextUtils.isEmpty(appKey))
		{
			throw new NullPointerException("appKey is empty!");
		}

		LoginManager.getInstance().setPassword(appKey);
		LoginManager.getInstance().setContext(context);
		LoginManager.getInstance().registerNetworkReceiver(context);
		ChatManager.getInstance().setContext(context);
		// Passes this same Vector, not a copy, so listeners added or removed later are in the
		// object LoginManager was given.
		LoginManager.getInstance().setListeners((Vector) this.listeners);
		AudioPlayer.getInstance();
		UploadQueue.getInstance().start();
		Logger.setup(context, false);
		// Calling init again leaves only one RoomCache entry, because addListener skips
		// duplicates.
		addListener(this.roomCache);

		CrashReporter.getInstance(context.getApplicationContext()).register();

		// The lock and null check start the download thread only once, however often init runs.
		synchronized (this)
		{
			if (this.downloadHandler == null)
			{
				// Background priority keeps downloads from competing with the calling thread.
				HandlerThread thread = new HandlerThread("download", Process.THREAD_PRIORITY_BACKGROUND);
				thread.start();
				this.downloadHandler = new AudioStream(this, thread.getLooper());
			}
		}
	}

	/**
	 * Works only in login state 3; the list arrives through the onGetRoomList listener callback,
	 * not the return value.
	 */
	public final boolean requestRoomList(int page)
	{
		if (LoginManager.loginState == 3)
		{
			RoomListCallback request = new RoomListCallback(this, MessageUtils.userId, MessageUtils.userKey);
			request.setPageNumber(page);
			request.startTask(MessageUtils.apiBaseUrl);

			return true;
		}
		return false;
	}

	/**
	 * The room is recorded in roomCache before entering, so the clearRooms calls in release and
	 * clearAll also drop it.
	 */
	public final boolean enterRoom(long roomId)
	{
		boolean flag = false;
		if (LoginManager.loginState == 3)
		{
			roomCache.addRoom(Long.valueOf(roomId));
			RoomChatSession.enterRoom(roomId);
			flag = true;
		}
		return flag;
	}

	public final boolean startRoomVoice(long roomId, VoiceEffect effect, String extraInfo)
	{
		boolean flag = false;
		// Extra info over 1024 characters is refused; null counts as empty and passes.
		if (StringCodec.nullToEmpty(extraInfo).length() <= 1024)
		{
			MessageSender chat = findChat(ChatType.RoomChat, String.valueOf(roomId));
			if (chat != null)
				flag = chat.startRecordingFor(true, effect.getPitch(),effect.getTempo(), extraInfo);
		}
		return flag;
	}

	public final boolean downloadResource(ChatMessage message, String path, LevelListener listener, boolean isAsync)
	{
		// A null message or any login state other than 3 gives false without touching the download
		// handler; true only means the download was scheduled, not that it succeeded.
		if ((LoginManager.loginState != 3) || (message == null))
		{
			return false;
		}
		this.downloadHandler.download(message, path, listener, isAsync);
		return true;
	}

	/**
	 * Always returns false, even when the request was started; the result comes through
	 * onAddFriend.
	 */
	public final boolean requestAddFriend(String userId)
	{
		if (LoginManager.loginState == 3)
		{
			AddFriendCallback request = new AddFriendCallback(this, MessageUtils.userId, MessageUtils.userKey, userId);
			request.setFriend(0, userId);
			request.startTask(MessageUtils.apiBaseUrl);
		}
		return false;
	}

	/**
	 * Starts recording with the effect's pitch and tempo, and is refused for the user's own id or
	 * when there is no session.
	 */
	public final boolean startSingleVoice(String userId, VoiceEffect effect)
	{
		if (userId.equals(MessageUtils.userId))
			return false;

		MessageSender chat = findChat(ChatType.SingleChat, userId);

		boolean flag = false;
		if (chat != null)
			flag = chat.startRecording(true, effect.getPitch(), effect.getTempo());

		return flag;
	}

	public final boolean requestFriendList()
	{
		if (LoginManager.loginState != 3)
			return false;

		UserListCallback request = new UserListCallback(this, MessageUtils.userId, MessageUtils.userKey);
		request.resetType(0);
		request.startTask(MessageUtils.apiBaseUrl);
		return true;
	}

	public final boolean hasRoomChat(long roomId)
	{
		String sessionKey = String.valueOf(roomId);
		return findChat(ChatType.RoomChat, sessionKey) != null;
	}

	public final boolean removeListener(SessionListener listener)
	{
		// True only when the listener was in the list; false as well when the list is null.
		synchronized (this)
		{
			if (this.listeners != null)
			{
				return this.listeners.remove(listener);
			}
		}
		return false;
	}

	public final boolean requestDeleteFriend(String userId)
	{
		if (LoginManager.loginState != 3)
			return false;

		DelFriendCallback request = new DelFriendCallback(this, MessageUtils.userId, MessageUtils.userKey, userId);
		request.setFriend(0, userId);
		request.startTask(MessageUtils.apiBaseUrl);
		return true;
	}

	public final boolean requestNoticeList()
	{
		if (LoginManager.loginState == 3)
		{
			NoticeListCallback request = new NoticeListCallback(this, MessageUtils.userId, MessageUtils.userKey);
			request.startTask(MessageUtils.apiBaseUrl);

			return true;
		}
		return false;
	}

	public final boolean leaveRoom(long roomId)
	{
		String sessionKey = String.valueOf(roomId);
		// A missing session returns false and leaves roomCache unchanged.
		RoomChatSession roomChat = (RoomChatSession) findChat(ChatType.RoomChat, sessionKey);

		if (roomChat == null)
		{
			return false;
		}
		roomCache.removeRoom(Long.valueOf(roomId));
		roomChat.leaveRoom();
		return true;
	}

	public final void release()
	{
		// Clears room ids before logging out; clearAll goes further with a forced logout and
		// clears the chats and the connection too.
		roomCache.clearRooms();
		LoginManager.getInstance().logout();
	}

	public final void clearAll()
	{
		roomCache.clearRooms();
		LoginManager.getInstance().forceLogout();
		ChatManager.getInstance().clearChats();
		Connection.getInstance().clear();
	}

	// 接收语音消息
	final HttpRequestTask startVoiceDownload(AudioStream downloadHandler, VoiceMessage message, String path, LevelListener listener, boolean runNow)
	{
		// The check and the add happen under the pending lock, so two calls for the same url
		// cannot both pass; the later one gets null and no request is made.
		synchronized (downloadHandler.pending)
		{
			// A null message or empty url is reported as failed through the main handler, and null
			// is returned.
			if ((message == null) || (TextUtils.isEmpty(message.getUrl())))
			{
				this.handler.post(new EmptyVoiceTask(this, message, downloadHandler));
				return null;
			}
			// Example: if a voice url is already pending, a second request for it returns null at
			// once, and that url is freed later by the first download's done or failed task.
			if (downloadHandler.pending.contains(message.getUrl()))
				return null;

			downloadHandler.pending.add(message.getUrl());
		}
		GetFileRequest request = new VoiceDownloadRequest(this, MessageUtils.userId, MessageUtils.userKey, path, message, downloadHandler, listener);
		request.setFileId(message.getUrl());
		HttpRequestTask task;
		// With runNow true the task runs on the calling thread before it is returned; otherwise it
		// is only built, and the caller must run it.
		if (runNow)
		{
			task = new HttpRequestTask(
					MessageUtils.apiBaseUrl,request, 
					request, 
					1);
			task.runSync();
		}
		else
		{
			task = new HttpRequestTask(
					MessageUtils.apiBaseUrl,request, 
					request, 
					1);
		}
		return task;
	}

	// 接收图片消息
	HttpRequestTask startImageDownload(AudioStream downloadHandler, MediaMessage message, String path, LevelListener listener)
	{
		DownloadRequest request;
		// Same pending rules as the voice path; the url stays pending until the image done or
		// failed task removes it.
		synchronized (downloadHandler.pending)
		{
			if ((message == null) || (TextUtils.isEmpty(message.getUrl())))
			{
				this.handler.post(new EmptyImageTask(this, message, downloadHandler));
				return null;
			}
			if (downloadHandler.pending.contains(message.getUrl()))
				return null;

			downloadHandler.pending.add(message.getUrl());
		}
		request = new ImageDownloadRequest(this, message.getUrl(), path, MessageUtils.userId, MessageUtils.userKey,message, downloadHandler, listener);
		// On the immediate path this task becomes AudioStream.currentTask, where the next
		// immediate download cancels it.
		return request.startDownload();
	}
}

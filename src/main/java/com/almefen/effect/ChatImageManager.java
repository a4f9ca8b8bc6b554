package com.almefen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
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

/**
 * Process-wide entry point for chat sends, list requests and media downloads; everything except
 * the plain session lookups and the two listener methods needs init to have run first.
 */
public final class ChatImageManager
{
	/**
	 * Created in init on the thread that calls it, so that thread needs a Looper; every listener
	 * callback below is posted through it.
	 */
	Handler handler;

	/**
	 * A Vector shared by reference with LoginManager in init, so it must stay a Vector; callers
	 * iterate over a toArray snapshot so listeners can be added or removed mid-dispatch.
	 */
	List listeners;
	private static ChatImageManager instance = null;

	private AudioStream downloadHandler = null;

	private RoomCache chatListener;

	private ChatImageManager()
	{
		this.downloadHandler = null;
		this.chatListener = new RoomCache(this);
		this.listeners = new Vector();
	}

	/**
	 * Lazy and unsynchronized, so the first call must not race with another thread.
	 */
	public static ChatImageManager getInstance()
	{
		if (instance == null)
			instance = new ChatImageManager();
		return instance;
	}

	private static MessageSender findStore(ChatType type, String sessionKey)
	{
		return ChatManager.getInstance().getChat(type, sessionKey);
	}

	/**
	 * Returns null when no room session exists for the id; the message is marked as a room
	 * message.
	 */
	public final ChatMessage getRoomImage(long paramInt, Bitmap b)
	{
		ChatMessage message = null;
		String sessionKey = String.valueOf(paramInt);
		MessageSender localChatStore = findStore(ChatType.RoomChat, sessionKey);
		if (localChatStore != null)
		{
			message = localChatStore.sendImage(b);
			message.setRoomMessage(true);
		}

		return message;
	}

	/**
	 * Sends the path through sendText, not as an image, and marks it as a room message like
	 * getRoomImage.
	 */
	public final ChatMessage getRoomImageByPath(long paramInt, String file)
	{
		ChatMessage message = null;
		String sessionKey = String.valueOf(paramInt);
		MessageSender localChatStore = findStore(ChatType.RoomChat, sessionKey);
		if (localChatStore != null)
		{
			message = localChatStore.sendText(file);
			message.setRoomMessage(true);
		}
		return message;
	}

	/**
	 * A peer equal to MessageUtils.secretIv is refused with null, and so is a peer with no
	 * session.
	 */
	public final ChatMessage getSingleImage(String userList, Bitmap b)
	{
		if (userList.equals(MessageUtils.secretIv))
			return null;
		MessageSender localChatStore = findStore(ChatType.SingleChat, userList);
		ChatMessage message = null;
		if (localChatStore != null)
			message = localChatStore.sendImage(b);
		return message;
	}

	/**
	 * Same refusal rule as getSingleImage, sending the path through sendText.
	 */
	public final ChatMessage getSingleImageByPath(String userList, String file)
	{
		if (userList.equals(MessageUtils.secretIv))
			return null;
		MessageSender localChatStore = findStore(ChatType.SingleChat, userList);
		ChatMessage message = null;
		if (localChatStore != null)
			message = localChatStore.sendText(file);
		return message;
	}

	/**
	 * Duplicates are ignored, so adding a listener twice still delivers each event once.
	 */
	public final void addListener(SessionListener onLogin)
	{
		synchronized (this)
		{
			if ((this.listeners != null) && (!this.listeners.contains(onLogin)))
			{
				this.listeners.add(onLogin);
			}
		}
	}

	/**
	 * The handler is created before the appKey check, so a failed call still binds it to this
	 * thread.
	 */
	public final void init(String appKey, Context context)
	{
		if (this.handler == null)
			this.handler = new Handler();

		// An empty or null key throws before any login or chat state is touched.
		if (TextUtils.isEmpty(appKey))
		{
			throw new NullPointerException("appKey is empty!");
		}

		LoginManager.getInstance().setPassword(appKey);
		LoginManager.getInstance().setContext(context);
		LoginManager.getInstance().registerNetworkReceiver(context);
		ChatManager.getInstance().setContext(context);
		// Gives LoginManager the same list object, so later adds and removes here are seen there.
		LoginManager.getInstance().setListeners((Vector) this.listeners);
		AudioPlayer.getInstance();
		UploadQueue.getInstance().start();
		Logger.setup(context, false);
		addListener(this.chatListener);

		CrashReporter.getInstance(context.getApplicationContext()).register();

		// The download thread is created once; calling init again reuses it.
		synchronized (this)
		{
			if (this.downloadHandler == null)
			{
				// Priority 10 is the argument HandlerThread passes to Process.setThreadPriority.
				HandlerThread localHandlerThread = new HandlerThread("download", 10);
				localHandlerThread.start();
				this.downloadHandler = new AudioStream(this, localHandlerThread.getLooper());
			}
		}
	}

	/**
	 * Works only in login state 3; the list arrives through the onGroupsLoaded listener callback,
	 * not the return value.
	 */
	public final boolean downloadVoice(int total)
	{
		int state = LoginManager.loginState;
		boolean flag = false;
		if (state == 3)
		{
			RoomListCallback localRoomListCallback = new RoomListCallback(this, MessageUtils.secretIv, MessageUtils.secretKey);
			localRoomListCallback.setPageNumber(total);
			localRoomListCallback.startTask(MessageUtils.appCacheDir);

			return true;
		}
		return flag;
	}

	/**
	 * The room is recorded in chatListener before entering, so the clear calls in release and
	 * clearAll also drop it.
	 */
	public final boolean startRoomRequest(long prescribe)
	{
		boolean flag = false;
		if (LoginManager.loginState == 3)
		{
			chatListener.addRoom(Long.valueOf(prescribe));
			RoomChatSession.enterRoom(prescribe);
			flag = true;
		}
		return flag;
	}

	public final boolean sendRoomText(long prescribe, VoiceEffect vce, String content)
	{
		boolean flag = false;
		// Content over 1024 characters is refused; null counts as empty and passes.
		if (StringCodec.nullToEmpty(content).length() <= 1024)
		{
			MessageSender localChatStore = findStore(ChatType.RoomChat, String.valueOf(prescribe));
			if (localChatStore != null)
				flag = localChatStore.startRecordingFor(true, vce.getPitch(),vce.getTempo(), content);
		}
		return flag;
	}

	/**
	 * downloadHandler is only set by init, so calling this before init throws once the login check
	 * passes.
	 */
	public final boolean downloadImage(ChatMessage localEntry, String content, LevelListener paramOnProgress, boolean paramBoolean)
	{
		if ((LoginManager.loginState != 3) || (localEntry == null))
		{
			return false;
		}
		this.downloadHandler.download(localEntry, content, paramOnProgress, paramBoolean);
		return true;
	}

	/**
	 * Always returns false, even when the request was started; the result comes through
	 * onStatusChanged.
	 */
	public final boolean requestSingleVoice(String userId)
	{
		if (LoginManager.loginState == 3)
		{
			AddFriendCallback localRegistration = new AddFriendCallback(this, MessageUtils.secretIv, MessageUtils.secretKey, userId);
			localRegistration.setFriend(0, userId);
			localRegistration.startTask(MessageUtils.appCacheDir);
		}
		return false;
	}

	/**
	 * Starts recording with the effect's pitch and tempo, and is refused for the secretIv peer or
	 * when there is no session.
	 */
	public final boolean sendSingleMessage(String prescribe, VoiceEffect vce)
	{
		if (prescribe.equals(MessageUtils.secretIv))
			return false;

		MessageSender localChatStore = findStore(ChatType.SingleChat, prescribe);

		boolean flag = false;
		if (localChatStore != null)
			flag = localChatStore.startRecording(true, vce.getPitch(), vce.getTempo());

		return flag;
	}

	public final boolean requestRoomList()
	{
		if (LoginManager.loginState != 3)
			return false;

		UserListCallback localUserListCallback = new UserListCallback(this, MessageUtils.secretIv, MessageUtils.secretKey);
		localUserListCallback.resetType(0);
		localUserListCallback.startTask(MessageUtils.appCacheDir);
		return true;
	}

	public final boolean hasRoomChat(long prescribe)
	{
		String sessionKey = String.valueOf(prescribe);
		return findStore(ChatType.RoomChat, sessionKey) != null;
	}

	public final boolean removeListener(SessionListener onLogin)
	{
		synchronized (this)
		{
			if (this.listeners != null)
			{
				return this.listeners.remove(onLogin);
			}
		}
		return false;
	}

	public final boolean requestSingleList(String userId)
	{
		if (LoginManager.loginState != 3)
			return false;

		DelFriendCallback localPassword = new DelFriendCallback(this, MessageUtils.secretIv, MessageUtils.secretKey, userId);
		localPassword.setFriend(0, userId);
		localPassword.startTask(MessageUtils.appCacheDir);
		return true;
	}

	public final boolean requestChatList()
	{
		if (LoginManager.loginState == 3)
		{
			NoticeListCallback localConfirmationCallback = new NoticeListCallback(this, MessageUtils.secretIv, MessageUtils.secretKey);
			localConfirmationCallback.startTask(MessageUtils.appCacheDir);

			return true;
		}
		return false;
	}

	/**
	 * Returns false when no room session exists; otherwise forgets the room and then leaves it.
	 */
	public final boolean deleteRoomChat(long prescribe)
	{
		String sessionKey = String.valueOf(prescribe);
		RoomChatSession localMultiChatStore = (RoomChatSession) findStore(ChatType.RoomChat, sessionKey);

		if (localMultiChatStore == null)
		{
			return false;
		}
		chatListener.removeRoom(Long.valueOf(prescribe));
		localMultiChatStore.leaveRoom();
		return true;
	}

	/**
	 * Plain logout; clearAll also forces logout and clears the chat and connection state.
	 */
	public final void release()
	{
		chatListener.clearRooms();
		LoginManager.getInstance().logout();
	}

	public final void clearAll()
	{
		chatListener.clearRooms();
		LoginManager.getInstance().forceLogout();
		ChatManager.getInstance().clearChats();
		Connection.getInstance().clear();
	}

	// 接收语音消息
	final HttpRequestTask startVoiceDownload(AudioStream paramStartDownloadHandler, VoiceMessage localEntry, String paramString, LevelListener paramOnProgress, boolean paramBoolean)
	{
		// The pending check and add happen under one lock, so the same url never has two downloads
		// running.
		synchronized (paramStartDownloadHandler.pending)
		{
			if ((localEntry == null) || (TextUtils.isEmpty(localEntry.getUrl())))
			{
				// A missing entry or url is reported as failed on the main handler; that task then
				// calls getUrl, so a null entry throws there.
				this.handler.post(new EmptyVoiceTask(this, localEntry, paramStartDownloadHandler));
				return null;
			}
			// A url already in flight returns null, and the earlier download's tasks report the
			// result.
			if (paramStartDownloadHandler.pending.contains(localEntry.getUrl()))
				return null;

			paramStartDownloadHandler.pending.add(localEntry.getUrl());
		}
		GetFileRequest localDownloadRequest = new VoiceDownloadRequest(this, MessageUtils.secretIv, MessageUtils.secretKey, paramString, localEntry, paramStartDownloadHandler, paramOnProgress);
		localDownloadRequest.setFileId(localEntry.getUrl());
		HttpRequestTask temp;
		// When true the request runs right here on the calling thread; when false the task is
		// returned unstarted, and the caller has to run it.
		if (paramBoolean)
		{
			temp = new HttpRequestTask(
					MessageUtils.appCacheDir,localDownloadRequest, 
					localDownloadRequest, 
					1);
			temp.runSync();
		}
		else
		{
			temp = new HttpRequestTask(
					MessageUtils.appCacheDir,localDownloadRequest, 
					localDownloadRequest, 
					1);
		}
		return temp;
	}

	// 接收图片消息
	HttpRequestTask startRoomImageDownload(AudioStream paramStartDownloadHandler, MediaMessage localEntry, String content, LevelListener paramOnProgress)
	{
		// Same dedupe and empty-url rules as voice; startDownload decides how the request runs.
		DownloadRequest localDownloadRequest;
		synchronized (paramStartDownloadHandler.pending)
		{
			if ((localEntry == null) || (TextUtils.isEmpty(localEntry.getUrl())))
			{
				this.handler.post(new EmptyImageTask(this, localEntry, paramStartDownloadHandler));
				return null;
			}
			if (paramStartDownloadHandler.pending.contains(localEntry.getUrl()))
				return null;

			paramStartDownloadHandler.pending.add(localEntry.getUrl());
		}
		localDownloadRequest = new ImageDownloadRequest(this, localEntry.getUrl(), content, MessageUtils.secretIv, MessageUtils.secretKey,localEntry, paramStartDownloadHandler, paramOnProgress);
		return localDownloadRequest.startDownload();
	}
}

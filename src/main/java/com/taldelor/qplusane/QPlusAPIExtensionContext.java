/*
 * Binds the native chat, image and audio managers to the runtime. The constructor builds five
 * event listeners and registers four of them with the manager singletons. getFunctions maps each
 * exported name to an FREFunction handler, and dispose unregisters those listeners and nulls every
 * listener field. Handlers reach the listeners through the getters, either on the context passed
 * to them or through the static field on QPlusAPIExtension. After dispose the getters return null,
 * so a handler that still runs then sees null listeners.
 */
package com.taldelor.qplusane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.almefen.effect.ChatImageManager;
import com.almefen.effect.player.AudioPlayer;
import com.chat.session.ChatManager;
import com.taldelor.qplusane.events.GeneralEventListener;
import com.taldelor.qplusane.events.PlaybackEventListener;
import com.taldelor.qplusane.events.ProgressEventListener;
import com.taldelor.qplusane.events.RoomEventListener;
import com.taldelor.qplusane.events.SingleChatEventListener;
import com.taldelor.qplusane.functions.CancelLoginFunction;
import com.taldelor.qplusane.functions.DownloadResourceFunction;
import com.taldelor.qplusane.functions.EnterRoomFunction;
import com.taldelor.qplusane.functions.InitFunction;
import com.taldelor.qplusane.functions.StopVoiceFunction;
import com.taldelor.qplusane.functions.IsRoomEnteredFunction;
import com.taldelor.qplusane.functions.LeaveRoomFunction;
import com.taldelor.qplusane.functions.LoginFunction;
import com.taldelor.qplusane.functions.LogoutFunction;
import com.taldelor.qplusane.functions.QueryFunction;
import com.taldelor.qplusane.functions.ReleaseFunction;
import com.taldelor.qplusane.functions.ReqAddFriendFunction;
import com.taldelor.qplusane.functions.ReqDeleteFriendFunction;
import com.taldelor.qplusane.functions.ReqFriendListFunction;
import com.taldelor.qplusane.functions.ReqNoticeListFunction;
import com.taldelor.qplusane.functions.ReqRoomListFunction;
import com.taldelor.qplusane.functions.SendPictureToRoomFunction;
import com.taldelor.qplusane.functions.SendPictureToUserFunction;
import com.taldelor.qplusane.functions.SendTextToRoomFunction;
import com.taldelor.qplusane.functions.SendTextToUserFunction;
import com.taldelor.qplusane.functions.SetAutoReloginFunction;
import com.taldelor.qplusane.functions.SetLoginServerAndPortFunction;
import com.taldelor.qplusane.functions.StartPlayVoiceFunction;
import com.taldelor.qplusane.functions.StartVoiceToRoomFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends FREContext, so the runtime calls getFunctions to look up handlers by name and dispose
 * when the context ends.
 */
public class QPlusAPIExtensionContext extends FREContext {
	public static final String TAG = "QPlusAPIExtensionContext";

	/** Native API */
	// 初始化
	public static final String INIT = "init";
	// 登录到平台，参数1为userID
	public static final String LOGIN = "login";
	// 登出平台
	public static final String LOGOUT = "logout";
	// 取消登录
	public static final String CANCEL_LOGIN = "cancelLogin";
	// 请求聊天室列表
	public static final String REQ_ROOM_LIST = "reqRoomList";
	// 进入一个聊天室
	public static final String ENTER_ROOM = "enterRoom";
	// 指定房间号，判断本账号是否处于该房间中
	public static final String IS_IN_ROOM = "isRoomEntered";
	// 离开一个聊天室
	public static final String LEAVE_ROOM = "leaveRoom";
	//发送一段语音到聊天室
	public static final String START_VOICE_TO_ROOM = "startVoiceToRoom";
	//发送文本
	public static final String SEND_TEXT_TO_ROOM = "sendTextToRoom";
	//发送图片到聊天室
	public static final String SEND_PIC_TO_ROOM = "sendPictureToRoom";
	//请求联系人
	public static final String REQ_FRIEND_LIST = "reqFriendList";
	
	//添加好友
	public static final String REQ_ADD_FRIEND = "reqAddFriend";
	//删除好友
	public static final String REQ_DELETE_FRIEND = "reqDeleteFriend";
	//发送一段语音到用户
	public static final String START_VOICE_TO_USER = "startVoiceToUser";
	//发送文本到用户
	public static final String SEND_TEXT_TO_USER = "sendTextToUser";
	//发送图片到用户
	public static final String SEND_PIC_TO_USER = "sendPictureToUser";
	//播放语音
	public static final String START_PLAY_VOICE = "startPlayVoice";
	//停止播放语音
	public static final String STOP_PLAY_VOICE = "stopPlayVoice";
	//下载图片 语音
	public static final String DOWNLOAD_RES = "downloadResource";
	//停止录制语音
	public static final String STOP_VOICE = "stopVoice";
	
	/** Helper functions */
	// 设置自动重连开关
	public static final String SET_AUTO_RELOGIN = "setAutoRelogin";
    //请求通知列表
    public static final String REQ_NOTICE_LIST = "reqNoticeList";

    //修改登录服务器信息
    public static final String SET_LOGIN_SERVER_AND_PORT = "setLoginServerAndPort";

	/**
	 * Raw map from exported name to handler; it stays null until the first getFunctions call
	 * builds it.
	 */
	private Map functions;  
    /**
     * Not registered with any manager here; handlers pass it in per call, for example as the
     * progress callback of a resource download.
     */
    private ProgressEventListener progressListener = new ProgressEventListener();
	private GeneralEventListener generalListener = new GeneralEventListener();
	private PlaybackEventListener playListener;
	private RoomEventListener roomListener;
	private SingleChatEventListener singleChatListener;
	
	/**
	 * Registration order: the general listener on the image manager, the playback listener on the
	 * audio player, then the room and chat listeners on the chat manager.
	 */
	public QPlusAPIExtensionContext()
	{
		super();
		
		// Paired with removeListener in dispose; without that call the listener would stay
		// attached to the singleton after this context is gone.
		ChatImageManager.getInstance().addListener(generalListener);
	
		playListener = new PlaybackEventListener();
		ChatImageManager.getInstance();
		// Set rather than added; dispose detaches it by passing null.
		AudioPlayer.getInstance().setListener(playListener);
		roomListener = new RoomEventListener();
		ChatImageManager.getInstance();
		ChatManager.getInstance();
		// Room and chat listeners are added through static methods of ChatManager and removed the
		// same way in dispose.
		ChatManager.addRoomListener(roomListener);
		singleChatListener = new SingleChatEventListener();
		ChatImageManager.getInstance();
		ChatManager.getInstance();
		ChatManager.addChatListener(singleChatListener);
	}
	
	@Override
    public Map getFunctions() 
	{

    	// Built once and reused, so every call shares the same handler instances, and any state a
    	// handler keeps lasts across calls.
    	if (null == functions)
    	{
	        functions = new HashMap();
	        
	        // These keys are the names the runtime side must pass to reach a handler; a name
	        // missing from this map has no handler.
	        functions.put(INIT,  new InitFunction());
	        functions.put(LOGIN, new LoginFunction());
	        functions.put(LOGOUT, new LogoutFunction());
	        functions.put(CANCEL_LOGIN, new CancelLoginFunction());
	        functions.put(SET_AUTO_RELOGIN, new SetAutoReloginFunction());
	        functions.put(REQ_ROOM_LIST, new ReqRoomListFunction());
	        functions.put(ENTER_ROOM, new EnterRoomFunction());
	        functions.put(IS_IN_ROOM, new IsRoomEnteredFunction());
	        functions.put(LEAVE_ROOM, new LeaveRoomFunction());
	        functions.put(START_VOICE_TO_ROOM, new StartVoiceToRoomFunction());
	        functions.put(SEND_TEXT_TO_ROOM, new SendTextToRoomFunction());
	        functions.put(SEND_PIC_TO_ROOM, new SendPictureToRoomFunction());
	        functions.put(REQ_FRIEND_LIST, new ReqFriendListFunction());
	        functions.put(REQ_ADD_FRIEND, new ReqAddFriendFunction());
	        functions.put(REQ_DELETE_FRIEND, new ReqDeleteFriendFunction());
	        functions.put(START_VOICE_TO_USER, new QueryFunction());
	        functions.put(SEND_TEXT_TO_USER, new SendTextToUserFunction());
	        functions.put(SEND_PIC_TO_USER, new SendPictureToUserFunction());
	        functions.put(DOWNLOAD_RES, new DownloadResourceFunction());
			functions.put(STOP_VOICE, new StopVoiceFunction());
	        functions.put(START_PLAY_VOICE, new StartPlayVoiceFunction());
	        functions.put(STOP_PLAY_VOICE, new ReleaseFunction());
	        functions.put(REQ_NOTICE_LIST, new ReqNoticeListFunction());
	        functions.put(SET_LOGIN_SERVER_AND_PORT, new SetLoginServerAndPortFunction());

	    }
    	
        return functions;
    }

	/**
	 * Undoes the constructor's registrations before nulling the fields, because the remove calls
	 * still need the listener references; the function map is left as built.
	 */
	@Override
	public void dispose(){
		Log.d(TAG, "Context disposed.");
		ChatImageManager.getInstance().removeListener(generalListener);
		ChatImageManager.getInstance();
		ChatManager.getInstance();
		ChatManager.removeRoomListener(roomListener);
		ChatImageManager.getInstance();
		ChatManager.getInstance();
		ChatManager.removeChatListener(singleChatListener);
		ChatImageManager.getInstance();
		// Passing null detaches playback events from this context.
		AudioPlayer.getInstance().setListener(null);
		// After these assignments every getter below returns null.
		generalListener = null;
		roomListener = null;
		singleChatListener = null;
		playListener = null;
		progressListener = null;
		
	}

	public GeneralEventListener getGeneralListener() {
		return generalListener;
	}

	public PlaybackEventListener getPlayListener() {
		return playListener;
	}

	/**
	 * DownloadResourceFunction reads this through QPlusAPIExtension.extContext and hands it to
	 * downloadResource as the progress listener.
	 */
	public ProgressEventListener getProgressListener() {
		return progressListener;
	}

	public RoomEventListener getRoomListener() {
		return roomListener;
	}

	public SingleChatEventListener getSingleChatListener() {
		return singleChatListener;
	}
	
	
}

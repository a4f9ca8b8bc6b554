package com.taldelor.qplusane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.taldelor.qplusane.QPlusAPIExtension;

/**
 * 	下载文件
 * 
 *
 */
public final class DownloadResourceFunction implements FREFunction {

	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		ChatMessage message = null;
		try {
			// Arguments are type, url, path and isAsync, in that order.
			int type = args[0].getAsInt();
			String url = args[1].getAsString();
			// 2: 图片, 3: 语音文件
			switch (type) {
			case 2:
				message = new MediaMessage();
				message.setType(MessageType.BIG_IMAGE);
				((MediaMessage)message).setUrl(url);
				break;
			case 3:
				message = new VoiceMessage();
				message.setType(MessageType.VOICE_FILE);
				((VoiceMessage)message).setUrl(url);
					break;
			// Any other type leaves message null, and it is still passed to downloadResource.
			default:
				break;
			}
			String path = args[2].getAsString();
			boolean isAsync = args[3].getAsBool();
			Log.d("API","QPlusDownloadRes: " + url + " path: " + path + " type: " + type);
			// The result comes from downloadResource. Any exception, including a null extContext,
			// makes the call return null.
			result = FREObject.newObject(ChatImageManager.getInstance().downloadResource(message, path, QPlusAPIExtension.extContext.getProgressListener(), isAsync));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

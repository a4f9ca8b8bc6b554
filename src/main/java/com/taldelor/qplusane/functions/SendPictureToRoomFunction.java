/*
 * Sends the bitmap in the second argument to the room whose integer id is the first, after
 * converting it to an Android Bitmap, and returns the sent message as converted by messageToJson.
 * A second argument that is not bitmap data fails the cast, and that error, like any other, makes
 * the call return null.
 */
package com.taldelor.qplusane.functions;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.taldelor.qplusane.media.MessageUtils;

/**
 * 发送图片到聊天室
 * 
 * 
 */
public final class SendPictureToRoomFunction implements FREFunction {
	/**
	 * 参数格式为 "roomID, 图片"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			int roomId = args[0].getAsInt();
			FREBitmapData bitmapData = (FREBitmapData) args[1];
			Bitmap bitmap = MessageUtils.convertFreBitmap(bitmapData);
			result = FREObject.newObject(
					MessageUtils.messageToJson( ChatImageManager.getInstance().sendRoomImage(
							roomId, bitmap )) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

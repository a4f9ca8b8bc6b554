/*
 * Sends the bitmap in the second argument to the user whose string id is the first, after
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
 * 发送图片到用户
 * 
 * 
 */
public final class SendPictureToUserFunction implements FREFunction {
	/**
	 * 参数格式为 "userID, 图片"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String userId = args[0].getAsString();
			FREBitmapData bitmapData = (FREBitmapData) args[1];
			Bitmap bitmap = MessageUtils.convertFreBitmap(bitmapData);
			result = FREObject.newObject(
					MessageUtils.messageToJson( ChatImageManager.getInstance().sendSingleImage(
							userId, bitmap )) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

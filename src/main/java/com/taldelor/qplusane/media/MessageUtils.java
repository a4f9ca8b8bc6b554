/*
 * Static helpers used by a chat bridge: they turn chat messages and room accounts into JSON
 * strings for the other side, convert and shrink bitmaps, write message image bytes to temp files,
 * check connectivity, and pack or unpack little-endian and DESede-encrypted byte buffers.
 * messageToJson calls saveTempImage for image bytes, so a JSON conversion may create files in the
 * image directory. The byte readers expect a length-prefixed header followed by a two-byte
 * little-endian length. The public static fields are shared mutable state for every caller.
 */
package com.taldelor.qplusane.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chat.sdk.core.model.im.message.Account;
import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.client.sdk.api.util.StorageDirs;
import com.client.sdk.api.util.StringCodec;
import com.adobe.fre.FREBitmapData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
	public static String apiBaseUrl;
	
	public static String userKey;
	public static String userId;
	
	public static int readShortLE(byte b1, byte b2){
		// b1 is the low byte and b2 the high byte, so b1=0x34, b2=0x12 gives 0x1234 (4660);
		// masking with 0xff stops a byte like (byte)0xFF from sign-extending to -1.
		return ((b2 & 0xff) << 8 | b1 & 0xff);
	}
	
	public static Bitmap scaleBitmap(Bitmap b, int maxWidth, int maxHeight){
		Bitmap out;
		if(b==null){
			return null;
		}
		else{
			int w = b.getWidth();
			int h = b.getHeight();
			// A bitmap that already fits is returned as the same instance, not a copy.
			if(w<=maxWidth && h<=maxHeight){
				out = b;
			}
			else{
				double scale;
				// Scales by the longer side first, then shrinks again if the other side still
				// overflows; e.g. 800x400 into 200x50 gives scale 0.25, height 100 > 50, scale
				// becomes 0.125, target 100x50.
				if(w>=h){
					scale = (double)maxWidth/w;
					int scaledHeight = (int)(h*scale);
					if(scaledHeight>maxHeight){
						scale *= (double)maxHeight/scaledHeight;
					}
				}
				else{
					scale = (double)maxHeight/h;
					int scaledWidth = (int)(w*scale);
					if(scaledWidth>maxWidth){
						scale *= (double)maxWidth/scaledWidth;
					}
				}
				int targetW = (int)(w * scale);
				int targetH = (int)(h*scale);
				out = Bitmap.createScaledBitmap(b, targetW, targetH, true);
			}
			return out;
		}
	}
	
	public static Bitmap convertFreBitmap(FREBitmapData freBitmap){
		// Swaps the red and blue channels and keeps green and alpha, converting between the
		// buffer's byte order and Android's ARGB.
		float[] colorMatrixElements = {
		     0, 0, 1, 0, 0,      // red
		     0, 1, 0, 0, 0,   // green
		     1, 0, 0, 0, 0,        // blue
		     0, 0, 0, 1, 0,        // alpha
		};
		
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(colorMatrixElements));
		
		Bitmap b = null;
		Canvas  canvas = null;
		Paint p = null;
		try {
			// acquire must come before getBits, and release after the pixels are copied out of the
			// buffer.
			freBitmap.acquire();
			b = Bitmap.createBitmap(freBitmap.getWidth(), freBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(b);
			p = new Paint();
			p.setColorFilter(colorFilter);
			
			b.copyPixelsFromBuffer(freBitmap.getBits());
			freBitmap.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Draws the bitmap onto its own canvas through the channel-swapping paint, so the filter
		// is applied in place.
		canvas.drawBitmap(b, 0, 0, p);
		
		return b;
	}
	
	public static String messageToJson(ChatMessage chatMessage){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uuid", chatMessage.getId());
			jsonObj.put("date", chatMessage.getDate());
			jsonObj.put("senderID", chatMessage.getSendUserId());
			jsonObj.put("receiverID", chatMessage.getReceiverId());
			jsonObj.put("isRoomMsg", chatMessage.isRoomMessage());
			jsonObj.put("extraInfo", chatMessage.getExtraInfo());
			// Type codes sent out: 0 text, 1 small image, 2 big image, 3 voice; any other type
			// keeps 0 with empty text and an empty media object.
			int tp = 0;
			MessageType type = chatMessage.getType();
			String textContent = "";
			JSONObject mediaObj = new JSONObject();
			switch(type){
			case TEXT:
				textContent = StringCodec.decode(chatMessage.getContent());
				tp = 0;
				break;
			case BIG_IMAGE:
				tp = 2;
				MediaMessage mediaMsg = (MediaMessage)chatMessage;
				mediaObj.put("resPath", mediaMsg.getFile()!=null?mediaMsg.getFile().getAbsolutePath():"");
				mediaObj.put("resURL", mediaMsg.getUrl());
				// The thumbnail bytes are written to a temp file named by message id; if there are
				// no bytes saveTempImage returns null and put with a null value leaves thumbPath
				// out.
				mediaObj.put("thumbPath", saveTempImage(chatMessage.getId(), mediaMsg.getData()));
				break;
			case SMALL_IMAGE:
				tp = 1;
				// For small images the content bytes themselves are the image, so the temp file
				// path becomes resPath.
				mediaObj.put("resPath", saveTempImage(chatMessage.getId(),chatMessage.getContent()));
				mediaObj.put("resURL", "");
				mediaObj.put("thumbPath", "");
				break;
			case VOICE:
			case VOICE_FILE:
				VoiceMessage vm = (VoiceMessage)chatMessage;
				mediaObj.put("resPath", vm.getFile()!=null?vm.getFile().getAbsolutePath():"");
				mediaObj.put("resID", vm.getUrl());
				mediaObj.put("duration", vm.getDuration());
				tp = 3;
				
				break;
			default:
				break;
				
			}
			
			jsonObj.put("type", tp);
			jsonObj.put("text", textContent);
			jsonObj.put("mediaObject", mediaObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
	
	public static String roomToJson(Account account){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("roomID", account.getId());
			jsonObj.put("roomName", account.getName());
			// roomInfo carries the account token.
			jsonObj.put("roomInfo", account.getToken());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObj.toString();
		
		
	}
	
	public static String saveTempImage(String uuid, byte[] data){
		if(data == null || data.length==0){
			return null;
		}
		
		String dir = StorageDirs.getImageDir().getAbsolutePath();
		// The file name depends only on the uuid, so a second call for the same message reuses the
		// existing file without rewriting it.
		File file = new File(dir+"/"+uuid+".jpg.temp");
		if(file.exists()){
			return file.getAbsolutePath();
		}
		else{
			try{
			file.createNewFile();
			}
			catch(IOException e){
				e.printStackTrace();
				return null;
			}
			FileOutputStream os = null;
			try {
			os = new FileOutputStream(file);
			os.write(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The half-written file is deleted so a later call will not find it and return a
				// partial image.
				file.delete();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				return null;
			} finally{
				if(os != null){
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return file.getAbsolutePath();
		}
	}
	
	public static String readPrefixedString(byte[] data){
		// The length is a signed byte, so only 0 to 127 work; e.g. {3,'a','b','c'} decodes the
		// three bytes after the prefix.
		byte length = data[0];
		byte[] chars = new byte[length];
		System.arraycopy(data, 1, chars, 0, length);
		return StringCodec.decode(chars);
	}
	
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager mgr = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(mgr==null){
			return false;
		}
		else{
			NetworkInfo[] infos = mgr.getAllNetworkInfo();
			if(infos!=null){
				for(int i=0;i<infos.length;i++){
					// True as soon as any reported network is connected; no manager or no networks
					// gives false.
					if(infos[i].isConnected()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static byte[] shortToBytes(int val){
		byte[] vbs = new byte[2];
		// Inverse of readShortLE: only the low 16 bits survive, e.g. 0x1234 becomes {0x34, 0x12}.
		vbs[0] = (byte)val;
		vbs[1] = (byte)(val >> 8);
		return vbs;
	}
	
	public static byte[] decryptDesEde(byte[] key, byte[] encrypted)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] result = null;
		try {
			SecretKeySpec sksSpec = new SecretKeySpec(key, "DESede");
			// Plain "DESede" leaves mode and padding to the provider's default, which must match
			// the encrypting side.
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, sksSpec);
			result = cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is printed, then the same exception goes to the caller.
			throw e;
		}
		return result;
	}
	
	public static byte[] encryptDesEde(byte[] key, byte[] data, int offset, int tail){
		try {
			byte[] newKey = null;
			// Keys longer than 24 bytes are cut to their first 24.
			if(key.length>24){
				newKey = new byte[24];
				
				System.arraycopy(key, 0, newKey, 0, 24);
			}
			SecretKeySpec sksSpec = newKey==null?new SecretKeySpec(key, "DESede")
					:new SecretKeySpec(newKey, "DESede");
					Cipher cipher = Cipher.getInstance("DESede");
					cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
					
					// Encrypts only the middle of data: with length 100, offset 5 and tail 3,
					// bytes 5 to 96 (92 bytes) are encrypted.
					return cipher.doFinal(data, offset, data.length-offset-tail);
		} catch (Exception e) {
			// The failure is wrapped in a checked Exception whose message starts "encrypt failed."
			// and thrown without being declared.
			throw MessageUtils.<RuntimeException>sneakyThrow(new Exception("encrypt failed."+e.getMessage()));
		}
		
	}
	
	public static long currentTimeSeconds(){
		long base = Calendar.getInstance(new SimpleTimeZone(0, "GMT")).getTimeInMillis();
		// Epoch milliseconds do not depend on the time zone; integer division drops the fraction
		// of a second.
		return base/1000;
	}
	
	public static JSONObject buildMediaInfo(ChatMessage message){
		MessageType type = message.getType();
		String url = "";
		String path = "";
		// Types other than big image and voice give resType -1 with empty URL and path.
		int resType = -1;
		switch(type){
		
		case BIG_IMAGE:
			MediaMessage mm = (MediaMessage)message;
			url = mm.getUrl();
			path = mm.getFile() != null ? mm.getFile().getAbsolutePath() : "";
			resType = 2;
			break;
		case VOICE:
		case VOICE_FILE:
			VoiceMessage vm = (VoiceMessage)message;
			url = vm.getUrl();
			path = vm.getFile() != null ? vm.getFile().getAbsolutePath() : "";
			resType = 3;
			break;
		default:
				
		}
		JSONObject result = new JSONObject();
		try {
			result.put("resType", resType);
			result.put("resURL", url);
			result.put("resPath", path);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	// Skips a length-prefixed header, then reads a little-endian payload length and the payload
	public static byte[] extractPayload(byte[] data){
		// E.g. data[0]=2 skips bytes 1 and 2, reads the length from bytes 3 and 4, and copies the
		// payload from byte 5.
		int start = 0;
		byte firstLength = data[start];
		start += firstLength+1;
		int length = MessageUtils.readShortLE(data[start], data[start+1]);
		start+=2;
		
		byte[] payload = new byte[length];
		System.arraycopy(data, start, payload, 0, length);
		return payload;
	}
	
	public static int readBodyLength(byte[] data){
		// Little-endian 16-bit value from bytes 1 and 2.
		return (data[1] & 0xff)+((data[2] & 0xff) << 8);
	}
	
	public static int readCommandCode(byte[] data){
		// Little-endian 16-bit value from bytes 3 and 4.
		return (data[3] & 0xff)| (data[4] & 0xff) << 8;
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original Throwable propagates as is; the
		// RuntimeException return type only lets callers write throw, and the method never returns
		// normally.
		throw (T) thrown;
	}

}

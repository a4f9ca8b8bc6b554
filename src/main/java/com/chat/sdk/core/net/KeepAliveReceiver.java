/*
 * Sends a client-online notice packet every 90 seconds while started. start registers one receiver
 * for a package-specific action and sets a repeating wake-up alarm that broadcasts that action.
 * Each broadcast builds the packet, encodes it with the connection key and writes it straight to
 * the socket instead of the send queue. stop unregisters the receiver and cancels the alarm with a
 * matching intent.
 */
package com.chat.sdk.core.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.app.client.net.packet.Command;
import com.client.sdk.api.net.packet.EmptyPacket;

public final class KeepAliveReceiver extends BroadcastReceiver {

	private static KeepAliveReceiver instance;
	private static boolean registered = false;
	private static String action = "com.mmi.api.action_keep_alive";
	
	public static synchronized void start(Context context) {
		
		// The registered flag makes repeated start calls do nothing until stop runs.
		if (!registered) {
			if (instance == null) {
				instance = new KeepAliveReceiver();
			}
			registered = true;
			// 获取AlarmManager系统服务
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The package name is appended to the static action; stop builds its intent from that
			// same value so the cancel matches the alarm.
			action = action +"."+ context.getPackageName();
			IntentFilter intentFilter = new IntentFilter(action);
			context.registerReceiver(instance, intentFilter);
			Intent intent = new Intent();
			intent.setAction(action);
			// 获取PendingIntent
			PendingIntent operation = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			// 设置定时器
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					90 * 1000L, operation);
		}
	}

	public static synchronized void stop(Context context) {
		if (registered) {
			registered = false;
			if (instance != null) {
				context.unregisterReceiver(instance);
				instance = null;
			}
			// 获取AlarmManager系统服务
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction(action);
			// PendingIntent matching uses the action and request code 0, so this intent finds the
			// alarm set in start.
			PendingIntent operation = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			// 取消定时器
			alarmManager.cancel(operation);
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (action.equals(intent.getAction())) {
			try {
				EmptyPacket pkg = (EmptyPacket) Command.C2U_NOTIFY_CLIENT_ONLINE
						.create();
				
				pkg.finish();
				byte[] pkg_data = pkg.process(Connection.getKey());
				// With no session this write does nothing and returns false.
				Connection.getInstance().write(pkg_data, 0,
						pkg_data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}

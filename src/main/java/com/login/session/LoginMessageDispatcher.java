/*
 * Delivers LoginManager's outcome messages to every registered SessionListener on the handler's
 * thread. Each message copies the listener list to an array, then maps 1024 to onLoginSuccess with
 * obj as the relogin flag, 1025 to onLoginCanceled, 1026 to onSessionClosed, 1028 to onNewNotice
 * and 1030 to onSessionError; unknown codes or a missing list do nothing.
 */
package com.login.session;

import android.os.Handler;
import android.os.Message;

final class LoginMessageDispatcher extends Handler {
	private LoginManager manager;

	LoginMessageDispatcher(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void dispatchMessage(Message message) {
		if (manager.listeners != null) {
			// Iterating a copy lets listeners register or unregister during callbacks without
			// disturbing this loop.
			Object listeners[] = manager.listeners.toArray();
			switch (message.what) {
			case 1024: {
				int count = listeners.length;
				for (int index = 0; index < count; index++) {
					boolean relogin = ((Boolean) message.obj).booleanValue();
					((SessionListener) listeners[index]).onLoginSuccess(relogin);
				}
				break;
			}
			case 1025: {
				int count = listeners.length;
				for (int index = 0; index < count; index++) {
					((SessionListener) (listeners[index])).onLoginCanceled();
				}
				break;
			}
			case 1026: {
				int count = listeners.length;
				for (int index = 0; index < count; index++) {
					((SessionListener) (listeners[index]))
							.onSessionClosed((SessionError) message.obj);
				}
				break;
			}
			case 1028: {
				int count = listeners.length;
				for (int index = 0; index < count; index++) {
					((SessionListener) (listeners[index])).onNewNotice();
				}
				break;
			}
			case 1030: {
				int count = listeners.length;
				for (int index = 0; index < count; index++) {
					((SessionListener) (listeners[index]))
							.onSessionError((SessionError) message.obj);
				}
				break;
			}
			}
		}
	}
}

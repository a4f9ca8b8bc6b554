/*
 * Runs one login attempt in the background, giving performLogin a fresh ConnectionState that
 * records this thread so disconnect can interrupt it.
 */
package com.login.session;

final class LoginThread extends Thread {

	private LoginManager loginManager;

	private String account;

	private boolean reconnect;

	public LoginThread(LoginManager loginManager, String account,
			boolean reconnect) {

		this.loginManager = loginManager;
		this.account = account;
		this.reconnect = reconnect;

	}

	@Override
	public void run() {

		LoginManager.performLogin(loginManager, new ConnectionState(this),
				account, loginManager.password, reconnect);
	}

}

/*
 * Plain holder for a user's numeric id, name and token, set and read through accessors with no
 * checks.
 */
package com.chat.sdk.core.model.im.message;

public final class Account {
	/** 用户ID */
	private long id;
	/** 用户名 */
	private String name;
	/** 用户的Token */
	private String token;

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getToken() {
		return token;
	}

}

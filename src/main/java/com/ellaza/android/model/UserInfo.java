/*
 * Holds a user's account fields and login state. ActivityInterface passes it to login and register
 * and returns it from getUserInfo.
 */
package com.ellaza.android.model;

public class UserInfo {
	// userId
	private String userId;
	// 昵称
	private String nickName;
	// 密码
	private String pwd;
	// 手机号码
	private String phone;
	// qq号
	private String qqNumber;
	// 是否登录
	private boolean logined;

	/**
	 * userId and the other string fields are null until their setters run.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * False on a new instance and changed only through setLogined.
	 */
	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQqNumber() {
		return qqNumber;
	}

	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
	}

	/**
	 * Copies the nickname, user id, phone and QQ number only. The password and login state are
	 * left as they were, so copying a logged-in user does not mark this one logged in. info must
	 * not be null.
	 */
	public void copy(UserInfo info) {
		this.nickName = info.getNickName();
		this.userId = info.getUserId();
		this.phone = info.getPhone();
		this.qqNumber = info.getQqNumber();
	}

}

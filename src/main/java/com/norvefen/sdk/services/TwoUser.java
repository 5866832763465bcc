/*
 * Plain field holder for the logged-in user, with no behaviour of its own.
 */
package com.norvefen.sdk.services;

/**
 * 登录用户信息
 */
public class TwoUser {
	public String uid;
	public String sign;
	public String name;
	public String email;
	public String timestamp;
	public String face;
	public String nickName;
}

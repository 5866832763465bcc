package com.norvefen.sdk.services;

import android.content.Context;

import com.norvefen.sdk.http.AsyncHttpResponseHandler;

/** PLACEHOLDER (issue 4) */
public class TwoGuestSignInService {
	public static boolean GUESTISLOGIN = false;
	public TwoGuestSignInService() { }
	public TwoGuestSignInService(Context context) { }
	public void SignIn() { }
	public void postSignIn(String id, AsyncHttpResponseHandler handler) { }
}

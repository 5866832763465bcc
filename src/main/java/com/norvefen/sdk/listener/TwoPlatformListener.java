package com.norvefen.sdk.listener;

import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.services.TwoUser;

/**
 * The callback interface for platform；该接口用于接受各种支口结果的回调
 * 
 */

public abstract class TwoPlatformListener {
	
	public void loginback() {
	}

	/**
	 * <p>
	 * the Login interface process results
	 * </p>
	 * 
	 * @param code
	 *            login result code
	 * @param userLogin
	 *            User Information
	 */
	public void loginResult(int code, TwoUser userLogin) {
	}

	/**
	 * <p>
	 * Logout interface process results
	 * </p>
	 */
	public void logout() {
	}

	/**
	 * <p>
	 * Leave the platform interface,just leave the platform,you can back if you need
	 * <p>
	 * 
	 */
	public void leavePlatform() {
	}

	/**
	 * <p>
	 * Payment interface process results
	 * </p>
	 * 
	 * @param resultCode
	 *            payment result code
	 * 
	 * @param resultJsonString
	 *            payment result data
	 */
	public void paymentResult(int resultCode, String resultJsonString) {
	}

	/**
	 * <p>
	 * Google支付通道的购买回调
	 * </p>
	 */
	public void googlepaymentResult(int flag, String data, Purchase purchase) {
	}

}

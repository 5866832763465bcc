/*
 * Creates a customer account. register checks the input, twotwo_postRegister builds a SOAP
 * customerCustomerCreate envelope, and twotwo_post_register posts it as UTF-8 XML to the same
 * SOAPLOGINURL that login uses. The reply string goes to the callback's twotwo_reg_result together
 * with the credentials, and network failures go to dealRequestError. postRegister is a separate
 * path: it posts form parameters to TwoGameApi.iQiyiRegister and passes the parsed JSON reply to
 * dealRegisterResult.
 */
package com.norvefen.sdk.services;

import android.text.TextUtils;
import android.util.Log;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService {

	/**
	 * Set per instance, unlike LoginService's static callback. If it is null, every handler skips
	 * it.
	 */
	private TwoHttpResultCallBack callBack;

	public RegisterService(TwoHttpResultCallBack callBack) {
		this.callBack = callBack;
	}

	// escapes a value for use as XML text
	private static String escapeXml(String value) {
		// Uses the same escaping as LoginService: <, >, &, ' and " become entities so the XML
		// stays well-formed, and null stays null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/***
	 * 注册
	 * 
	 * @param username
	 * @param password
	 */
	public void register(final String username, final String password) {
		// Null or empty input returns silently with no callback, whereas LoginService.login
		// reports an error in that case.
		if (username != null && !"".equals(username) && password != null
				&& !"".equals(password)) {
			twotwo_postRegister(username, password);
		}
	}

	// 注册请求
	private void twotwo_postRegister(final String username, final String password) {
		// fails if no session id is set
		TwoPlatform.two_sessionid.length();

		// Only the email field carries the username. firstname and lastname are sent empty, and
		// the website, store and group ids are fixed at 1.
		String xs = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\">";
		xs += "<soapenv:Header/>";
		xs += "<soapenv:Body>";
		xs += "<urn:customerCustomerCreate soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
		xs += "<sessionId xsi:type=\"xsd:string\">"
				+ TwoPlatform.two_sessionid + "</sessionId>";
		xs += "<customerData xsi:type=\"urn:customerCustomerEntityToCreate\">";
		xs += "<email xsi:type=\"xsd:string\">" + escapeXml(username) + "</email>";
		xs += "<firstname xsi:type=\"xsd:string\"></firstname>";
		xs += "<lastname xsi:type=\"xsd:string\"></lastname>";
		xs += "<password xsi:type=\"xsd:string\">" + escapeXml(password) + "</password>";
		xs += "<website_id xsi:type=\"xsd:int\">1</website_id>";
		xs += "<store_id xsi:type=\"xsd:int\">1</store_id>";
		xs += "<group_id xsi:type=\"xsd:int\">1</group_id>";
		xs += "</customerData>";
		xs += "</urn:customerCustomerCreate>";
		xs += "</soapenv:Body>";
		xs += "</soapenv:Envelope>";

		twotwo_post_register(xs, username, password);
	}

	private void twotwo_post_register(String xs, final String username, final String password) {
		// 开始调用注册--参数：用户名、邮箱、密码--XML
		AsyncHttpClient client = new AsyncHttpClient();
		String registerUrl = TwoGameApi.SOAPLOGINURL;
		HttpEntity entity = null;
		try {
			// A failure here is only printed, and post then receives a null entity.
			entity = new StringEntity(xs, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String contentType = "text/xml;charset=UTF-8";
		client.post(null, registerUrl, entity, contentType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// The reply is not parsed here. twotwo_reg_result receives it together
						// with the username and password that were sent.
						if (callBack != null) {
							callBack.twotwo_reg_result(username, password, result);
						}

					}

					@Override
					public void onFailure(Throwable t) {
						if (TwoConfigManager.isDebug) {
							Log.i("REGISTER", "注册失败");
						}
						if (callBack != null) {
							callBack.dealRequestError("注册失败");
						}
					}
				});
	}

	/**
	 * 注册请求
	 * 
	 * @param username
	 * @param password
	 */
	private void postRegister(final String username, final String password) {
		// Sends a form-encoded request with account, passwd and agenttype instead of SOAP XML.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("account", username);
		params.put("passwd", password);
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		client.post(TwoGameApi.iQiyiRegister, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (TwoConfigManager.isDebug) {
							Log.i("REGISTER", "注册结果：" + result);
						}
						try {
							// A reply that is not valid JSON throws JSONException, and it is
							// reported as a request exception instead of a result.
							JSONObject json = new JSONObject(result);
							if (callBack != null) {
								callBack.dealRegisterResult(json);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (callBack != null) {
								callBack.dealRequestError("注册请求异常");
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (TwoConfigManager.isDebug) {
							Log.i("REGISTER", "注册失败");
						}
						if (callBack != null) {
							callBack.dealRequestError("注册失败");
						}
					}
				});
	}

}

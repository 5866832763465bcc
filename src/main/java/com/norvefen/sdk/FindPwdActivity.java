/*
 * Sends the entered email to findPwdUrl and shows the server's message, closing the page only when
 * state is "1".
 */
package com.norvefen.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：提交邮箱，服务端返回 {"state":"1","message":提示} 或 {"state":"0","message":原因}
 */
public class FindPwdActivity extends TowBaseActivity implements View.OnClickListener {

	private EditText emailText;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_findpwd"));
		emailText = (EditText) findViewById(TwoResourcesUtil.getViewID(this, "findpwd_email"));
		submitBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "findpwd_submit"));
		submitBtn.setOnClickListener(this);
	}

	/**
	 * Only submitBtn has this listener, so no view-id check is made.
	 */
	@Override
	public void onClick(View v) {
		String email = emailText.getEditableText().toString();
		if (email.length() == 0) {
			GeneraryUsing.showToast(FindPwdActivity.this, "亲，还没有填写邮箱哦");
			return;
		}
		// The progress dialog is hidden in both the success and failure callbacks.
		showDialog("正在提交");
		RequestParams params = new RequestParams();
		params.put("email", email);
		new AsyncHttpClient().post(TwoGameApi.findPwdUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				hiddenDialog();
				FWOLog.i("--TWOSDK--FindPwdActivity.onClick", "findPwd response: " + response);
				try {
					GeneraryUsing.showToast(FindPwdActivity.this, response.getString("message"));
					// The message is toasted before state is checked, so it is shown on failure as
					// well as success; a missing key throws and shows the parse-error toast.
					if ("1".equals(response.getString("state"))) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GeneraryUsing.showToast(FindPwdActivity.this, "数据解析异常");
				}
			}

			// Network or HTTP errors keep the page open so the player can try again.
			@Override
			public void onFailure(Throwable error) {
				hiddenDialog();
				FWOLog.w("--TWOSDK--FindPwdActivity.onClick", "findPwd onFailure: " + error);
				GeneraryUsing.showToast(FindPwdActivity.this, "提交失败");
			}
		});
	}
}

/*
 * Asks for a name and a password in the card pop-up layout. confirm stores both in the static
 * fields and also sends them as "name" and "pass" extras with result code 201; cancel and back
 * finish without a result. The activity finishes whenever it stops, so it never stays in the back
 * stack.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class PopumycardActivity extends Activity {
	private EditText textname;
	private EditText textpass;
	public static String name;
	protected static String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_popu_mycard"));
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textname = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"popu_mycardetname"));
		textpass = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"popu_mycardetpass"));

	}

	public void cancel(View view) {
		finish();
	}

	public void confirm(View view) {
		name = textname.getText().toString();
		pass = textpass.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, PopumycardActivity.class);
		// The extras carry the same values written to the statics just above.
		intent.putExtra("name", name);
		intent.putExtra("pass", pass);
		this.setResult(201, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}

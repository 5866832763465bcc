/*
 * Asks for a name and a password in the card pop-up layout. confirm copies both into the static
 * fields and returns result code 201 with no extras, so the caller has to read the statics; cancel
 * and back finish without setting a result. The activity also finishes whenever it stops, and it
 * inflates R.menu.popu as its options menu.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class PopugashActivity extends Activity {
	private EditText textname;
	private EditText textpass;
	public static String name;
	protected static String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_popu_mycard"));
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		textname = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"popu_mycardetname"));
		textpass = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"popu_mycardetpass"));

	}

	public void cancel(View view) {
		finish();
	}

	public void confirm(View view) {
		// The statics keep the last confirmed values after this activity is gone, until the next
		// confirm overwrites them.
		name = textname.getText().toString();
		pass = textpass.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, PopugashActivity.class);
		this.setResult(201, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.popu, menu);
		return true;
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

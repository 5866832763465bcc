/*
 * Shows a pop-up list of currency labels chosen by the "Recharge" int extra and returns the picked
 * currency to the caller. A value of 1 lists three labels and 2 lists two; any other value,
 * including the default 0, binds no adapter. A tap puts the mode in "in" and the label's first
 * three characters in "price", sets result code 202 and finishes. The window spans the full width
 * with its height wrapped to content, and it closes on back or on stop.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PopuActivity extends Activity {

	private List<String> list;
	private LinearLayout layout;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_popu"));

		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		listview = (ListView) findViewById(TwoResourcesUtil.getViewID(this,
				"popu_listview"));
		layout = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(this,
				"popu_buttonlayout"));

		int recharge = this.getIntent().getIntExtra("Recharge", 0);
		Log.i("PopuActivity--", recharge+"");
		switch(recharge)
		{ 
		case 1:
			list = new ArrayList<String>();
			list.add("MYR(林吉特)");
			list.add("SGD(新币)");
			list.add("THB(泰国铢)");
			listview(list,1);
			break;
		case 2:
			list = new ArrayList<String>();
			list.add("MYR(林吉特)");
			list.add("SGD(新币)");
			listview(list,2);
			break;
		}
	}

	/**
	 * Adds one button per label with ids 0 to n-1, all sharing the onclick listener below.
	 */
	public void add(List<String> list){
		for (int i = 0; i < list.size(); i++) {
			Button button = new Button(this);
			button.setText(list.get(i));
			button.setId(i);
			button.setOnClickListener(onclick);
			button.setHeight(20);
			button.setPadding(2, 10, 2, 5);
			layout.addView(button);
		}
	}
	
	/**
	 * Binds the labels with the platform select-dialog row layout; the value in sets both the "in"
	 * extra and the branch that cuts the price.
	 */
	public void listview(final List<String> list,final int in){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,list);
		if (list.size()>5) {
			View item = adapter.getView(0, null, listview);
			ViewGroup.LayoutParams params = item.getLayoutParams();
			params.height = 1;
			item.setLayoutParams(params);
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The loop finds the entry equal to the tapped label. With distinct labels that is
				// only the tapped row.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(position).equals(list.get(i))) {
						Intent intent = new Intent();
						intent.setClass(PopuActivity.this,
								PopumycardActivity.class);
						String price = null; 
						switch (in) {
						case 1:	 
							intent.putExtra("in", 1);
							// Example: "SGD(新币)" gives "SGD".
							price = list.get(i).substring(0,3);
							break;
						case 2:
							intent.putExtra("in", 2);
							price = list.get(i).substring(0,3);
							break;
						default:
							break;
						}
						// price stays null only for a mode other than 1 or 2, and onCreate passes
						// only those two.
						intent.putExtra("price", price);
						PopuActivity.this.setResult(202,intent);
						PopuActivity.this.finish();
					}
				}
			}
		});
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}
	};
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means leaving this screen closes it, so it does not reappear when the
		// user returns.
		finish();
	}
}

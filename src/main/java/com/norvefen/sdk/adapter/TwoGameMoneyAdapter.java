package com.norvefen.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** PLACEHOLDER (issue 8) */
public class TwoGameMoneyAdapter extends BaseAdapter {
	public TwoGameMoneyAdapter(Context context) { }
	public void setDataSource(List<String> list) { }
	public List<String> getDataSource() { return null; }
	public void setSelectItem(int index) { }
	public int getCount() { return 0; }
	public String getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}

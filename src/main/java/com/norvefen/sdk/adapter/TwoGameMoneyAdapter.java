/*
 * Supplies the cells of the top-up amount grid: one TextView per string in the list, with the
 * selected position drawn orange on white text and the rest grey on black. Setting the list or the
 * selection does not redraw, so the caller notifies the adapter afterwards.
 */
package com.norvefen.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 充值金额表格的数据：每个金额一格，选中的一格以颜色区分
 */
public class TwoGameMoneyAdapter extends BaseAdapter {
	private Context context;
	private List<String> dataSource;
	/** 选中的位置，-1 为不选中 */
	private int selectItem = -1;

	public TwoGameMoneyAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(List<String> list) {
		this.dataSource = list;
	}

	public List<String> getDataSource() {
		return dataSource;
	}

	public void setSelectItem(int index) {
		this.selectItem = index;
	}

	/**
	 * A null list counts as empty, so the list never asks getItem for a position.
	 */
	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public String getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled cells keep their styling and only text and colours are reset; both colour branches
	 * run so a reused cell never keeps an old highlight.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 24, 0, 24);
			cell.setTextSize(16);
		}
		cell.setText(getItem(position));
		// With selectItem at -1 no position matches, so every cell is grey.
		if (position == selectItem) {
			cell.setBackgroundColor(Color.parseColor("#FF9800"));
			cell.setTextColor(Color.WHITE);
		} else {
			cell.setBackgroundColor(Color.parseColor("#E0E0E0"));
			cell.setTextColor(Color.BLACK);
		}
		return cell;
	}
}

/*
 * Grid measured to the full height of all its rows.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 充值金额表格。放在可滚动的页面里，所以量出全部行的高度，不自行滚动。
 */
public class TwoGameGridView extends GridView {
	public TwoGameGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size within the bits a MeasureSpec leaves beside its two
		// mode bits, and AT_MOST lets the grid report its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

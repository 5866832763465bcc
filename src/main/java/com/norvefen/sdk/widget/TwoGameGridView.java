package com.norvefen.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** PLACEHOLDER (issue 8) */
public class TwoGameGridView extends GridView {
	public TwoGameGridView(Context context, AttributeSet attrs) { super(context, attrs); }
}

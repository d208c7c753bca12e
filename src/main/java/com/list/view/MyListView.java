package com.list.view;

import android.content.Context;
import android.widget.ListView;

/**
 * A list whose adapter also handles the clicks on its rows.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public void setAdapter(MyListAdapter adapter) {
		super.setAdapter(adapter);
		setOnItemClickListener(adapter);
	}
}

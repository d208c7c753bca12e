package com.list.view;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Hands a child click to the adapter as the index into its id array and keeps the adapter's
 * group states in step with the view.
 */
public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context) {
		super(context);
	}

	public void setAdapter(final MyExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				adapter.onItemClick(parent, v, adapter.getCurrPosition(groupPosition, childPosition), id);
				return true;
			}
		});
		setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				adapter.GroupExpand(groupPosition);
			}
		});
		setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				adapter.GroupCollapse(groupPosition);
			}
		});
	}
}

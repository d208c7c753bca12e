/*
 * Shows a list of related entries for an entry index, or the LexDic.MkFirst list when the index is
 * -1. A tapped row's entry goes back through searchCallback with false as the second argument.
 * When the array is null or empty, the inflated search layout is returned instead of the list.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.list.view.MyExpandableListAdapter;
import com.list.view.MyExpandableListView;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

public class RelsFragment extends Fragment {

	private TaskCallback mListener;
	private long idx;
	private Context ctx;
	
	public void setListener(TaskCallback taskCallback) {
		this.mListener = taskCallback;
	}
	
	
	public RelsFragment(){
		
	}
	public RelsFragment(long idx, Context c){
		this.idx = idx;
		this.ctx = c;
		// The context has to implement TaskCallback, or this cast throws ClassCastException.
		mListener = (TaskCallback) ctx;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		if(ctx != null){
			final long[] ls;
			if(idx == -1){
				ls = LexDic.MkFirst();
			} else {
				ls = Dict.makeRels(idx);
			}
			final MyExpandableListView lv = new MyExpandableListView(ctx);
			if(ls != null && ls.length > 0){		
				lv.setAdapter(new MyExpandableListAdapter(ctx,ls) {
					@Override
					public void onRowItemClick(AdapterView<?> parent, View view, int row) {		
						super.onRowItemClick(parent, view, row);
						// The row is used as an index into ls, the same array the adapter was
						// built from.
						mListener.searchCallback(ls[row],false);
					}
				});
				return lv;
			}
		
		
		}
		return rootView;
	}
	
	
}

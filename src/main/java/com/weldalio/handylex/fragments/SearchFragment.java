/*
 * Shows search results for a word. When built with a word and a context, it looks up matching
 * entry ids and, if there are any, returns an expandable list of them in place of the fragment's
 * layout. A row click sends the chosen id and Dict.markFtx of it to the TaskCallback.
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
import com.list.view.MyExpandableListAdapter;
import com.list.view.MyExpandableListView;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

public class SearchFragment extends Fragment {
	private String word;	
	private Context ctx; 	
	private TaskCallback mListener;		
	public SearchFragment() {
	}
	public void setListener(TaskCallback listener) {
		mListener =listener;
	}

	public SearchFragment(String word,Context ctx) {
		this.word=word;
		this.ctx=ctx;		
		// The context must implement TaskCallback, or this cast throws.
		mListener=(TaskCallback)ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container,false);
		// With the no-argument constructor ctx stays null, so only the plain layout is shown.
		if (ctx!=null){
			final long[] items = Dict.entrFind(word,255);		
			MyExpandableListView lv=new MyExpandableListView(ctx);
			if (items!=null && items.length>0){
				lv.setAdapter(new MyExpandableListAdapter(ctx,items) {		
					@Override
					public void onRowItemClick(AdapterView<?> parent, View view, int position) {				
						super.onRowItemClick(parent, view, position);
						// The clicked list position is used directly as an index into items.
						mListener.searchCallback(items[position],Dict.markFtx(items, items[position]));							
					}
				});					
				return lv;				
			}
		}			
		return rootView;
	}
}

package com.weldalio.handylex.fragments;

import android.content.Context;

import com.weldalio.Dict;

/**
 * The full-text samples of an entry; a sample's link opens its entry in full-text mode.
 */
public class FtxFragment extends HtmlFragment {

	public FtxFragment() {
	}

	public FtxFragment(long id, Context c) {
		super(id, c);
		setTaskListener(true);
	}

	@Override
	protected String getHtml() {
		return Dict.showFtx(id);
	}
}

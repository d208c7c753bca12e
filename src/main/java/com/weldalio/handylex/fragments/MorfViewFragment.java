package com.weldalio.handylex.fragments;

import android.content.Context;

/**
 * The body of one morphology form, as MorfFragment handed it to morfCallback.
 */
public class MorfViewFragment extends HtmlFragment {

	private String body;

	public MorfViewFragment() {
	}

	public MorfViewFragment(String body, Context c) {
		super(0, c);
		this.body = body;
		setTaskListener(false);
	}

	@Override
	protected String getHtml() {
		return body;
	}
}

package com.weldalio.handylex.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.SoundPlayer;
import com.weldalio.Utils;
import com.listeners.OnWebviewListener;
import com.listeners.TaskCallback;

/**
 * One page of the entry pager: the entry's HTML in a web view, in the current theme. Its links
 * go to the listener: goto (an entry id in hex), find (a word) and sound (a sound id).
 */
public class HtmlFragment extends Fragment {

	protected long id;
	protected Context ctx;
	private boolean ftx;
	private long soundIdx = 0;
	private OnWebviewListener mOnWebviewListener;

	public HtmlFragment() {
	}

	public HtmlFragment(long id, Context c) {
		this.id = id;
		this.ctx = c;
		// The full-text mode the entry was opened in; the pager clears it on the first swipe.
		this.ftx = Dict.isFTX();
	}

	public void setOnWebviewListener(OnWebviewListener onWebviewListener) {
		this.mOnWebviewListener = onWebviewListener;
	}

	public long getSoundIdx() {
		return soundIdx;
	}

	/**
	 * Links of a page that has no listener of its own go to the activity; entries open in
	 * full-text mode when ftx is set.
	 */
	protected void setTaskListener(final boolean ftx) {
		final TaskCallback callback = (TaskCallback) ctx;
		setOnWebviewListener(new OnWebviewListener() {
			@Override
			public void onSoundClick(long id) {
				new SoundPlayer().execute(id);
			}

			@Override
			public void onWordClick(long id) {
				callback.searchCallback(id, ftx);
			}

			@Override
			public void onWordClick(String word) {
				callback.findCallback(word);
			}
		});
	}

	protected String getHtml() {
		String html = Dict.showEntry(id, 0, ftx);
		soundIdx = LexDic.getSoundIndx();
		return html;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ctx == null)
			return null;
		int theme = Utils.getActTheme(ctx);
		WebView web = new WebView(ctx);
		web.setBackgroundColor(getResources().getColor(Utils.WEBVIEW_BG[theme]));
		web.getSettings().setDefaultFontSize(Utils.getFontSize(ctx));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String cmd = uri.getQueryParameter("cmd"), param = uri.getQueryParameter("param");
				if (cmd == null || param == null || mOnWebviewListener == null)
					return true;
				if (cmd.equals("goto"))
					mOnWebviewListener.onWordClick(Long.parseLong(param, 16) << 32 >> 32);
				else if (cmd.equals("find"))
					mOnWebviewListener.onWordClick(param);
				else if (cmd.equals("sound"))
					mOnWebviewListener.onSoundClick(Long.parseLong(param));
				return true;
			}
		});
		web.loadDataWithBaseURL("file:///android_asset/", "<html><head><link rel=\"stylesheet\" href=\""
				+ Utils.STYLES[theme] + "\"/></head><body>" + getHtml() + "</body></html>", "text/html", "UTF-8", null);
		return web;
	}
}

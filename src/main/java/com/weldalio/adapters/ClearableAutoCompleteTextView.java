package com.weldalio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.weldalio.Dict;
import com.weldalio.Utils;
import com.listeners.TaskCallback;

/**
 * The search box: offers whispers while typing, looks the word up on Enter or on a whisper click
 * and empties itself when its clear button is touched.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	private TaskCallback mCallback;

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Typing filters only once an adapter is set.
		setWhispers(new String[0]);
		final Drawable clear = getResources().getDrawable(Utils.CLEAR_BTN[Utils.getActTheme(context)]);
		setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the clear button at the right edge empties the box.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
					setText("");
					return true;
				}
				return false;
			}
		});
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter comes as a key down and a key up; the word is looked up once.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					find(getText().toString());
				return true;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				find(parent.getItemAtPosition(position).toString());
			}
		});
	}

	public void setCallback(TaskCallback callback) {
		mCallback = callback;
	}

	private void find(String word) {
		dismissDropDown();
		mCallback.findCallback(word);
	}

	@Override
	public boolean enoughToFilter() {
		// WHISPER when the option is off, which no typed word reaches.
		setThreshold(Utils.showWhisper(getContext()));
		return super.enoughToFilter();
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		setWhispers(Dict.updateWhisper(text.toString()));
		super.performFiltering(text, keyCode);
	}

	private void setWhispers(String[] whispers) {
		setAdapter(new ClearableAutoCompleteAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, whispers));
	}
}

package com.listeners;

public interface OnWebviewListener
{
	public void onSoundClick(long id);

	public void onWordClick(long id);

	/**
	 * Overload that takes a word to look up rather than the numeric id.
	 */
	public void onWordClick(String word);
}

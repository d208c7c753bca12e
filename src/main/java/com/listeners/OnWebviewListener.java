package com.listeners;

public interface OnWebviewListener
{
	public void onSoundClick(long id);

	public void onWordClick(long terapId);

	/**
	 * Overload that takes a file name rather than the numeric terapId.
	 */
	public void onWordClick(String filename);
}

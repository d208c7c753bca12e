package com.listeners;

public interface TaskCallback
{
	public void pagerCallback(long id);

	public void searchCallback(long id);

	/**
	 * Overload of searchCallback that adds a full-text flag alongside the id.
	 */
	public void searchCallback(long id, boolean ftx);

	public void restartApplication();

	public void restartDictionary();

	public void closeDictionary();

	public void morfCallback(String body);

	public void downloadCallback();

	public void changeFavorite();

	public void findCallback(String text);

	public void menuCallback(int id);
}

package com.listeners;

public interface TaskCallback
{
	public void pagerCallback(long id);

	public void searchCallback(long terapId);

	/**
	 * Overload of searchCallback that adds a do_search flag alongside the terapId.
	 */
	public void searchCallback(long terapId, boolean do_search);

	public void restartApplication();

	public void restartDictionary();

	public void closeDictionary();

	public void morfCallback(String filename);

	public void downloadCallback();

	public void changeFavorite();

	public void findCallback(String text);

	public void menuCallback(int id);
}

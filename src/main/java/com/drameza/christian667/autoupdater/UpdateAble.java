/*
 * Callback the updater invokes once a newer version is confirmed.
 */
package com.drameza.christian667.autoupdater;

public interface UpdateAble {
	/**
	 * Called before the download starts; any exception thrown here makes the update return false.
	 */
	public void updateInProgress();
}

package com.bramerel.business.webconnect;

/**
 * Receives a single boolean through resume.
 */
public interface DownloadStoplistener {
	public void resume(boolean resume);
}

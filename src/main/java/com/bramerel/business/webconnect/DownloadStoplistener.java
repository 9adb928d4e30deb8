package com.bramerel.business.webconnect;

/**
 * Told through resume whether every image of the list was downloaded.
 */
public interface DownloadStoplistener {
	public void resume(boolean download_all);
}

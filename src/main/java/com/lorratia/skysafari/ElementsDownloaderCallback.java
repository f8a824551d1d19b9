/*
 * Listener interface that ElementsDownloader calls once an orbital-elements update finishes.
 */
package com.lorratia.skysafari;

public interface ElementsDownloaderCallback {
    public void elementsDownloadDone();
}

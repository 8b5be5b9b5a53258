/*
 * Sorts download items so that those not yet started (timeStart zero) come first and the rest
 * follow with the latest start first.
 */
package com.pelrelio.browser.component;

import java.util.Comparator;

public final class DownloadItemComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be DownloadItem instances, or the cast throws ClassCastException.
        DownloadManager.DownloadItemBase item1 = (DownloadManager.DownloadItem) o1;
        DownloadManager.DownloadItemBase item2 = (DownloadManager.DownloadItem) o2;
        long s1 = item1.timeStart;
        long s2 = item2.timeStart;
        if (s1==0){
            return s2==0 ? 0 : -1;
        }
        if( s2==0 || s1 < s2 )
            return 1;
        else if( s1==s2 )
            return 0;
        else
            return -1;
    }
}

/* Stand-in for Play Asset Delivery's state of one pack (see AssetPackManager). */
package com.google.android.play.core.assetpacks;

public abstract class AssetPackState {
    public abstract int status();

    public abstract int errorCode();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();

    public abstract int transferProgressPercentage();
}

/*
 * getListGoogleDriveAppFolder sorts with this, so element 0 of filelist is the most recently
 * modified match; the read and write methods then use that element.
 */
package jp.jalretra.muvluva;

import com.google.api.client.util.DateTime;

import java.util.Comparator;

// Orders Drive files newest first; files without a modified time use a fixed default.
class FileModifiedTimeComparator implements Comparator<com.google.api.services.drive.model.File> {

    private final long defaultModifiedTime;

    public FileModifiedTimeComparator() {
        // DateTime(long) reads this value as milliseconds since the epoch.
        this.defaultModifiedTime = 1576800000;
    }

    @Override
    public int compare(com.google.api.services.drive.model.File a, com.google.api.services.drive.model.File b) {
        DateTime atime = a.getModifiedTime();
        DateTime btime = b.getModifiedTime();
        if (atime == null) {
            atime = new DateTime(defaultModifiedTime);
        }
        if (btime == null) {
            btime = new DateTime(defaultModifiedTime);
        }
        // Comparing b before a gives descending order. With a at 2000 and b at 1000,
        // Long.compare(1000, 2000) is -1, so a sorts first.
        return Long.compare(btime.getValue(), atime.getValue());
    }
}

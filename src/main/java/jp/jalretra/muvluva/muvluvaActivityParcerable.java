/*
 * Parcelable holder for a single int request code. writeToParcel writes the one field, and the
 * private Parcel constructor, reached through CREATOR, reads it back.
 */
package jp.jalretra.muvluva;

import android.os.Parcel;
import android.os.Parcelable;

class muvluvaActivityParcerable implements Parcelable {

    public static final String KEY = "muvluvaActivityParcerable";

    public int activityRequestCode_ = 0;

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor must read fields in the same order they are written here.
        out.writeInt(activityRequestCode_);
    }

    public static final Parcelable.Creator<muvluvaActivityParcerable> CREATOR
            = new Parcelable.Creator<muvluvaActivityParcerable>() {

        @Override
        public muvluvaActivityParcerable createFromParcel(Parcel in) {
            return new muvluvaActivityParcerable(in);
        }

        @Override
        public muvluvaActivityParcerable[] newArray(int size) {
            return new muvluvaActivityParcerable[size];
        }
    };

    private muvluvaActivityParcerable(Parcel in) {
        activityRequestCode_ = in.readInt();
    }
    public muvluvaActivityParcerable(){
    }
}

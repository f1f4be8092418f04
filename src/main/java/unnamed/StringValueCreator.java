/*
 * Parcelable creator that reads a SafeParcel-encoded object with one string field, id 1, into a
 * dl0. Fields with other ids are skipped, and header stays null when field 1 is absent.
 */
package unnamed;

import dramerex.dl0;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.y(parcel);
        String header = null;
        // Fields are read until dataPosition reaches end.
        while(parcel.dataPosition() < end) {
            int tag = parcel.readInt();
            // The low 16 bits of the tag hold the field id, so casting to char extracts it.
            if((char) tag == 1) {
                header = SafeParcelReader.h(tag, parcel);
            } else {
                SafeParcelReader.x(tag, parcel);
            }
        }
        SafeParcelReader.m(end, parcel);
        return new dl0(header);
    }

    @Override
    public final Object[] newArray(int size) {
        return new dl0[size];
    }
}

/*
 * Rebuilds Status objects from a parcel in the SafeParcel format: after validating the object
 * header it reads tagged fields up to the header's end position, then builds the Status from
 * whatever fields were found.
 */
package app.fileops.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator<Status> {

    @Override
    public final Status createFromParcel(Parcel src) {
        // Fields absent from the parcel keep these defaults: null text and binder, and both flags
        // false.
        String text = null;
        int len = SafeParcelReader.validateObjectHeader(src);

        IBinder binder = null;
        boolean launch = false;
        boolean hasResult = false;

        // len is the end position returned by validateObjectHeader, so the loop stops at this
        // object's end even when more data follows.
        while (src.dataPosition() < len) {
            int header = SafeParcelReader.readHeader(src);
            switch (SafeParcelReader.getFieldId(header)) {

                case 1:
                    text = SafeParcelReader.createString(src, header);
                    break;
                case 2:
                    binder = SafeParcelReader.readIBinder(src, header);
                    break;
                case 3:
                    launch = SafeParcelReader.readBoolean(src, header);
                    break;
                case 4:
                    hasResult = SafeParcelReader.readBoolean(src, header);
                    break;
                // Unknown field ids are skipped by their recorded size, so parcels carrying extra
                // fields still read.
                default:
                    SafeParcelReader.skipUnknownField(src, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(src, len);
        return new Status(text, binder, launch, hasResult);
    }

    @Override
    public final Status[] newArray(int size) {
        return new Status[size];
    }
}

package app.fileops.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class StatusCreator implements Parcelable.Creator {

    /**
     * Reads fields until the data position reaches len. Ids 1–4 fill the Status constructor
     * arguments in order. A field missing from the parcel keeps its default of null or false.
     */
    @Override
    public final Object createFromParcel(Parcel src) {
        String str1 = null;
        int len = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(src);

        IBinder iBinder = null;
        boolean bLaunch = false;
        boolean fHasRes = false;

        while (src.dataPosition() < len) {
            int i = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(src);
            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(i)) {

                case 1:
                    str1 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(src, i);
                    break;
                case 2:
                    iBinder = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readIBinder(src, i);
                    break;
                case 3:
                    bLaunch = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(src, i);
                    break;
                case 4:
                    fHasRes = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(src, i);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(src, i);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(src, len);
        return new Status(str1 , iBinder, bLaunch, fHasRes);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is typed Status[] so it matches the objects createFromParcel returns.
        return new Status[size];
    }
}

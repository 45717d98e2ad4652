package app.fileops.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VersionInfoCreator implements Parcelable.Creator<VersionInfo> {

    /**
     * Reads the fields VersionInfo.writeToParcel writes: 1 name, 2 legacy version, 3 version code.
     * Unknown ids are skipped. A missing version code stays -1, which falls back to the legacy one.
     */
    @Override
    public VersionInfo createFromParcel(Parcel src) {
        int len = SafeParcelReader.validateObjectHeader(src);

        String name = null;
        int legacyVersion = 0;
        long versionCode = -1;

        while (src.dataPosition() < len) {
            int header = SafeParcelReader.readHeader(src);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(src, header);
                    break;
                case 2:
                    legacyVersion = SafeParcelReader.readInt(src, header);
                    break;
                case 3:
                    versionCode = SafeParcelReader.readLong(src, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(src, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(src, len);
        return new VersionInfo(name, legacyVersion, versionCode);
    }

    @Override
    public VersionInfo[] newArray(int size) {
        return new VersionInfo[size];
    }
}

/*
 * Parcelable pair of a name and a version, where the version used everywhere is versionCode,
 * falling back to the int legacy version when versionCode is -1. equals, hashCode, toString and
 * writeToParcel all go through getVersionCode, so two instances with different raw fields can
 * still compare equal. CREATOR is the creator used to read instances back from parcels.
 */
package app.fileops.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class VersionInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<VersionInfo> CREATOR = new VersionInfoCreator();
    private final String name;
    @Deprecated
    private final int legacyVersion;
    private final long versionCode;

    public VersionInfo(String str, int legacyVersionCode, long versionCode) {
        name = str;
        legacyVersion = legacyVersionCode;
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public long getVersionCode() {
        // -1 marks versionCode as unset, e.g. ("x", 7, -1) reports 7, while ("x", 7, 12) reports
        // 12.
        return versionCode == -1 ? (long) legacyVersion : versionCode;
    }

    public boolean equals(Object obj) {
        if (obj instanceof VersionInfo) {
            VersionInfo that = (VersionInfo) obj;
            // Names match when both are null or both equal; versions are compared after the
            // fallback, so a legacy 7 with versionCode -1 equals versionCode 7.
            return ((getName() != null && getName().equals(that.getName())) || (getName() == null
                                                                                && that.getName() == null))
                   && getVersionCode() == that.getVersionCode();
        }
        return false;
    }

    public int hashCode() {
        return Objects.hashCode(getName(), getVersionCode());
    }

    public String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("name", getName());
        helper.add("version", getVersionCode());
        return helper.toString();
    }

    /**
     * Field 3 holds the resolved version, so an unset -1 is replaced by the legacy value; field 2
     * still carries the raw legacy int.
     */
    public void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, getName(), false);
        SafeParcelWriter.writeInt(dest, 2, legacyVersion);
        SafeParcelWriter.writeLong(dest, 3, getVersionCode());
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}

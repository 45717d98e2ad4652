/*
 * Round-trips VersionInfo and Status through a Parcel and their creators. It also reads a Status
 * from a hand-built SafeParcel with an unknown field and trailing data, to check that the reader
 * skips what it doesn't know and stops at the object's end.
 */
package app.fileops.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VersionInfo and Status written to a Parcel and read back through their creators. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T> T travel(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed because writing leaves the position at the end, where the
        // creator would read nothing.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void versionInfoTravelsWithItsVersionCodeOrTheLegacyOne() {
        VersionInfo current = new VersionInfo("files", 7, 12);
        VersionInfo back = travel(current, VersionInfo.CREATOR);
        assertEquals(current, back);
        assertEquals(12, back.getVersionCode());
        assertEquals("files", back.getName());

        // A version code of -1 makes getVersionCode fall back to the second argument, 7, and
        // equality still holds after the trip.
        VersionInfo legacy = new VersionInfo("files", 7, -1);
        VersionInfo legacyBack = travel(legacy, VersionInfo.CREATOR);
        assertEquals(legacy, legacyBack);
        assertEquals(7, legacyBack.getVersionCode());

        String text = current.toString();
        assertTrue(text, text.contains("files") && text.contains("12"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void statusTravelsAndSkipsUnknownFields() {
        Binder binder = new Binder();
        Status back = travel(new Status("done", binder, true, false), Status.CREATOR);
        assertEquals("done", back.getText());
        assertSame(binder, back.getBinder());
        assertTrue(back.isLaunch());
        assertFalse(back.hasResult());

        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "late", false);
        // Field id 99 is one the creator has no use for, so it must skip it by the size stored in
        // its header.
        SafeParcelWriter.writeLong(parcel, 99, 123456789L);
        SafeParcelWriter.writeBoolean(parcel, 4, true);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // This int follows the object. The final readInt returning 42 shows the creator leaves the
        // position exactly at the object's end.
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        Status read = (Status) new StatusCreator().createFromParcel(parcel);
        assertEquals("late", read.getText());
        // The launch flag was never written, so it keeps false, while field 4 is what sets the
        // result flag.
        assertFalse(read.isLaunch());
        assertTrue(read.hasResult());
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }
}

package app.fileops.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The four values StatusCreator reads back, written as fields 1 to 4.
 */
public class Status extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Status> CREATOR = new StatusCreator();
    private final String text;
    private final IBinder binder;
    private final boolean launch;
    private final boolean hasResult;

    public Status(String text, IBinder binder, boolean launch, boolean hasResult) {
        this.text = text;
        this.binder = binder;
        this.launch = launch;
        this.hasResult = hasResult;
    }

    public String getText() {
        return text;
    }

    public IBinder getBinder() {
        return binder;
    }

    public boolean isLaunch() {
        return launch;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, text, false);
        SafeParcelWriter.writeIBinder(dest, 2, binder, false);
        SafeParcelWriter.writeBoolean(dest, 3, launch);
        SafeParcelWriter.writeBoolean(dest, 4, hasResult);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}

/*
 * Wraps a File for the file lists and derives the row's name, date and size texts and its type
 * icon from the file at each call, rather than caching them. Only the absolute path crosses a
 * Parcel. The creator rebuilds the item with the application instance as its context, so a
 * restored item reads the disk afresh.
 */
package lib.files.core.model.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.FileManagerApplication;
import com.velvatra.controlbyvoice.android.util.FileUtils;

import java.io.File;
import java.util.Date;

/**
 * A file or folder shown in the lists, with the texts and the type icon of its row. Parcels carry
 * only the path.
 */
public class FileItem implements Parcelable {

    private final File file;
    /**
     * Holding the application context rather than the caller's keeps an item that outlives a
     * screen from keeping that activity alive.
     */
    private final Context context;

    public FileItem(File file, Context context) {
        this.file = file;
        this.context = context.getApplicationContext();
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * File.lastModified is 0 for a missing file, which formats as the epoch date in the given
     * context's locale.
     */
    public String getFormattedModificationDate(Context context) {
        return DateFormat.getDateFormat(context).format(new Date(file.lastModified()));
    }

    public String getFormattedSize(Context context, boolean shortFormat) {
        return shortFormat ? Formatter.formatShortFileSize(context, file.length())
                : Formatter.formatFileSize(context, file.length());
    }

    public Drawable getIcon() {
        int icon;
        // The directory test comes first, so a folder gets the folder icon even where
        // FileUtils.isImage would accept it.
        if (file.isDirectory()) {
            icon = R.drawable.ic_type_folder;
        } else if (FileUtils.isImage(file)) {
            icon = R.drawable.ic_type_image;
        } else {
            icon = R.drawable.ic_type_file;
        }
        return ContextCompat.getDrawable(context, icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file.getAbsolutePath());
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel source) {
            // The parcel carries no context, so the item is rebuilt with the application instance,
            // and its texts and icon come from whatever is on disk at that path now.
            return new FileItem(new File(source.readString()), FileManagerApplication.getInstance());
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}

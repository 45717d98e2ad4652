package app.file.core.data.io.storage;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.velvatra.controlbyvoice.android.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Reaches files through the document trees the user granted (storage access framework).
 */
public class SafHelper {

    private SafHelper() {
    }

    /**
     * The document for a file under one of the persisted tree grants, or null when no grant
     * covers it or a segment of its path does not exist.
     */
    public static DocumentFile findDocument(Context context, File file) {
        String path = file.getAbsolutePath();
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri treeUri = permission.getUri();
            File root = getTreeRoot(treeUri);
            if (root == null) {
                continue;
            }
            String rootPath = root.getAbsolutePath();
            String relative;
            if (path.equals(rootPath)) {
                relative = "";
            } else if (path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/")) {
                relative = path.substring(rootPath.length());
            } else {
                continue;
            }
            DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
            for (String segment : relative.split("/")) {
                if (document == null) {
                    break;
                }
                if (!segment.isEmpty()) {
                    document = document.findFile(segment);
                }
            }
            if (document != null) {
                return document;
            }
        }
        return null;
    }

    /**
     * Creates the file through its parent's document. Null when the parent has no document.
     */
    public static DocumentFile createFile(Context context, File file, String mimeType) {
        DocumentFile parent = findDocument(context, file.getParentFile());
        if (parent == null) {
            return null;
        }
        return parent.createFile(mimeType, file.getName());
    }

    /**
     * Creates the folder with a plain mkdir, else through the parent's document; missing parent
     * folders are created the same way.
     */
    public static DocumentFile createDirectory(Context context, File file) {
        if (file.mkdir()) {
            return DocumentFile.fromFile(file);
        }
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return null;
        }
        DocumentFile parent = parentFile.exists() ? findDocument(context, parentFile)
                : createDirectory(context, parentFile);
        if (parent == null) {
            return null;
        }
        return parent.createDirectory(file.getName());
    }

    public static OutputStream openOutputStream(DocumentFile document, Context context)
            throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(document.getUri());
    }

    /**
     * Deletes the file or folder tree with plain file calls first, then through its document.
     */
    public static boolean deleteFile(Context context, File file) {
        if (FileUtils.deleteRecursive(file)) {
            return true;
        }
        DocumentFile document = findDocument(context, file);
        return document != null && document.delete();
    }

    /**
     * True when the document lies in the tree of treeRoot (or is its root).
     */
    public static boolean isWithinTree(DocumentFile document, DocumentFile treeRoot) {
        if (document == null || treeRoot == null) {
            return false;
        }
        Uri uri = document.getUri();
        Uri treeUri = treeRoot.getUri();
        if (!DocumentsContract.isTreeUri(uri) || uri.getAuthority() == null
                || !uri.getAuthority().equals(treeUri.getAuthority())) {
            return false;
        }
        String rootId = DocumentsContract.getTreeDocumentId(treeUri);
        String documentId = DocumentsContract.getDocumentId(uri);
        return documentId.equals(rootId)
                || documentId.startsWith(rootId.endsWith(":") ? rootId : rootId + "/");
    }

    /**
     * The folder of a tree grant: "primary:some/dir" is the external storage directory's
     * "some/dir", another volume "XXXX-XXXX:dir" is /storage/XXXX-XXXX/dir.
     */
    private static File getTreeRoot(Uri treeUri) {
        if (!DocumentsContract.isTreeUri(treeUri)) {
            return null;
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = documentId.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String volume = documentId.substring(0, colon);
        String relative = documentId.substring(colon + 1);
        File base = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory()
                : new File("/storage", volume);
        return relative.isEmpty() ? base : new File(base, relative);
    }
}

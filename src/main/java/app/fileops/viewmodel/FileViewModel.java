/*
 * Keeps one directory's listing state for a screen: loadDirectory binds the directory and the
 * repository's LiveData once, setQuery submits a query for that directory only when the text
 * changes, and onCleared releases the repository.
 */
package app.fileops.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.file.data.FileRepository;
import app.file.data.ViewState;

import java.io.File;

public class FileViewModel extends ViewModel {

    private FileRepository repository = new FileRepository();
    private LiveData<ViewState> listing;
    private File directory;
    private String query;

    public void loadDirectory(File directory) {
        // Later calls are ignored, so the first directory passed is kept.
        if (listing != null) return;
        this.directory = directory;
        listing = repository.getViewState();
    }

    public boolean setQuery(String queryString) {
        // Needs loadDirectory first, or the query carries a null directory; a null queryString
        // throws here.
        if (queryString.equals(query)) {
            return false;
        }
        repository.submit(FileRepository.Query.create(directory, queryString));
        query = queryString;
        return true;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        repository.release();
    }

    public LiveData<ViewState> getListing() {
        return listing;
    }
}

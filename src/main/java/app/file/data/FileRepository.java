package app.file.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Searches a directory tree for names that contain a query, one search at a time, on a worker
 * thread. Each match posts a new ViewState with all paths found so far; the last one is finished.
 */
public class FileRepository {

    private final MutableLiveData<ViewState> viewState = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> running;

    public LiveData<ViewState> getViewState() {
        return viewState;
    }

    /**
     * Stops the search still running and starts the given one.
     */
    public synchronized void submit(final Query query) {
        if (running != null) {
            running.cancel(true);
        }
        running = executor.submit(() -> search(query));
    }

    /**
     * Stops the search still running; the repository takes no more queries.
     */
    public synchronized void release() {
        if (running != null) {
            running.cancel(true);
        }
        executor.shutdownNow();
    }

    private void search(Query query) {
        List<String> found = new ArrayList<>();
        if (query.text.isEmpty() || query.directory == null) {
            viewState.postValue(new ViewState(Collections.<String>emptyList(), false));
            return;
        }
        viewState.postValue(new ViewState(new ArrayList<String>(), true));
        walk(query.directory, query.text.toLowerCase(Locale.ROOT), found);
        if (!Thread.currentThread().isInterrupted()) {
            viewState.postValue(new ViewState(new ArrayList<>(found), false));
        }
    }

    private void walk(File directory, String text, List<String> found) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (child.getName().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(child.getAbsolutePath());
                // A copy each time: observers compare the new list with the one they hold.
                viewState.postValue(new ViewState(new ArrayList<>(found), true));
            }
            if (child.isDirectory()) {
                walk(child, text, found);
            }
        }
    }

    public static class Query {

        final File directory;
        final String text;

        private Query(File directory, String text) {
            this.directory = directory;
            this.text = text;
        }

        public static Query create(File directory, String query) {
            return new Query(directory, query);
        }
    }
}

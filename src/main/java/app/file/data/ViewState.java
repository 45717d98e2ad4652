package app.file.data;

import java.util.List;

/**
 * One step of a search: the paths found so far and whether the search is still running.
 */
public class ViewState {

    private final List<String> paths;
    private final boolean running;

    public ViewState(List<String> paths, boolean running) {
        this.paths = paths;
        this.running = running;
    }

    public List<String> getPaths() {
        return paths;
    }

    public boolean isRunning() {
        return running;
    }
}

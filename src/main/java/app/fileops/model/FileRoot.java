/*
 * Task target that carries only a file, built through the static create factory.
 */
package app.fileops.model;

import app.file.task.Task;

import java.io.File;

public class FileRoot extends Task.Target {

    private FileRoot(File file) {
        super(file);
    }

    public static FileRoot create(File file) {
        return new FileRoot(file);
    }
}

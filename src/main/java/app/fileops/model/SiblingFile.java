/*
 * Task target naming a file that sits beside a base file, while keeping the base file available
 * through getBaseFile.
 */
package app.fileops.model;

import app.file.task.Task;

import java.io.File;

public class SiblingFile extends Task.Target {

    private final File baseFile;

    private SiblingFile(File baseFile, String siblingName) {
        // The target is siblingName resolved in the base file's parent, e.g. base /a/b.txt with
        // name c.txt targets /a/c.txt.
        super(new File(baseFile.getParent(), siblingName));
        this.baseFile = baseFile;
    }

    public static SiblingFile create(File baseFile, String siblingName) {
        return new SiblingFile(baseFile, siblingName);
    }

    public File getBaseFile() {
        return baseFile;
    }
}

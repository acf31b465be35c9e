// Stand-in for the Cocoa-Java class NSSavePanel: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;

// The panel is the user at standard input: it prints its title (or message) and reads the
// chosen path; an empty line or the end of input is Cancel.
public class NSSavePanel extends NSPanel {
    private String message = "";
    private String prompt = "";
    private String nameFieldLabel = "";
    private String requiredFileType;
    private NSArray allowedFileTypes;
    private String directory;
    private boolean canCreateDirectories = true;
    private boolean treatsFilePackagesAsDirectories;
    private String filename;

    public NSSavePanel() {
    }

    public static NSSavePanel savePanel() {
        return new NSSavePanel();
    }

    public void setMessage(String message) {
        this.message = (null == message) ? "" : message;
    }

    public void setPrompt(String prompt) {
        this.prompt = (null == prompt) ? "" : prompt;
    }

    public void setNameFieldLabel(String label) {
        nameFieldLabel = (null == label) ? "" : label;
    }

    public void setRequiredFileType(String type) {
        requiredFileType = type;
    }

    public void setAllowedFileTypes(NSArray types) {
        allowedFileTypes = types;
    }

    public void setDirectory(String path) {
        directory = path;
    }

    public String directory() {
        return directory;
    }

    public void setCanCreateDirectories(boolean flag) {
        canCreateDirectories = flag;
    }

    public void setTreatsFilePackagesAsDirectories(boolean flag) {
        treatsFilePackagesAsDirectories = flag;
    }

    public String filename() {
        return filename;
    }

    public int runModal() {
        return runModalForDirectoryFile(directory, null);
    }

    public int runModalInDirectory(String path, String name) {
        return runModalForDirectoryFile(path, name);
    }

    public int runModalForDirectoryFile(String path, String name) {
        forget();
        NSApplication.say(kind() + " panel: " + heading());
        String answer = NSApplication.readAnswerLine();
        if (null == answer || answer.trim().isEmpty()) {
            return CancelButton;
        }
        return accept(answer.trim(), path) ? OKButton : CancelButton;
    }

    public void beginSheetForDirectory(String path, String name, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo) {
        int code = runModalForDirectoryFile(path, name);
        NSApplication.perform(modalDelegate, didEndSelector, new Object[] { this, code, contextInfo });
    }

    void forget() {
        filename = null;
    }

    String kind() {
        return "Save";
    }

    String heading() {
        if (!title().isEmpty()) {
            return title();
        }
        return message.isEmpty() ? kind() : message;
    }

    // A save panel takes one path; it gets the required (or first allowed) extension if it has none of them.
    boolean accept(String answer, String path) {
        String chosen = resolve(answer, path);
        String extension = requiredFileType;
        if (null != allowedFileTypes && allowedFileTypes.count() > 0) {
            extension = (String) allowedFileTypes.objectAtIndex(0);
            for (int i = 0; i < allowedFileTypes.count(); i++) {
                if (chosen.endsWith("." + allowedFileTypes.objectAtIndex(i))) {
                    extension = null;
                }
            }
        }
        if (null != extension && !extension.isEmpty() && !chosen.endsWith("." + extension)) {
            chosen = chosen + "." + extension;
        }
        filename = chosen;
        directory = new File(chosen).getParent();
        return true;
    }

    // Relative answers are taken in the panel's directory, as if typed into its name field.
    String resolve(String answer, String path) {
        File file = new File(answer);
        String base = (null != path) ? path : directory;
        if (!file.isAbsolute() && null != base) {
            file = new File(base, answer);
        }
        return file.getAbsolutePath();
    }
}

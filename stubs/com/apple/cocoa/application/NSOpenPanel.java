// Stand-in for the Cocoa-Java class NSOpenPanel: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// The answer line holds one or more paths separated by '|'.
public class NSOpenPanel extends NSSavePanel {
    private boolean allowsMultipleSelection;
    private boolean canChooseDirectories;
    private boolean canChooseFiles = true;
    private List<String> filenames = new ArrayList<>();

    public NSOpenPanel() {
    }

    public static NSOpenPanel openPanel() {
        return new NSOpenPanel();
    }

    public void setAllowsMultipleSelection(boolean flag) {
        allowsMultipleSelection = flag;
    }

    public void setCanChooseDirectories(boolean flag) {
        canChooseDirectories = flag;
    }

    public void setCanChooseFiles(boolean flag) {
        canChooseFiles = flag;
    }

    public NSArray filenames() {
        return new NSArray(filenames.toArray());
    }

    public String filename() {
        return filenames.isEmpty() ? null : filenames.get(0);
    }

    // The types are not checked: the user at the input may pick any file.
    public int runModalForTypes(NSArray fileTypes) {
        return runModalForDirectoryFile(directory(), null);
    }

    public void beginSheetForDirectory(String path, String name, NSArray fileTypes, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo) {
        int code = runModalForDirectoryFile(path, name);
        NSApplication.perform(modalDelegate, didEndSelector, new Object[] { this, code, contextInfo });
    }

    void forget() {
        filenames = new ArrayList<>();
    }

    String kind() {
        return "Open";
    }

    // Only one path is kept unless the panel allows several.
    boolean accept(String answer, String path) {
        filenames = new ArrayList<>();
        for (String part : answer.split("\\|")) {
            if (!part.trim().isEmpty() && (allowsMultipleSelection || filenames.isEmpty())) {
                filenames.add(resolve(part.trim(), path));
            }
        }
        if (!filenames.isEmpty()) {
            setDirectory(new File(filenames.get(0)).getParent());
        }
        return !filenames.isEmpty();
    }
}

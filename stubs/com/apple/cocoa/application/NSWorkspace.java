// Stand-in for the Cocoa-Java class NSWorkspace: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The Finder, browsers and other applications are not here: each request prints one line saying
// what was asked, and the answer is what the real workspace gives when nothing can handle it
// (an existing file still counts as opened; recycling is done for real).
public class NSWorkspace extends NSObject {
    private static final List<String> PackageExtensions = Arrays.asList("app", "bundle", "framework", "plugin", "kext", "nib", "rtfd", "pkg", "mpkg", "scptd", "wdgt");

    private static NSWorkspace shared;

    private NSWorkspace() {
    }

    public static synchronized NSWorkspace sharedWorkspace() {
        if (null == shared) {
            shared = new NSWorkspace();
        }
        return shared;
    }

    public boolean openFile(String path) {
        NSApplication.say("Workspace: open " + path);
        return null != path && new File(path).exists();
    }

    public boolean openFile(String path, String application) {
        if (null == application) {
            return openFile(path); // no application named: the file's default one
        }
        NSApplication.say("Workspace: open " + path + " with " + application);
        return false;
    }

    public boolean openTempFile(String path) {
        return openFile(path);
    }

    public boolean openURL(URL url) {
        NSApplication.say("Workspace: open URL " + url);
        return false;
    }

    public String fullPathForApplication(String application) {
        NSApplication.say("Workspace: find application " + application);
        return null;
    }

    // Recycling moves the files into the home's .Trash (a name already there gets a number) and
    // answers 0, done; the other operations, copying and the like, are the Finder's and answer -1.
    public int performFileOperation(String operation, String source, String destination, NSArray files) {
        StringBuilder line = new StringBuilder("Workspace: " + operation);
        List<File> named = new ArrayList<>();
        for (int i = 0; null != files && i < files.count(); i++) {
            String name = (String) files.objectAtIndex(i);
            named.add((null == source || source.isEmpty()) ? new File(name) : new File(source, name));
            line.append(' ').append(named.get(i).getPath());
        }
        if (null != destination && !destination.isEmpty()) {
            line.append(" to ").append(destination);
        }
        NSApplication.say(line.toString());
        if (!"recycle".equals(operation)) {
            return -1;
        }
        File trash = new File(System.getProperty("user.home"), ".Trash");
        try {
            Files.createDirectories(trash.toPath());
            for (File file : named) {
                File target = new File(trash, file.getName());
                for (int n = 2; target.exists(); n++) {
                    target = new File(trash, file.getName() + " " + n);
                }
                Files.move(file.toPath(), target.toPath());
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    // A folder with a bundle extension is shown as one file.
    public boolean isFilePackageAtPath(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return file.isDirectory() && dot > 0 && PackageExtensions.contains(name.substring(dot + 1).toLowerCase());
    }

    // Icons are blank 32 by 32 images.
    public NSImage iconForFile(String path) {
        return blankIcon();
    }

    public NSImage iconForFileType(String type) {
        return blankIcon();
    }

    private static NSImage blankIcon() {
        NSImage icon = new NSImage();
        icon.setSize(new NSSize(32, 32));
        return icon;
    }
}

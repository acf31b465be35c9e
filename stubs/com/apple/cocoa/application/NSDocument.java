// Stand-in for the Cocoa-Java class NSDocument: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class NSDocument extends NSObject {
    public static final int ChangeDone = 0;
    public static final int ChangeUndone = 1;
    public static final int ChangeCleared = 2;

    private static final int SaveOperation = 0;
    private static final int SaveAsOperation = 1;

    private String fileName;
    private String fileType;
    private int changeCount;
    private final List<NSWindowController> windowControllers = new ArrayList<>();
    private NSUndoManager undoManager;
    private boolean closed;
    // Whether the constructor that reads a file managed to read it.
    boolean readSucceeded;

    public NSDocument() {
    }

    // Reads the file through readFromFile, as Cocoa's initializer does.
    public NSDocument(String fileName, String fileType) {
        this.fileName = fileName;
        this.fileType = fileType;
        readSucceeded = readFromFile(fileName, fileType);
    }

    public String fileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        for (NSWindowController controller : windowControllersCopy()) {
            controller.synchronizeWindowTitleWithDocumentName();
        }
    }

    public URL fileURL() {
        if (null == fileName) {
            return null;
        }
        try {
            return new File(fileName).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void setFileType(String type) {
        fileType = type;
    }

    // The file's name, or "Untitled" before it has one.
    public String displayName() {
        // Every unsaved document is plain "Untitled" in this stub, whereas Cocoa numbers further
        // untitled documents ("Untitled 2").
        return (null == fileName) ? "Untitled" : new File(fileName).getName();
    }

    /**
     * Always false in this stub, so a subclass must override it to read anything; Cocoa's default
     * instead loads the file's data and passes it to loadDataRepresentation:ofType:.
     */
    public boolean readFromFile(String fileName, String type) {
        return false;
    }

    // Writes what dataRepresentationOfType gives.
    public boolean writeToFile(String fileName, String type) {
        NSData data = dataRepresentationOfType(type);
        if (null == data) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(data.bytes(0, data.length()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public NSData dataRepresentationOfType(String type) {
        return null;
    }

    // HFS type and creator codes would go here; there are none by default.
    public NSDictionary fileAttributesToWriteToFile(String fullDocumentPath, String documentTypeName, int saveOperationType) {
        return new NSDictionary();
    }

    public boolean keepBackupFile() {
        return false;
    }

    /**
     * Empty in this stub, so a subclass must add its own window controllers; Cocoa's default makes
     * a window controller from the document's windowNibName when that names a nib.
     */
    public void makeWindowControllers() {
    }

    public NSArray windowControllers() {
        return new NSArray(windowControllersCopy().toArray());
    }

    private synchronized List<NSWindowController> windowControllersCopy() {
        return new ArrayList<>(windowControllers);
    }

    public void addWindowController(NSWindowController controller) {
        synchronized (this) {
            if (windowControllers.contains(controller)) {
                return;
            }
            windowControllers.add(controller);
        }
        controller.setDocument(this);
    }

    public void removeWindowController(NSWindowController controller) {
        synchronized (this) {
            windowControllers.remove(controller);
        }
        if (controller.document() == this) {
            controller.setDocument(null);
        }
    }

    public void showWindows() {
        for (NSWindowController controller : windowControllersCopy()) {
            controller.showWindow(this);
        }
    }

    // The window of the first window controller, else the application's main window.
    public NSWindow windowForSheet() {
        List<NSWindowController> controllers = windowControllersCopy();
        NSWindow window = controllers.isEmpty() ? null : controllers.get(0).window();
        return (null != window) ? window : NSApplication.sharedApplication().mainWindow();
    }

    public void updateChangeCount(int change) {
        synchronized (this) {
            if (ChangeDone == change) {
                changeCount++;
            } else if (ChangeUndone == change) {
                changeCount--;
            } else if (ChangeCleared == change) {
                changeCount = 0;
            }
        }
        boolean edited = isDocumentEdited();
        for (NSWindowController controller : windowControllersCopy()) {
            controller.setDocumentEdited(edited);
        }
    }

    public synchronized boolean isDocumentEdited() {
        return 0 != changeCount;
    }

    // Made on first use; the document counts its changes: a closed group and a redo are changes,
    // an undo takes one back.
    public synchronized NSUndoManager undoManager() {
        if (null == undoManager) {
            undoManager = new NSUndoManager();
            NSSelector changed = new NSSelector("undoManagerDidChange", new Class[] { NSNotification.class });
            for (String name : new String[] { "DidCloseUndoGroup", "DidUndoChange", "DidRedoChange" }) {
                NSNotificationCenter.defaultCenter().addObserver(this, changed, "NSUndoManager" + name + "Notification", undoManager);
            }
        }
        return undoManager;
    }

    private void undoManagerDidChange(NSNotification notification) {
        updateChangeCount(notification.name().endsWith("DidUndoChangeNotification") ? ChangeUndone : ChangeDone);
    }

    public void saveDocument(Object sender) {
        if (null == fileName) {
            saveDocumentAs(sender);
        } else {
            saveToFile(fileName, fileType, SaveOperation);
        }
    }

    public void saveDocumentAs(Object sender) {
        NSSavePanel panel = NSSavePanel.savePanel();
        String directory = (null == fileName) ? null : new File(fileName).getParent();
        if (NSPanel.OKButton == panel.runModalForDirectoryFile(directory, displayName())) {
            saveToFile(panel.filename(), fileType, SaveAsOperation);
        }
    }

    // Writes next to the file first, so a failed write leaves the original alone; the original
    // becomes the "name~.ext" backup when keepBackupFile says so.
    boolean saveToFile(String path, String type, int operation) {
        File target = new File(path).getAbsoluteFile();
        File temporary = new File(target.getParentFile(), "." + target.getName() + ".saving");
        boolean written = false;
        try {
            if (writeToFile(temporary.getPath(), type)) {
                // The returned dictionary is dropped in this stub, so no attributes are set on the
                // saved file, unlike Cocoa, which applies them to the file it writes.
                fileAttributesToWriteToFile(target.getPath(), type, operation);
                if (target.exists() && keepBackupFile()) {
                    Files.move(target.toPath(), backupFile(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                written = true;
            }
        } catch (IOException e) {
            // reported below, as any failed write
        } finally {
            temporary.delete();
        }
        if (!written) {
            NSAlertPanel.runAlert("The document \u201c" + target.getName() + "\u201d could not be saved.", "", null, null, null);
            return false;
        }
        setFileName(target.getPath());
        setFileType(type);
        updateChangeCount(ChangeCleared);
        NSDocumentController.sharedDocumentController().noteNewRecentDocument(this);
        return true;
    }

    private static File backupFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String backup = (dot > 0) ? name.substring(0, dot) + "~" + name.substring(dot) : name + "~";
        return new File(file.getParentFile(), backup);
    }

    // Asked before the window of a window controller closes: when it is the document's last window
    // and there are unsaved changes, the user chooses Save, Don't Save or Cancel.
    boolean shouldCloseWindowController(NSWindowController controller) {
        if (windowControllersCopy().size() > 1 || !isDocumentEdited()) {
            return true;
        }
        int answer = NSAlertPanel.run("Do you want to save the changes you made in the document \u201c" + displayName() + "\u201d?",
            "Your changes will be lost if you don't save them.", "Save", "Don't Save", "Cancel");
        if (NSAlertPanel.DefaultReturn == answer) {
            saveDocument(this);
            return !isDocumentEdited();
        }
        return NSAlertPanel.AlternateReturn == answer;
    }

    void windowControllerDidClose(NSWindowController controller) {
        removeWindowController(controller);
        if (windowControllersCopy().isEmpty()) {
            close();
        }
    }

    // Closes every window of the document and removes it from the document controller.
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        for (NSWindowController controller : windowControllersCopy()) {
            controller.close();
            removeWindowController(controller);
        }
        NSDocumentController.sharedDocumentController().removeDocument(this);
    }

    synchronized boolean isClosed() {
        return closed;
    }
}

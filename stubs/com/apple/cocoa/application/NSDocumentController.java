// Stand-in for the Cocoa-Java class NSDocumentController: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// Document types come from Info.plist's CFBundleDocumentTypes (CFBundleTypeName,
// CFBundleTypeExtensions, NSDocumentClass). Recent documents are kept in the user defaults.
public class NSDocumentController extends NSObject {
    private static final String RecentDocumentsKey = "NSRecentDocumentPaths";
    private static final int MaximumRecentDocumentCount = 10;

    private static NSDocumentController shared;

    private final List<NSDocument> documents = new ArrayList<>();

    // The first document controller made (by the main nib, say) is the shared one.
    public NSDocumentController() {
        synchronized (NSDocumentController.class) {
            if (null == shared) {
                shared = this;
            }
        }
    }

    public static synchronized NSDocumentController sharedDocumentController() {
        if (null == shared) {
            new NSDocumentController();
        }
        return shared;
    }

    public synchronized NSArray documents() {
        return new NSArray(documents.toArray());
    }

    // A document that closed while it was being read (it reads on its own thread) is not added.
    public synchronized void addDocument(NSDocument document) {
        if (!document.isClosed() && !documents.contains(document)) {
            documents.add(document);
        }
    }

    public synchronized void removeDocument(NSDocument document) {
        documents.remove(document);
    }

    // The document of the main window.
    public NSDocument currentDocument() {
        return documentForWindow(NSApplication.sharedApplication().mainWindow());
    }

    public NSDocument documentForWindow(NSWindow window) {
        if (null == window || null == window.windowController()) {
            return null;
        }
        NSDocument document = window.windowController().document();
        synchronized (this) {
            return documents.contains(document) ? document : null;
        }
    }

    public synchronized NSDocument documentForFileName(String fileName) {
        String path = new File(fileName).getAbsolutePath();
        for (NSDocument document : documents) {
            if (null != document.fileName() && new File(document.fileName()).getAbsolutePath().equals(path)) {
                return document;
            }
        }
        return null;
    }

    // An open document is brought forward; otherwise one of the type its extension names is made,
    // added and, when asked, given its windows. Null (after an alert) when it cannot be opened; a
    // file that can't be read makes no document.
    public NSDocument openDocumentWithContentsOfFile(String fileName, boolean display) {
        String path = new File(fileName).getAbsolutePath();
        NSDocument document = documentForFileName(path);
        if (null != document) {
            if (display) {
                document.showWindows();
            }
            return document;
        }
        String type = typeFromFileExtension(extension(path));
        document = (null == type || !new File(path).canRead()) ? null : makeDocumentWithContentsOfFile(path, type);
        if (null == document) {
            NSAlertPanel.runAlert("The document \u201c" + new File(path).getName() + "\u201d could not be opened.", "", null, null, null);
            return null;
        }
        if (document.isClosed()) {
            return null;
        }
        addDocument(document);
        noteNewRecentDocument(document);
        if (display) {
            document.makeWindowControllers();
            document.showWindows();
        }
        return document;
    }

    public NSDocument openDocumentWithContentsOfURL(URL url, boolean display) {
        return openDocumentWithContentsOfFile(pathOf(url), display);
    }

    // Made with the class's (fileName, type) constructor, which reads the file.
    public NSDocument makeDocumentWithContentsOfFile(String fileName, String type) {
        Class documentClass = documentClassForType(type);
        if (null == documentClass) {
            return null;
        }
        try {
            Constructor constructor = documentClass.getDeclaredConstructor(String.class, String.class);
            constructor.setAccessible(true);
            NSDocument document = (NSDocument) constructor.newInstance(fileName, type);
            return document.readSucceeded ? document : null;
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            return null;
        } catch (ReflectiveOperationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The name of the first document type listing the extension, or one listing "*".
    public String typeFromFileExtension(String extension) {
        NSDictionary wildcard = null;
        for (NSDictionary type : documentTypes()) {
            NSArray extensions = (NSArray) type.objectForKey("CFBundleTypeExtensions");
            for (int i = 0; null != extensions && i < extensions.count(); i++) {
                String listed = (String) extensions.objectAtIndex(i);
                if (listed.equalsIgnoreCase(extension)) {
                    return (String) type.objectForKey("CFBundleTypeName");
                }
                if ("*".equals(listed) && null == wildcard) {
                    wildcard = type;
                }
            }
        }
        return (null == wildcard) ? null : (String) wildcard.objectForKey("CFBundleTypeName");
    }

    // The NSDocumentClass of the type; names without a package are in the default package.
    public Class documentClassForType(String typeName) {
        for (NSDictionary type : documentTypes()) {
            if (typeName.equals(type.objectForKey("CFBundleTypeName"))) {
                String className = (String) type.objectForKey("NSDocumentClass");
                try {
                    return (null == className) ? null : Class.forName(className);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static List<NSDictionary> documentTypes() {
        List<NSDictionary> types = new ArrayList<>();
        NSDictionary info = NSBundle.mainBundle().infoDictionary();
        NSArray listed = (null == info) ? null : (NSArray) info.objectForKey("CFBundleDocumentTypes");
        for (int i = 0; null != listed && i < listed.count(); i++) {
            types.add((NSDictionary) listed.objectAtIndex(i));
        }
        return types;
    }

    // The Open menu item: an open panel for the known extensions, each chosen file opened.
    public void openDocument(Object sender) {
        NSOpenPanel panel = NSOpenPanel.openPanel();
        panel.setAllowsMultipleSelection(true);
        if (NSPanel.OKButton == panel.runModalForTypes(null)) {
            NSArray chosen = panel.filenames();
            for (int i = 0; i < chosen.count(); i++) {
                openDocumentWithContentsOfFile((String) chosen.objectAtIndex(i), true);
            }
        }
    }

    public NSArray recentDocumentURLs() {
        List<URL> urls = new ArrayList<>();
        for (String path : recentPaths()) {
            try {
                urls.add(new File(path).toURI().toURL());
            } catch (MalformedURLException e) {
                // not a path any more
            }
        }
        return new NSArray(urls.toArray());
    }

    public void noteNewRecentDocument(NSDocument document) {
        URL url = document.fileURL();
        if (null != url) {
            noteNewRecentDocumentURL(url);
        }
    }

    // Most recent first, at most ten, saved at once.
    public void noteNewRecentDocumentURL(URL url) {
        String path = pathOf(url);
        List<String> paths = recentPaths();
        paths.remove(path);
        paths.add(0, path);
        while (paths.size() > MaximumRecentDocumentCount) {
            paths.remove(paths.size() - 1);
        }
        NSUserDefaults defaults = NSUserDefaults.standardUserDefaults();
        defaults.setObjectForKey(new NSArray(paths.toArray()), RecentDocumentsKey);
        defaults.synchronize();
    }

    private static List<String> recentPaths() {
        List<String> paths = new ArrayList<>();
        Object saved = NSUserDefaults.standardUserDefaults().objectForKey(RecentDocumentsKey);
        if (saved instanceof NSArray) {
            for (int i = 0; i < ((NSArray) saved).count(); i++) {
                paths.add(String.valueOf(((NSArray) saved).objectAtIndex(i)));
            }
        }
        return paths;
    }

    // A URL built from an unescaped path is taken as it is.
    private static String pathOf(URL url) {
        try {
            return new File(url.toURI()).getAbsolutePath();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath()).getAbsolutePath();
        }
    }

    private static String extension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0) ? name.substring(dot + 1) : "";
    }
}

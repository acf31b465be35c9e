// Stand-in for the Cocoa-Java class NSBundle: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// The main bundle is the resources folder on the class path: the directory holding Info.plist
// (src/main/resources, copied to target/classes), or else the directory these classes were loaded
// from. Localised resources may also sit in English.lproj, en.lproj or Base.lproj below it.
public class NSBundle extends NSObject {
    private static NSBundle mainBundle;
    private static final String[] localisationFolders = { "English.lproj", "en.lproj", "Base.lproj" };

    private final File resourceFolder;
    private NSDictionary infoDictionary;
    private final Map<String, NSDictionary> stringTables = new HashMap<>();

    private NSBundle(File resourceFolder) {
        this.resourceFolder = resourceFolder;
    }

    public static synchronized NSBundle mainBundle() {
        if (null == mainBundle) {
            mainBundle = new NSBundle(findResourceFolder());
        }
        return mainBundle;
    }

    private static File findResourceFolder() {
        ClassLoader loader = NSBundle.class.getClassLoader();
        URL info = (null == loader) ? null : loader.getResource("Info.plist");
        File folder = (null == info) ? null : fileOf(info);
        if (null != folder) {
            return folder.getParentFile();
        }
        URL classes = NSBundle.class.getProtectionDomain().getCodeSource() == null ? null
                : NSBundle.class.getProtectionDomain().getCodeSource().getLocation();
        folder = (null == classes) ? null : fileOf(classes);
        return (null != folder && folder.isDirectory()) ? folder : null;
    }

    private static File fileOf(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    public String bundlePath() {
        // This gives the resources folder itself, so bundlePath and resourcePath are equal here,
        // while Cocoa's bundlePath is the bundle directory that holds Contents/Resources.
        return resourcePath();
    }

    public String resourcePath() {
        return (null == resourceFolder) ? null : resourceFolder.getAbsolutePath();
    }

    // The path of name.type in the resources folder or a localisation folder, or null if absent.
    public String pathForResource(String name, String type) {
        // A null name gives null here, whereas Cocoa returns the first resource it finds with the
        // given type.
        if (null == resourceFolder || null == name) {
            return null;
        }
        String fileName = (null == type || type.isEmpty()) ? name
                : name + (type.startsWith(".") ? "" : ".") + type;
        File file = new File(resourceFolder, fileName);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        for (String folder : localisationFolders) {
            file = new File(new File(resourceFolder, folder), fileName);
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    // Info.plist's contents; empty when there is none.
    public synchronized NSDictionary infoDictionary() {
        if (null == infoDictionary) {
            infoDictionary = readDictionary(pathForResource("Info", "plist"));
        }
        return infoDictionary;
    }

    public Object objectForInfoDictionaryKey(String key) {
        return infoDictionary().objectForKey(key);
    }

    public static String localizedString(String key, String comment) {
        return localizedString(key, null, comment);
    }

    // The comment only helps translators; a key missing from the table comes back unchanged.
    public static String localizedString(String key, String table, String comment) {
        return mainBundle().lookUpString(key, table);
    }

    private String lookUpString(String key, String table) {
        String tableName = (null == table || table.isEmpty()) ? "Localizable" : table;
        NSDictionary strings;
        synchronized (this) {
            strings = stringTables.get(tableName);
            if (null == strings) {
                strings = readDictionary(pathForResource(tableName, "strings"));
                stringTables.put(tableName, strings);
            }
        }
        Object found = (null == key) ? null : strings.objectForKey(key);
        return (found instanceof String) ? (String) found : key;
    }

    private static NSDictionary readDictionary(String path) {
        if (null == path) {
            return new NSDictionary();
        }
        try {
            Object plist = NSPropertyListSerialization.propertyListFromFile(new File(path));
            if (plist instanceof NSDictionary) {
                return (NSDictionary) plist;
            }
            System.err.println("NSBundle: " + path + " does not hold a dictionary");
        } catch (Exception e) {
            System.err.println("NSBundle: cannot read " + path + ": " + e.getMessage());
        }
        return new NSDictionary();
    }
}

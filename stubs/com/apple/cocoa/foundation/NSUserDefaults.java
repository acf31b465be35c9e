// Stand-in for the Cocoa-Java class NSUserDefaults: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

// The standard defaults live in ~/Library/Preferences/<CFBundleIdentifier or "lfe">.plist as an
// XML property list. Every change is written at once, so nothing waits for a synchronize() call.
public class NSUserDefaults extends NSObject {
    private static NSUserDefaults standardUserDefaults;

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private NSUserDefaults(File file) {
        this.file = file;
        load();
    }

    public static synchronized NSUserDefaults standardUserDefaults() {
        if (null == standardUserDefaults) {
            Object id = NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleIdentifier");
            String name = (id instanceof String && !((String) id).isEmpty()) ? (String) id : "lfe";
            File folder = new File(new File(new File(System.getProperty("user.home")), "Library"), "Preferences");
            standardUserDefaults = new NSUserDefaults(new File(folder, name + ".plist"));
        }
        return standardUserDefaults;
    }

    public synchronized Object objectForKey(String key) {
        return values.get(key);
    }

    // Values must be property list objects (String, Number, Boolean, NSData, Date, NSArray,
    // NSDictionary of those), as in Cocoa; null removes the key.
    public synchronized void setObjectForKey(Object value, String key) {
        if (null == value) {
            values.remove(key);
        } else if (NSPropertyListSerialization.isPropertyList(value)) {
            values.put(key, value);
        } else {
            throw new IllegalArgumentException("NSUserDefaults: attempt to insert non-property list value "
                    + value.getClass().getName() + " for key " + key);
        }
        synchronize();
    }

    // Writes the defaults to their file; false if that failed.
    public synchronized boolean synchronize() {
        try {
            file.getParentFile().mkdirs();
            NSMutableDictionary plist = new NSMutableDictionary();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                plist.setObjectForKey(entry.getValue(), entry.getKey());
            }
            NSPropertyListSerialization.writeXMLPropertyList(plist, file);
            return true;
        } catch (IOException | RuntimeException e) {
            System.err.println("NSUserDefaults: cannot write " + file + ": " + e.getMessage());
            return false;
        }
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try {
            Object plist = NSPropertyListSerialization.propertyListFromFile(file);
            if (plist instanceof NSDictionary) {
                NSDictionary dict = (NSDictionary) plist;
                for (Enumeration keys = dict.keyEnumerator(); keys.hasMoreElements(); ) {
                    Object key = keys.nextElement();
                    values.put(String.valueOf(key), dict.objectForKey(key));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("NSUserDefaults: cannot read " + file + ": " + e.getMessage());
        }
    }
}

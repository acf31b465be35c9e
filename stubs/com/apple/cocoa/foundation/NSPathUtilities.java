// Stand-in for the Cocoa-Java class NSPathUtilities: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserDefinedFileAttributeView;

public class NSPathUtilities extends NSObject {
    // Where Mac OS keeps a file's HFS type (bytes 0-3) and creator (bytes 4-7).
    private static final String FINDER_INFO = "com.apple.FinderInfo";

    // "~" and "~/..." start at user.home; any other path comes back unchanged.
    public static String stringByExpandingTildeInPath(String path) {
        if (path.equals("~") || path.startsWith("~/")) {
            return System.getProperty("user.home") + path.substring(1);
        }
        return path;
    }

    public static String temporaryDirectory() {
        String dir = System.getProperty("java.io.tmpdir");
        return dir.length() > 1 && dir.endsWith(File.separator) ? dir.substring(0, dir.length() - 1) : dir;
    }

    /**
     * Sets the HFS type and creator codes (NSFileHFSTypeCode, NSFileHFSCreatorCode) in the
     * file's FinderInfo extended attribute, as Mac OS keeps them. False when the file is missing
     * or its file system can't hold extended attributes. Other keys are ignored.
     */
    public static boolean setFileAttributes(String path, NSDictionary attributes) {
        Path file = Paths.get(path);
        if (!Files.exists(file)) {
            return false;
        }
        Object type = attributes.objectForKey("NSFileHFSTypeCode");
        Object creator = attributes.objectForKey("NSFileHFSCreatorCode");
        if (null == type && null == creator) {
            return true;
        }
        UserDefinedFileAttributeView view = Files.getFileAttributeView(file, UserDefinedFileAttributeView.class);
        if (null == view) {
            return false;
        }
        try {
            ByteBuffer info = ByteBuffer.allocate(32);
            if (view.list().contains(FINDER_INFO) && view.size(FINDER_INFO) == 32) {
                view.read(FINDER_INFO, info);
            }
            if (null != type) {
                info.putInt(0, ((Number) type).intValue());
            }
            if (null != creator) {
                info.putInt(4, ((Number) creator).intValue());
            }
            info.clear();
            view.write(FINDER_INFO, info);
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            return false;
        }
    }
}

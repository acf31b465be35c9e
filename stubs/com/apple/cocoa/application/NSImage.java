// Stand-in for the Cocoa-Java class NSImage: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * An image file: its path and size (read from the file's header when the file is one Java can
 * read, else zero until set). Nothing is drawn.
 */
public class NSImage extends NSObject {
    private static final String[] IMAGE_TYPES = { "tiff", "tif", "png", "icns", "jpg", "jpeg", "gif", "pdf", "bmp" };
    private static final Map<String, NSImage> NAMED_IMAGES = new HashMap<>();

    private String path;
    private String name;
    private NSSize size;
    private boolean scalesWhenResized;

    public NSImage() {
        size = new NSSize(0, 0);
    }

    /** The file is only read when the size is first needed, as with a reference in Cocoa. */
    public NSImage(String path, boolean byReference) {
        this.path = path;
    }

    /**
     * The bundle's image with that name (with or without its extension), found through the main
     * bundle's resources and kept once found; "NSApplicationIcon" is the Info.plist's
     * CFBundleIconFile. Null when there is no such image.
     */
    public static synchronized NSImage imageNamed(String name) {
        if (name == null) {
            return null;
        }
        NSImage image = NAMED_IMAGES.get(name);
        if (image != null) {
            return image;
        }
        String path = pathForImageNamed(name);
        if (path == null) {
            return null;
        }
        image = new NSImage(path, true);
        image.name = name;
        NAMED_IMAGES.put(name, image);
        return image;
    }

    private static String pathForImageNamed(String name) {
        NSBundle bundle = NSBundle.mainBundle();
        if (name.equals("NSApplicationIcon")) {
            Object iconFile = bundle.infoDictionary().objectForKey("CFBundleIconFile");
            if (iconFile == null) {
                return null;
            }
            name = iconFile.toString();
            if (name.indexOf('.') < 0) {
                name = name + ".icns";
            }
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String path = bundle.pathForResource(name.substring(0, dot), name.substring(dot + 1));
            if (path != null) {
                return path;
            }
        }
        for (String type : IMAGE_TYPES) {
            String path = bundle.pathForResource(name, type);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    public String name() {
        return name;
    }

    public synchronized NSSize size() {
        if (size == null) {
            size = sizeOfFile(path);
        }
        return size;
    }

    public synchronized void setSize(NSSize size) {
        this.size = size;
    }

    public void setScalesWhenResized(boolean flag) {
        scalesWhenResized = flag;
    }

    public void compositeToPoint(NSPoint point, int operation) {
    }

    public String toString() {
        return "NSImage(" + (name != null ? name : path) + ")";
    }

    private static NSSize sizeOfFile(String path) {
        if (path != null && new File(path).isFile()) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
                Iterator<ImageReader> readers = in != null ? ImageIO.getImageReaders(in) : null;
                if (readers != null && readers.hasNext()) {
                    ImageReader reader = readers.next();
                    try {
                        reader.setInput(in);
                        return new NSSize(reader.getWidth(0), reader.getHeight(0));
                    } finally {
                        reader.dispose();
                    }
                }
            } catch (Exception e) {
                // Not an image Java can read (a placeholder, an icns): the size stays zero.
            }
        }
        return new NSSize(0, 0);
    }
}

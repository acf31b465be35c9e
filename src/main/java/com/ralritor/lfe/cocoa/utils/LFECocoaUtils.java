/*
 * Loads the "ProLabel" and "DemoLabel" PNG images from the main bundle's resources, one per
 * method.
 */
package com.ralritor.lfe.cocoa.utils;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSBundle;

/** Cocoa-specific helpers that load the application's label icons */
public class LFECocoaUtils
{

    public static NSImage getProIcon()
    {
        String fileLocation = NSBundle.mainBundle().pathForResource("ProLabel", "png");
        // Builds the image from the resource file path found in the bundle.
        NSImage image = new NSImage(fileLocation, true);
        return image;
    }

    public static NSImage getDemoIcon()
    {
        String fileLocation = NSBundle.mainBundle().pathForResource("DemoLabel", "png");
        NSImage image = new NSImage(fileLocation, true);
        return image;
    }

}

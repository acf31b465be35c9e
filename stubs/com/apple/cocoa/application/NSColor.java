// Stand-in for the Cocoa-Java class NSColor: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// A colour value: its colour space and red, green, blue and alpha components. The named colours
// are grey levels in the calibrated white space, or calibrated RGB, as in Cocoa.
public class NSColor extends NSObject {
    private static final String CalibratedWhite = "NSCalibratedWhiteColorSpace";
    private static final String CalibratedRGB = "NSCalibratedRGBColorSpace";
    private static final String DeviceRGB = "NSDeviceRGBColorSpace";

    private final String colorSpaceName;
    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;

    private NSColor(String colorSpaceName, float red, float green, float blue, float alpha) {
        this.colorSpaceName = colorSpaceName;
        this.red = clamp(red);
        this.green = clamp(green);
        this.blue = clamp(blue);
        this.alpha = clamp(alpha);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static NSColor white(float white, float alpha) {
        return new NSColor(CalibratedWhite, white, white, white, alpha);
    }

    public static NSColor colorWithCalibratedRGB(float red, float green, float blue, float alpha) {
        return new NSColor(CalibratedRGB, red, green, blue, alpha);
    }

    public static NSColor colorWithDeviceRGB(float red, float green, float blue, float alpha) {
        return new NSColor(DeviceRGB, red, green, blue, alpha);
    }

    public static NSColor blackColor() {
        return white(0f, 1f);
    }

    public static NSColor grayColor() {
        return white(0.5f, 1f);
    }

    public static NSColor clearColor() {
        return white(0f, 0f);
    }

    public static NSColor redColor() {
        return colorWithCalibratedRGB(1f, 0f, 0f, 1f);
    }

    public static NSColor blueColor() {
        return colorWithCalibratedRGB(0f, 0f, 1f, 1f);
    }

    public static NSColor orangeColor() {
        return colorWithCalibratedRGB(1f, 0.5f, 0f, 1f);
    }

    public float redComponent() {
        return red;
    }

    public float greenComponent() {
        return green;
    }

    public float blueComponent() {
        return blue;
    }

    public float alphaComponent() {
        return alpha;
    }

    // Would make this the drawing colour; nothing is drawn here.
    public void set() {
    }

    public boolean equals(Object other) {
        if (!(other instanceof NSColor)) {
            return false;
        }
        NSColor that = (NSColor) other;
        return colorSpaceName.equals(that.colorSpaceName) && red == that.red && green == that.green
                && blue == that.blue && alpha == that.alpha;
    }

    public int hashCode() {
        int hash = colorSpaceName.hashCode();
        hash = 31 * hash + Float.floatToIntBits(red);
        hash = 31 * hash + Float.floatToIntBits(green);
        hash = 31 * hash + Float.floatToIntBits(blue);
        return 31 * hash + Float.floatToIntBits(alpha);
    }

    // As Cocoa describes a colour: its space, then its components.
    public String toString() {
        if (CalibratedWhite.equals(colorSpaceName)) {
            return colorSpaceName + " " + red + " " + alpha;
        }
        return colorSpaceName + " " + red + " " + green + " " + blue + " " + alpha;
    }
}

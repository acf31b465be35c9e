// Stand-in for the Cocoa-Java class NSEvent: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** An event's state as made by the factories; there is no real mouse or keyboard. */
public class NSEvent extends NSObject {
    // Event types.
    public static final int KeyDown = 10;

    private static NSPoint lastMouseLocation = new NSPoint(0, 0);

    private final int type;
    private final NSPoint location;
    private final int modifierFlags;
    private final double timestamp;
    private final int windowNumber;
    private final int eventNumber;
    private final int clickCount;
    private final float pressure;
    private final String characters;
    private final String charactersIgnoringModifiers;

    private NSEvent(int type, NSPoint location, int modifierFlags, double timestamp, int windowNumber,
                    int eventNumber, int clickCount, float pressure, String characters,
                    String charactersIgnoringModifiers) {
        this.type = type;
        this.location = location != null ? location : new NSPoint(0, 0);
        this.modifierFlags = modifierFlags;
        this.timestamp = timestamp;
        this.windowNumber = windowNumber;
        this.eventNumber = eventNumber;
        this.clickCount = clickCount;
        this.pressure = pressure;
        this.characters = characters;
        this.charactersIgnoringModifiers = charactersIgnoringModifiers;
    }

    /** The graphics context is not kept (there is none here). */
    public static NSEvent mouseEvent(int type, NSPoint location, int modifierFlags, double timestamp,
                                     int windowNumber, Object context, int eventNumber, int clickCount,
                                     float pressure) {
        NSEvent event = new NSEvent(type, location, modifierFlags, timestamp, windowNumber, eventNumber,
            clickCount, pressure, null, null);
        synchronized (NSEvent.class) {
            lastMouseLocation = event.location;
        }
        return event;
    }

    public static NSEvent keyEvent(int type, NSPoint location, int modifierFlags, double timestamp,
                                   int windowNumber, Object context, String characters,
                                   String charactersIgnoringModifiers, boolean isARepeat, short keyCode) {
        return new NSEvent(type, location, modifierFlags, timestamp, windowNumber, 0, 0, 0,
            characters, charactersIgnoringModifiers);
    }

    /** Where the mouse is: the location of the last mouse event made. */
    public static synchronized NSPoint mouseLocation() {
        return lastMouseLocation;
    }

    public int type() {
        return type;
    }

    public NSPoint locationInWindow() {
        return location;
    }

    public int modifierFlags() {
        return modifierFlags;
    }

    public double timestamp() {
        return timestamp;
    }

    public int windowNumber() {
        return windowNumber;
    }

    public int eventNumber() {
        return eventNumber;
    }

    public int clickCount() {
        return clickCount;
    }

    public float pressure() {
        return pressure;
    }

    /** Null for a mouse event (Cocoa raises there). */
    public String characters() {
        return characters;
    }
}

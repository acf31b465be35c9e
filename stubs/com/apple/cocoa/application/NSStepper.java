// Stand-in for the Cocoa-Java class NSStepper: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

/** Holds its value and range (Cocoa's defaults: 0 to 59, step 1). */
public class NSStepper extends NSControl {
    private double minValue = 0;
    private double maxValue = 59;

    public NSStepper() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSStepper(NSRect frame) {
        super(frame);
        setDoubleValue(0);
    }

    public double minValue() {
        return minValue;
    }

    public void setMinValue(double value) {
        minValue = value;
    }

    public double maxValue() {
        return maxValue;
    }

    public void setMaxValue(double value) {
        maxValue = value;
    }

}

// Stand-in for the Cocoa-Java class NSComboBox: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field with a list of items: its own list, or a data source's
 * (numberOfItemsInComboBox, comboBoxObjectValueForItemAtIndex) when it uses one.
 */
public class NSComboBox extends NSTextField {
    private final List<Object> items = new ArrayList<>();
    private boolean usesDataSource;
    private Object dataSource;
    private int selectedIndex = -1;

    public NSComboBox() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSComboBox(NSRect frame) {
        super(frame);
    }

    public boolean usesDataSource() {
        return usesDataSource;
    }

    public void setUsesDataSource(boolean flag) {
        usesDataSource = flag;
    }

    public Object dataSource() {
        return dataSource;
    }

    public void setDataSource(Object source) {
        dataSource = source;
    }

    public void addItemWithObjectValue(Object value) {
        items.add(value);
    }

    public void removeAllItems() {
        items.clear();
        selectedIndex = -1;
    }

    public int numberOfItems() {
        if (!usesDataSource) {
            return items.size();
        }
        NSSelector count = new NSSelector("numberOfItemsInComboBox", new Class[] { NSComboBox.class });
        if (dataSource == null || !count.implementedByObject(dataSource)) {
            return 0;
        }
        return ((Number) count.invoke(dataSource, new Object[] { this })).intValue();
    }

    public Object itemObjectValueAtIndex(int index) {
        if (!usesDataSource) {
            return items.get(index);
        }
        NSSelector value = new NSSelector("comboBoxObjectValueForItemAtIndex",
            new Class[] { NSComboBox.class, Integer.TYPE });
        if (dataSource == null || !value.implementedByObject(dataSource)) {
            return null;
        }
        return value.invoke(dataSource, new Object[] { this, Integer.valueOf(index) });
    }

    /** Choosing an item from the list puts its value in the field. */
    public void selectItemAtIndex(int index) {
        selectedIndex = index;
        if (index >= 0) {
            setObjectValue(itemObjectValueAtIndex(index));
        }
    }
}

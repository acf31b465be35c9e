// Stand-in for the Cocoa-Java class NSTableColumn: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

public class NSTableColumn extends NSObject {
    private Object identifier;
    private NSCell dataCell = new NSTextFieldCell();
    private NSTableView tableView;

    public NSTableColumn() {
    }

    public NSTableColumn(Object identifier) {
        this.identifier = identifier;
    }

    public Object identifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    public NSCell dataCell() {
        return dataCell;
    }

    public void setTableView(NSTableView tableView) {
        this.tableView = tableView;
    }
}

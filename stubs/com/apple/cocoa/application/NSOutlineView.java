// Stand-in for the Cocoa-Java class NSOutlineView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Rows are the data source's items (outlineViewNumberOfChildrenOfItem, outlineViewChildOfItem,
 * null standing for the top), walked from the top through the expanded items and kept until
 * reloadData or an expand/collapse. Items are told apart by identity, as Cocoa does.
 */
public class NSOutlineView extends NSTableView {
    public static final String SelectionDidChangeNotification = "NSOutlineViewSelectionDidChangeNotification";

    private final Set<Object> expandedItems = Collections.newSetFromMap(new IdentityHashMap<>());
    private List<Object> rowItems;
    private List<Integer> rowLevels;

    public NSOutlineView() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSOutlineView(NSRect frame) {
        super(frame);
    }

    void forgetRows() {
        rowItems = null;
    }

    public int numberOfRows() {
        return rows().size();
    }

    public Object itemAtRow(int row) {
        List<Object> rows = rows();
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public int rowForItem(Object item) {
        List<Object> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public int levelForRow(int row) {
        rows();
        return row >= 0 && row < rowLevels.size() ? rowLevels.get(row) : -1;
    }

    public boolean isExpandable(Object item) {
        NSSelector expandable = new NSSelector("outlineViewIsItemExpandable",
            new Class[] { NSOutlineView.class, Object.class });
        if (item == null || dataSource() == null || !expandable.implementedByObject(dataSource())) {
            return false;
        }
        return ((Boolean) expandable.invoke(dataSource(), new Object[] { this, item })).booleanValue();
    }

    /**
     * No delegate is asked first (outlineViewShouldExpandItem) and no will-expand or did-expand
     * notification is posted in this stub, unlike Cocoa, which does both before and after an item
     * opens.
     */
    public void expandItem(Object item, boolean expandChildren) {
        if (!isExpandable(item)) {
            return;
        }
        expandedItems.add(item);
        if (expandChildren) {
            for (int i = 0; i < childCount(item); i++) {
                expandItem(child(i, item), true);
            }
        }
        rowsChanged();
    }

    /** Stand-in for an Option-click on a row's disclosure triangle: the row opens with all below it. */
    public void expandRow(int row) {
        expandItem(itemAtRow(row), true);
    }

    /** Stand-in helper (for printing an outline): the data source's value for a cell. */
    public Object objectValueAt(int row, NSTableColumn column) {
        NSSelector value = new NSSelector("outlineViewObjectValueForItem",
            new Class[] { NSOutlineView.class, NSTableColumn.class, Object.class });
        Object item = itemAtRow(row);
        if (item == null || dataSource() == null || !value.implementedByObject(dataSource())) {
            return null;
        }
        return value.invoke(dataSource(), new Object[] { this, column, item });
    }

    /**
     * Stand-in helper for editing a cell: the delegate may refuse (outlineViewShouldEditTableColumn),
     * else the data source gets the value (outlineViewSetObjectValueForItem).
     */
    public boolean setObjectValueAt(Object value, int row, NSTableColumn column) {
        Object item = itemAtRow(row);
        NSSelector shouldEdit = new NSSelector("outlineViewShouldEditTableColumn",
            new Class[] { NSOutlineView.class, NSTableColumn.class, Object.class });
        if (item == null || (delegate() != null && shouldEdit.implementedByObject(delegate())
                && !((Boolean) shouldEdit.invoke(delegate(), new Object[] { this, column, item })))) {
            return false;
        }
        return sendIfImplemented(dataSource(), "outlineViewSetObjectValueForItem",
            new Class[] { NSOutlineView.class, Object.class, NSTableColumn.class, Object.class },
            new Object[] { this, value, column, item });
    }

    String selectionNotificationName() {
        return SelectionDidChangeNotification;
    }

    String selectionDelegateMethod() {
        return "outlineViewSelectionDidChange";
    }

    private List<Object> rows() {
        if (rowItems == null) {
            rowItems = new ArrayList<>();
            rowLevels = new ArrayList<>();
            addRows(null, 0);
        }
        return rowItems;
    }

    private void addRows(Object parent, int level) {
        int count = childCount(parent);
        for (int i = 0; i < count; i++) {
            Object item = child(i, parent);
            rowItems.add(item);
            rowLevels.add(level);
            if (expandedItems.contains(item)) {
                addRows(item, level + 1);
            }
        }
    }

    private int childCount(Object item) {
        NSSelector count = new NSSelector("outlineViewNumberOfChildrenOfItem",
            new Class[] { NSOutlineView.class, Object.class });
        if (dataSource() == null || !count.implementedByObject(dataSource())) {
            return 0;
        }
        return ((Number) count.invoke(dataSource(), new Object[] { this, item })).intValue();
    }

    private Object child(int index, Object item) {
        NSSelector child = new NSSelector("outlineViewChildOfItem",
            new Class[] { NSOutlineView.class, Integer.TYPE, Object.class });
        return child.invoke(dataSource(), new Object[] { this, Integer.valueOf(index), item });
    }

    /** Rows moved: selected items stay selected where still shown; hidden ones are deselected. */
    private void rowsChanged() {
        List<Object> selectedItems = new ArrayList<>();
        for (int row : selectedRowList()) {
            selectedItems.add(itemAtRow(row));
        }
        Object lastItem = itemAtRow(selectedRow());
        rowItems = null;
        List<Integer> newRows = new ArrayList<>();
        for (Object item : selectedItems) {
            int row = rowForItem(item);
            if (row >= 0) {
                newRows.add(row);
            }
        }
        int lastRow = rowForItem(lastItem);
        if (lastRow < 0 && !newRows.isEmpty()) {
            lastRow = Collections.max(newRows);
        }
        setSelection(newRows, lastRow);
        if (newRows.size() != selectedItems.size()) {
            selectionDidChange();
        }
    }
}

// Stand-in for the Cocoa-Java class NSTableView: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Rows come from the data source (numberOfRowsInTableView, tableViewObjectValueForLocation); the
 * row count is kept until reloadData. Selection changes go to the delegate's
 * tableViewSelectionDidChange and are posted as NSTableViewSelectionDidChangeNotification.
 */
public class NSTableView extends NSControl {
    public static final String SelectionDidChangeNotification = "NSTableViewSelectionDidChangeNotification";

    private final List<NSTableColumn> columns = new ArrayList<>();
    private Object dataSource;
    private Object delegate;
    private NSSelector doubleAction;
    private int rowCount = -1;
    private final TreeSet<Integer> selectedRows = new TreeSet<>();
    private int lastSelectedRow = -1;
    private int clickedRow = -1;

    public NSTableView() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSTableView(NSRect frame) {
        super(frame);
    }

    public Object dataSource() {
        return dataSource;
    }

    public void setDataSource(Object source) {
        dataSource = source;
        forgetRows();
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void addTableColumn(NSTableColumn column) {
        columns.add(column);
        column.setTableView(this);
    }

    public NSArray tableColumns() {
        return new NSArray(columns.toArray());
    }

    public NSTableColumn tableColumnWithIdentifier(Object identifier) {
        for (NSTableColumn column : columns) {
            if (identifier != null && identifier.equals(column.identifier())) {
                return column;
            }
        }
        return null;
    }

    /** Forgets the row count and drops selected rows that no longer exist. */
    public void reloadData() {
        forgetRows();
        if (selectedRows.isEmpty()) {
            return;
        }
        int count = numberOfRows();
        if (selectedRows.last() >= count) {
            selectedRows.tailSet(count).clear();
            if (lastSelectedRow >= count) {
                lastSelectedRow = selectedRows.isEmpty() ? -1 : selectedRows.last();
            }
            selectionDidChange();
        }
    }

    /** The data source is asked again the next time rows are needed. */
    void forgetRows() {
        rowCount = -1;
    }

    public int numberOfRows() {
        if (rowCount < 0) {
            NSSelector count = new NSSelector("numberOfRowsInTableView", new Class[] { NSTableView.class });
            if (dataSource == null || !count.implementedByObject(dataSource)) {
                return 0;
            }
            rowCount = ((Number) count.invoke(dataSource, new Object[] { this })).intValue();
        }
        return rowCount;
    }

    /** Stand-in helper (for printing a table): the data source's value for a cell. */
    public Object objectValueAt(int row, NSTableColumn column) {
        NSSelector value = new NSSelector("tableViewObjectValueForLocation",
            new Class[] { NSTableView.class, NSTableColumn.class, Integer.TYPE });
        if (dataSource == null || !value.implementedByObject(dataSource)) {
            return null;
        }
        return value.invoke(dataSource, new Object[] { this, column, Integer.valueOf(row) });
    }

    /**
     * Stand-in helper for editing a cell: the delegate may refuse (tableViewShouldEditLocation),
     * else the data source gets the value (tableViewSetObjectValueForLocation).
     */
    public boolean setObjectValueAt(Object value, int row, NSTableColumn column) {
        NSSelector shouldEdit = new NSSelector("tableViewShouldEditLocation",
            new Class[] { NSTableView.class, NSTableColumn.class, Integer.TYPE });
        if (delegate != null && shouldEdit.implementedByObject(delegate)
                && !((Boolean) shouldEdit.invoke(delegate, new Object[] { this, column, Integer.valueOf(row) }))) {
            return false;
        }
        return sendIfImplemented(dataSource, "tableViewSetObjectValueForLocation",
            new Class[] { NSTableView.class, Object.class, NSTableColumn.class, Integer.TYPE },
            new Object[] { this, value, column, Integer.valueOf(row) });
    }

    /** The last row selected, -1 when none is. */
    public int selectedRow() {
        return lastSelectedRow;
    }

    /** A row outside the table is ignored. */
    public void selectRow(int row, boolean byExtendingSelection) {
        if (row < 0 || row >= numberOfRows()) {
            return;
        }
        boolean changed = !selectedRows.contains(row) || (!byExtendingSelection && selectedRows.size() > 1);
        if (!byExtendingSelection) {
            selectedRows.clear();
        }
        selectedRows.add(row);
        lastSelectedRow = row;
        if (changed) {
            selectionDidChange();
        }
    }

    public void setDoubleAction(NSSelector action) {
        doubleAction = action;
    }

    /** Stand-in for a click on a row: selects it and sends the action. */
    public void clickRow(int row) {
        click(row, action());
    }

    /** Stand-in for a double click on a row: selects it and sends the double action. */
    public void doubleClickRow(int row) {
        click(row, doubleAction);
    }

    private void click(int row, NSSelector selector) {
        selectRow(row, false);
        clickedRow = row;
        try {
            if (isEnabled()) {
                sendAction(selector, target());
            }
        } finally {
            clickedRow = -1;
        }
    }

    /** Tells the delegate and posts the notification (the outline view uses its own names). */
    void selectionDidChange() {
        NSNotification notification = new NSNotification(selectionNotificationName(), this, null);
        sendIfImplemented(delegate, selectionDelegateMethod(), new Class[] { NSNotification.class },
            new Object[] { notification });
        NSNotificationCenter.defaultCenter().postNotification(notification);
    }

    String selectionNotificationName() {
        return SelectionDidChangeNotification;
    }

    String selectionDelegateMethod() {
        return "tableViewSelectionDidChange";
    }

    List<Integer> selectedRowList() {
        return new ArrayList<>(selectedRows);
    }

    /** Replaces the selection without telling anyone (the outline view's rows moved). */
    void setSelection(List<Integer> rows, int lastRow) {
        selectedRows.clear();
        selectedRows.addAll(rows);
        lastSelectedRow = lastRow;
    }
}

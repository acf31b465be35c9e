/*
 * Feeds a read-only Cocoa table from a Vector of errors. The base class fills the line and message
 * columns through the two description hooks, while the id column is answered here from the
 * trans-unit ID. Every element must be an XliffBasedPOError for the id column and errorForIndex to
 * work, since both cast to that type.
 */
package com.ralritor.cocoa.loc.po;

import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.ralritor.cocoa.utils.VectorTableDataSource;

import java.util.Vector;

public class POErrorsDataSource extends VectorTableDataSource {
    private static final String kLineNumberColumnID = "line";
    private static final String kErrorMessageColumnID = "msg";
    private static final String kTransUnitIDColumnID = "id";

    public POErrorsDataSource(Vector data) {
        // The line column is passed as the index column and msg as the content column, matching
        // the two overrides below.
        super(data, kLineNumberColumnID, kErrorMessageColumnID);
        setItemsAreEditable(false);
    }

    public Object tableViewObjectValueForLocation(NSTableView view,
            NSTableColumn column, int index) {
        Object retVal;
        // Only the id column is handled here; any other identifier falls back to the base lookup
        // by row index.
        if (((String) column.identifier()).equals(kTransUnitIDColumnID)) {
            retVal = getIDDescription(mData.elementAt(index));
        } else {
            retVal = super.tableViewObjectValueForLocation(view, column, index);
        }
        return retVal;
    }

    private String getIDDescription(Object item) {
        XliffBasedPOError error = (XliffBasedPOError) item;
        return error.getTransUnitID();
    }

    protected String getContentDescriptionForItem(Object item, int index) {
        return ((POError) item).getErrorMessage();
    }

    protected String getIndexColumnDescritionForItem(Object item, int index) {
        return Integer.toString(((POError) item).getLineNumber());
    }

    public XliffBasedPOError errorForIndex(int index) {
        return (XliffBasedPOError) mData.elementAt(index);
    }
}

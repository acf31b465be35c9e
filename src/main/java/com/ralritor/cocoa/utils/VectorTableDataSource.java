/*
 * Serves a Vector as the data of an NSTableView with two recognised columns, chosen by identifier.
 * The index column shows 1-based row numbers and the content column shows each element's toString
 * text. Edits from the table replace elements in the content column only. Whether the table may
 * edit at all depends on mEditableFlag, set through setItemsAreEditable. Subclasses can change the
 * shown text by overriding the two description methods.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;

import java.util.Vector;

public class VectorTableDataSource
{
    /**
     * Holds the caller's own Vector reference, so changes made by the caller or through getData
     * show in the table when it next reloads.
     */
    protected Vector mData;
    
    boolean mEditableFlag = false;

    String mContentColumnID = "";
    String mIndexColumnID = "";
    
    public void setItemsAreEditable(boolean editable)
    {
        mEditableFlag = editable;
    }
    
    public boolean areItemsEditable()
    {
        return mEditableFlag;
    }
    
    public VectorTableDataSource()
    {

    }
    
    public VectorTableDataSource(Vector v, String indexColumnID, String contentColumnID)
    {
        setData(v,indexColumnID,contentColumnID);
    }
    
    public void setData(Vector v, String indexColumnID, String contentColumnID )
    {
        
        mData = v;
        mIndexColumnID = indexColumnID;
        mContentColumnID = contentColumnID;
    }
    
    /**
     * Replaces only the vector and keeps the column identifiers already set.
     */
    public void setData(Vector v)
    {
        mData = v;
    }
    
    public Vector getData()
    {
        return mData;
    }
    
    
  public int numberOfRowsInTableView(NSTableView tableView)
    {

        if (null == mData)
        {
            return 0;
        }
        else
        {
            return mData.size();
        }
    }
    
    
    public Object tableViewObjectValueForLocation(NSTableView tableView, NSTableColumn column, int rowIndex) 
    {
        String result = "";
        String columnIdentifer = (String)column.identifier();
        Object item = mData.elementAt(rowIndex);
        // Columns that match neither identifier show an empty string.
        if ((null != columnIdentifer) && (columnIdentifer.equals(mIndexColumnID)))
        {
            result = getIndexColumnDescritionForItem(item, rowIndex);
        }
        else if ((null != columnIdentifer) && (columnIdentifer.equals(mContentColumnID)))
        {
            result = getContentDescriptionForItem(item, rowIndex);
        }
        return result;
    }
    
    protected String getContentDescriptionForItem(Object item, int index)
    {
        // Reads the element again by index rather than using item; when called from
        // tableViewObjectValueForLocation both are the same object.
        return mData.elementAt(index).toString();
    }
    
    protected String getIndexColumnDescritionForItem(Object item, int index)
    {
        // Row 0 shows as "1" and row 4 as "5".
        return Integer.toString(index+1);
    }
    
    public void tableViewSetObjectValueForLocation(NSTableView tableView, Object anObject, NSTableColumn column, int rowIndex) 
    {
        String columnID = (String)column.identifier();
        if (columnID.equals(mContentColumnID))
        {
            // The edited object replaces the element at that row; the index column is never
            // written.
            mData.setElementAt(anObject, rowIndex);
        }
        else
        {
            System.out.println("VectorTableDataSource.tableViewSetObjectValueForLocation() asked to set value for invalid Column : " + columnID);
        }

    }

    public boolean tableViewShouldEditLocation(NSTableView theView, NSTableColumn aColumn, int rowIndex)
    {
        System.out.println("VectorTableDataSource.tableViewShouldEditLocation()" + areItemsEditable());
        // Gives the same answer for every row and column; false until setItemsAreEditable(true) is
        // called.
        return areItemsEditable();
    }
    
    
}

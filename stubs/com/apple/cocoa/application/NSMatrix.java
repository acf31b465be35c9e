// Stand-in for the Cocoa-Java class NSMatrix: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of cells (radio buttons, as the program uses it) with one selected cell: the selected
 * cell is on, the others off, and the matrix's value is the selected cell's.
 */
public class NSMatrix extends NSControl {
    private final List<NSCell> cells = new ArrayList<>();
    private NSCell selectedCell;

    public NSMatrix() {
        this(new NSRect(0, 0, 0, 0));
    }

    public NSMatrix(NSRect frame) {
        super(frame);
    }

    /** Stand-in for the nib loader: adds a cell after the others; the first one is selected. */
    public void addCell(NSCell cell) {
        cells.add(cell);
        if (selectedCell == null) {
            selectCell(cell);
        }
    }

    public NSCell cellWithTag(int tag) {
        for (NSCell cell : cells) {
            if (cell.tag() == tag) {
                return cell;
            }
        }
        return null;
    }

    public NSCell selectedCell() {
        return selectedCell;
    }

    public int selectedTag() {
        return selectedCell != null ? selectedCell.tag() : -1;
    }

    /** Answers false (and keeps the selection) when no cell has the tag. */
    public boolean selectCellWithTag(int tag) {
        NSCell cell = cellWithTag(tag);
        if (cell == null) {
            return false;
        }
        selectCell(cell);
        return true;
    }

    public void selectCell(NSCell cell) {
        selectedCell = cell;
        for (NSCell each : cells) {
            each.setState(each == cell ? NSCell.OnState : NSCell.OffState);
        }
    }

    public Object objectValue() {
        return selectedCell != null ? selectedCell.objectValue() : null;
    }

    public void setObjectValue(Object value) {
        if (selectedCell != null) {
            selectedCell.setObjectValue(value);
        }
    }
}

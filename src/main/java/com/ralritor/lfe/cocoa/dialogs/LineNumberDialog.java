/*
 * Asks for a line number in a modal dialog loaded from the POLineNumber nib. getLineNumber builds
 * a fresh dialog on each call, runs it modally, and returns either the field's integer or
 * kUserCanceled.
 */
package com.ralritor.lfe.cocoa.dialogs;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;

/** 
 * The Line Number dialog.  This dialog asks for a line number in a modal window and
 * returns kUserCanceled if the user cancels.
 */
public class LineNumberDialog extends LFDialogController { 
    protected NSTextField                   iLineNumber;

    /**
     * Returned whenever the dialog ends with any choice other than OK, including cancel.
     */
    public static final int                 kUserCanceled = -1;

        //------------------------------------------------------------------------------------
    public LineNumberDialog() {
        super("POLineNumber");
        }
    
        //------------------------------------------------------------------------------------
    public static int getLineNumber(NSWindow modalViewer) {
        LineNumberDialog thisDialog = new LineNumberDialog();
        return thisDialog.internalGetLineNumber(modalViewer);
    }
    
        //------------------------------------------------------------------------------------
    public static int getLineNumber() {
        return LineNumberDialog.getLineNumber(null);
    }
    
        //------------------------------------------------------------------------------------
    protected int internalGetLineNumber(Object modalViewer) {
        runModally(modalViewer);
        // runModally returns only after cancel or finished has ended the modal loop, so
        // mUserChoice is final here. iLineNumber is read only when the choice is OK.
        return (kOkayChoice == mUserChoice) ? 
            iLineNumber.intValue() : 
            LineNumberDialog.kUserCanceled;                
    }
    }

/*
 * Contract for pushing an edit at a text-storage location back into the XLIFF model.
 */
package com.ralritor.lfe.cocoa.editor;

public interface TextViewChangeHelper {
    public void textDidChange(int startLocation, int changeInLength, String newString, Object context);
}

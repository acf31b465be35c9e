/*
 * Declares the callback an object provides to receive an NSAlert's return code and context.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSAlert;

public interface AlertSheetInterface {
    void alertDidEnd(NSAlert as, int returnCode, Object context);
}

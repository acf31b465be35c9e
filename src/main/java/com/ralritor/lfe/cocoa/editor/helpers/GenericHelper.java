/*
 * Helper that keeps every base-class default and reports a wildcard data type.
 */
package com.ralritor.lfe.cocoa.editor.helpers;

public class GenericHelper extends SpecialisedEditHelper {
    public String getSupportedDataType() {
        return "*"; // i.e. handles everything
    }
}

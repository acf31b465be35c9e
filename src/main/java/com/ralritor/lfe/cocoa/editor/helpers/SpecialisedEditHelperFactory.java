/*
 * Maps an XLIFF file's data type to its edit helper. Helpers are registered by data type,
 * lowercased, in the shared instance's map. Lookups lowercase the requested type, and an unknown
 * type gets a new GenericHelper. A trans-unit lookup first reads the data type of the file that
 * owns it.
 */
package com.ralritor.lfe.cocoa.editor.helpers;

import com.ralritor.lfe.xliff.dom.XliffDefinitions;
import com.ralritor.lfe.xliff.tree.TSetXElement;

import java.util.HashMap;

import org.w3c.dom.Element;

public class SpecialisedEditHelperFactory {
    private static SpecialisedEditHelperFactory sharedInstance;

    public static SpecialisedEditHelperFactory sharedInstance() {
        if (null == sharedInstance) {
            sharedInstance = new SpecialisedEditHelperFactory();
        }
        return sharedInstance;
    }

    /**
     * Keys are lowercase data-type strings, each mapped to one helper instance that is reused for
     * every lookup.
     */
    HashMap mRegisteredHelpers = new HashMap();

    public SpecialisedEditHelperFactory() {

        registerHelper(new POHelper());
            registerHelper(new HTMLHelper());
    }

    private void registerHelper(SpecialisedEditHelper helper) {
        // Registering a second helper for the same type replaces the first.
        mRegisteredHelpers.put(helper.getSupportedDataType().toLowerCase(), helper);
    }

    public SpecialisedEditHelper getSpecialisedHelperForTransUnit(Element transUnit) {
        // Any element that is not a trans-unit is rejected with IllegalArgumentException.
        if (false == XliffDefinitions.isATransUnit(transUnit)) {
            throw new IllegalArgumentException();
        }
        return getSpecialisedHelperForDataType(new TSetXElement(transUnit).getOwnerFileXElement().dataType());
    }

    public SpecialisedEditHelper getSpecialisedHelperForDataType(String dataType) {
        // The lookup always uses the shared instance's map, even when called on another instance;
        // for example "PO" becomes "po" and yields the POHelper.
        SpecialisedEditHelper helper = (SpecialisedEditHelper) sharedInstance().mRegisteredHelpers.get(dataType.toLowerCase());
        if (null == helper) {
            // A new GenericHelper is created on every miss.
            helper = sharedInstance().getDefaultHelper();
        }
        return helper;
    }

    private SpecialisedEditHelper getDefaultHelper() {
        return new GenericHelper();
    }
}

/*
 * Forwards localized-string lookups to one bridge object, which a cross-platform factory creates
 * when the class loads.
 */
package com.ralritor.loc;

import com.ralritor.prefs.GlobalCrossPlatformFactory;

/**
 * LocUtils
 */
public class LocUtils {

    private static LocUtilsBridgeInterface mResources = GlobalCrossPlatformFactory.createLocUtils();

    public static String locString(String inKey, String inComment) {
        return mResources.locString(inKey, inComment);

    }
}

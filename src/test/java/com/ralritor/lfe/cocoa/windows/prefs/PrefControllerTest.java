/*
 * Works with the shared preference window controller and its panes directly in one JVM, with a
 * temporary home. One test checks how panes are looked up by identifier, the window height for the
 * editor pane, and that the pane of a closed window does not save on the global save notification.
 * The other saves and reloads the diff-word fonts to show that added and removed words keep
 * separate fonts.
 */
package com.ralritor.lfe.cocoa.windows.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.ralritor.lfe.prefs.UtilityPrefs;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrefControllerTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void useAFreshHome() {
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @Test
    public void eachPaneAnswersForItsOwnTabAndOnlyWhileItsWindowIsOpen() {
        PreferenceWindowController prefs = PreferenceWindowController.sharedInstance();
        assertTrue(PrefController.getPrefControllerForIdentifier("autotranslation") instanceof AutoTranslationStatusPrefController);
        prefs.selectPrefPane("editor");
        // Selecting the editor pane resizes the window to exactly 385 points high.
        assertEquals(385f, prefs.window().frame().height(), 0f);

        GettextPrefController gettext = (GettextPrefController) PrefController.getPrefControllerForIdentifier("gettext");
        gettext.iLocation.setStringValue("/closed/window/msgfmt");
        prefs.window().performClose(null);
        // The gettext location was edited before the window closed, so this save notification must
        // leave the default /sw/bin/msgfmt in the preferences.
        NSNotificationCenter.defaultCenter().postNotification(PrefController.kSavePrefsNotification, null);
        assertEquals("/sw/bin/msgfmt", UtilityPrefs.userPrefs().getPref("Gettext.msgfmt.location", ""));
    }

    @Test
    public void addedAndRemovedWordFontsAreKeptApart() {
        PreferenceWindowController.sharedInstance();
        TextStylePrefController pane = (TextStylePrefController) PrefController.getPrefControllerForIdentifier("editor");
        pane.mFonts.put(TextStylePrefController.DIFF_ADDED_WORD, NSFont.fontWithNameAndSize("Times-Bold", 14));
        pane.mFonts.put(TextStylePrefController.DIFF_REMOVED_WORD, NSFont.fontWithNameAndSize("Courier", 10));
        // Saving and then reloading reads both fonts back from the preferences, so each key must
        // return its own font rather than one overwriting the other.
        pane.savePrefs();
        pane.loadFonts();
        assertEquals("Times-Bold", ((NSFont) pane.mFonts.get(TextStylePrefController.DIFF_ADDED_WORD)).fontName());
        assertEquals("Courier", ((NSFont) pane.mFonts.get(TextStylePrefController.DIFF_REMOVED_WORD)).fontName());
    }
}

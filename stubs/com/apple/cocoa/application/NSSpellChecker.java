// Stand-in for the Cocoa-Java class NSSpellChecker: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

// Spell checking is a host service that is not rebuilt: the checker keeps its language and
// panel, and every check finds nothing misspelled.
public class NSSpellChecker extends NSObject {
    private static NSSpellChecker shared;

    private String language = "en";
    private NSPanel spellingPanel;

    private NSSpellChecker() {
    }

    public static synchronized NSSpellChecker sharedSpellChecker() {
        if (null == shared) {
            shared = new NSSpellChecker();
        }
        return shared;
    }

    public String language() {
        return language;
    }

    public boolean setLanguage(String language) {
        if (null == language) {
            return false;
        }
        this.language = language;
        return true;
    }

    // The first misspelled word at or after start: always {NotFound, 0}, nothing found.
    public NSRange checkSpellingOfString(String string, int start) {
        return new NSRange(Integer.MAX_VALUE, 0);
    }

    // What the spelling panel would show: the word, or an empty field when the check is done.
    public void updateSpellingPanelWithMisspelledWord(String word) {
        NSApplication.say(word.isEmpty() ? "Spelling: no misspelled word found" : "Spelling: " + word);
    }

    public NSPanel spellingPanel() {
        if (null == spellingPanel) {
            spellingPanel = new NSPanel();
            spellingPanel.setTitle("Spelling");
        }
        return spellingPanel;
    }
}

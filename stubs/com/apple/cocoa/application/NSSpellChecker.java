// Stand-in for the Cocoa-Java class NSSpellChecker: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

// Spell checking is a host service that is not rebuilt: the checker looks words up in the plain
// word list of its language (Debian's wamerican and wfrench, in /usr/share/dict); a language with
// no list is refused. Its panel shows the misspelled word and the listed words one edit away.
public class NSSpellChecker extends NSObject {
    private static final String DICTIONARIES = "/usr/share/dict/";
    private static final Map<String, String> WORD_LISTS = Map.of("en", "american-english", "fr", "french");

    private static NSSpellChecker shared;

    private String language = "en";
    private Set<String> words;
    private SpellingPanel spellingPanel;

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

    // A locale ("fr", "fr_FR", "fr-FR") is taken by its language, when there is a list for it.
    public boolean setLanguage(String language) {
        if (null == language || !new File(DICTIONARIES + listFor(language)).isFile()) {
            return false;
        }
        if (!listFor(language).equals(listFor(this.language))) {
            words = null;
        }
        this.language = language;
        return true;
    }

    private static String listFor(String language) {
        return WORD_LISTS.getOrDefault(language.split("[-_]")[0].toLowerCase(), "");
    }

    private Set<String> words() {
        if (null == words) {
            try {
                words = new HashSet<>(Files.readAllLines(new File(DICTIONARIES + listFor(language)).toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                words = new HashSet<>();
            }
        }
        return words;
    }

    private boolean isListed(String word) {
        return words().contains(word) || words().contains(word.toLowerCase());
    }

    // The first word not in the list that starts at or after start (a word the start falls in is
    // passed over); {NotFound, 0} when there is none, or no list to look in.
    public NSRange checkSpellingOfString(String string, int start) {
        int i = words().isEmpty() ? string.length() : start;
        if (i > 0 && i < string.length() && isWordCharacter(string, i - 1)) {
            while (i < string.length() && isWordCharacter(string, i)) {
                i++;
            }
        }
        while (i < string.length()) {
            if (!isWordCharacter(string, i)) {
                i++;
                continue;
            }
            int end = i;
            while (end < string.length() && isWordCharacter(string, end)) {
                end++;
            }
            if (!isListed(string.substring(i, end))) {
                return new NSRange(i, end - i);
            }
            i = end;
        }
        return new NSRange(Integer.MAX_VALUE, 0);
    }

    // Letters, and an apostrophe between letters ("don't").
    private static boolean isWordCharacter(String s, int i) {
        char c = s.charAt(i);
        return Character.isLetter(c) || (c == '\'' && i > 0 && i + 1 < s.length()
                && Character.isLetter(s.charAt(i - 1)) && Character.isLetter(s.charAt(i + 1)));
    }

    // The listed words one deletion, swap, change or insertion away, capitalised like the word.
    private List<String> guessesFor(String word) {
        Set<Character> letters = new TreeSet<>();
        for (String w : words()) {
            for (char c : w.toCharArray()) {
                letters.add(c);
            }
        }
        String lower = word.toLowerCase();
        Set<String> edits = new LinkedHashSet<>();
        for (int i = 0; i <= lower.length(); i++) {
            String head = lower.substring(0, i), tail = lower.substring(i);
            if (!tail.isEmpty()) {
                edits.add(head + tail.substring(1));
            }
            if (tail.length() > 1) {
                edits.add(head + tail.charAt(1) + tail.charAt(0) + tail.substring(2));
            }
            for (char c : letters) {
                if (!tail.isEmpty()) {
                    edits.add(head + c + tail.substring(1));
                }
                edits.add(head + c + tail);
            }
        }
        List<String> guesses = new ArrayList<>();
        for (String edit : edits) {
            if (!edit.equals(lower) && words().contains(edit)) {
                boolean capital = !word.isEmpty() && Character.isUpperCase(word.charAt(0));
                guesses.add(capital ? Character.toUpperCase(edit.charAt(0)) + edit.substring(1) : edit);
            }
        }
        return guesses;
    }

    // What the spelling panel shows: the word and its guesses, or an empty field when the check
    // is done.
    public void updateSpellingPanelWithMisspelledWord(String word) {
        SpellingPanel panel = (SpellingPanel) spellingPanel();
        panel.guesses = word.isEmpty() ? new ArrayList<>() : guessesFor(word);
        panel.iGuesses.reloadData();
        panel.iWordField.setStringValue(panel.guesses.isEmpty() ? word : panel.guesses.get(0));
        NSApplication.say(word.isEmpty() ? "Spelling: no misspelled word found"
                : "Spelling: " + word + ", guesses: " + String.join(", ", panel.guesses));
    }

    public NSPanel spellingPanel() {
        if (null == spellingPanel) {
            spellingPanel = new SpellingPanel();
        }
        return spellingPanel;
    }

    // The panel's controls are its own fields, so the driver reaches them as outlets: the word
    // field (the correction Change sends), the guesses (a click puts one in the field), and the
    // buttons, whose actions go down the responder chain to the text being checked.
    static class SpellingPanel extends NSPanel {
        List<String> guesses = new ArrayList<>();
        final NSTextField iWordField = new NSTextField();
        final NSTableView iGuesses = new NSTableView();
        final NSButton iChangeButton = button("Change", "change", this);
        final NSButton iFindNextButton = button("Find Next", "checkSpelling", null);
        final NSButton iIgnoreButton = button("Ignore", "ignoreSpelling", null);

        SpellingPanel() {
            setTitle("Spelling");
            iGuesses.addTableColumn(new NSTableColumn("guess"));
            iGuesses.setDataSource(this);
            iGuesses.setTarget(this);
            iGuesses.setAction(new NSSelector("takeGuess", new Class[] { Object.class }));
        }

        private static NSButton button(String title, String action, Object target) {
            NSButton button = new NSButton();
            button.setTitle(title);
            button.setAction(new NSSelector(action, new Class[] { Object.class }));
            button.setTarget(target);
            return button;
        }

        public int numberOfRowsInTableView(NSTableView table) {
            return guesses.size();
        }

        public Object tableViewObjectValueForLocation(NSTableView table, NSTableColumn column, int row) {
            return guesses.get(row);
        }

        void takeGuess(Object sender) {
            iWordField.setStringValue(guesses.get(iGuesses.selectedRow()));
        }

        void change(Object sender) {
            NSApplication.sharedApplication().sendActionToTargetFrom(
                new NSSelector("changeSpelling", new Class[] { Object.class }), null, iWordField);
        }
    }
}

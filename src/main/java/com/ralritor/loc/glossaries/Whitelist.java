package com.ralritor.loc.glossaries;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Whitelist - a List encapsulation with some tracking and clean capabilities.
 */
public class Whitelist {

    /**
     * Holds regex strings; clean removes every match of each one, in list order.
     */
    private List storage = new ArrayList();             // the list
    protected WhitelistSerialiser serialiser;          // to save to permanent storage. Can by null
    private String path;                                // our name
    private boolean readFailed;                         // stored entries could not be read

    Matcher nonWordMatcher = Pattern.compile("\\W").matcher("");

    /**
     * Default constructor
     */
    public Whitelist() {
        this(null, null);
    }

    public Whitelist(String inPath) {
        this(inPath, new WhitelistTextSerializer(inPath));
    }

    /**
     * Specific constructor
     */
    public Whitelist(String inPath, WhitelistSerialiser inSerialiser) {
        // setSerialiser replaces path with the serialiser's path and loads its entries, so
        // assigning path afterwards makes inPath win.
        setSerialiser(inSerialiser);
        path = inPath;
    }

    /**
     * 1st responder method: adds a word to the list
     *
     * Returns a String describing the syntax error (if any)
     */
    public String add(String inRegEx) {
        // Only patterns that compile are stored. Each add rewrites the whole list through flush; a
        // write failure is only printed, and the return value reports syntax problems only.
        String problem = checkForSyntaxError(inRegEx);
        if (null == problem) {
            storage.add(inRegEx);
            try {
                flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return problem;
    }

    /**
     * Writes itself to disk
     */
    public void flush() throws IOException {
        if (readFailed) {
            throw new IOException("Stored whitelist could not be read; not overwriting it");
        }
        serialiser.archive(storage);
    }

    /**
     * Returns the number of words
     */
    public int length() {
        return storage.size();
    }

    /**
     * Returns the word at index
     */
    public String item(int inIndex) {
        return (String) storage.get(inIndex);
    }

    /**
     * Returns true if the list contains the word
     */
    public boolean contains(String inRegEx) {
        // Only the argument is trimmed; entries are stored exactly as added, so an entry with
        // surrounding spaces never matches here.
        return storage.contains(inRegEx.trim());
    }

    /**
     * Returns the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the list's path.
     */
    public void setPath(String inPath) {
        path = inPath;
    }

    /**
     * Returns a cleaned string after regex substitutions
     */
    public String clean(String inString) {
        String result = inString;

        // Each pattern runs on the output of the previous one, so order matters: with "c" then
        // "ab", "acbx" becomes "x"; with "ab" then "c" it becomes "abx".
        Iterator iter = storage.iterator();
        while (iter.hasNext()) {
            String regEx = (String) iter.next();
            result = result.replaceAll(regEx, "");
        }

        return result;
    }

    public WhitelistSerialiser getSerialiser() {
        return serialiser;
    }

    public void setSerialiser(WhitelistSerialiser inSerialiser) {
        serialiser = inSerialiser;
        if (null != serialiser) {
            path = serialiser.getPath();
            readFailed = false;
            try {
                // If reading fails, the previous list stays in place. Invalid patterns read from
                // the file are dropped in memory and stay in the file until the next flush.
                storage = serialiser.unarchive();
                removeItemsWithSyntaxErrors(storage);
            } catch (IOException e) {
                // A missing file (first run) holds no entries to lose.
                readFailed = new File(path).exists();
            }
        }
    }

    /**
     * In order to avoid problems down the line, we go through our list and remove and invalid regex
     */
    public void removeItemsWithSyntaxErrors(List inList) {
        // Bad items are collected first and removed afterwards, because removing during iteration
        // would throw ConcurrentModificationException. removeAll also drops duplicate copies.
        List scrublist = new ArrayList();
        Iterator iter = inList.iterator();
        while (iter.hasNext()) {
            String item = (String) iter.next();
            String problem = checkForSyntaxError(item);
            if (null != problem) {
                warnAboutSyntaxError(item, problem);
                scrublist.add(item);
            }
        }

        inList.removeAll(scrublist);
    }

    /**
     * Tests a String in regex format returning a String describing the problem if
     * it fails to compile
     */
    public String checkForSyntaxError(String inRegEx) {
        String problem = null;
        try {
            // The pattern is compiled only to validate it; the compiled result is discarded.
            Pattern.compile(inRegEx);
        } catch (PatternSyntaxException e) {
            problem = e.getLocalizedMessage();
        }

        return problem;
    }

    protected void warnAboutSyntaxError(String inRegEx, String inProblem) {
        System.out.println(inProblem);
    }
}

/*
 * Stores a whitelist as a UTF-8 text file with one entry per line at a settable path. Whitelist
 * calls unarchive when its serialiser is set, and flushes through archive after each accepted add,
 * so the file always mirrors the whole list.
 */
package com.ralritor.loc.glossaries;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * WhitelistTextSerializer - writes a List where each word is on a line.
 */
public class WhitelistTextSerializer implements WhitelistSerialiser {

    private String path;

    /**
     * Default constructor
     */
    public WhitelistTextSerializer(String inFilepath) {
        path = inFilepath;
    }

    /**
     * Presents the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path.
     */
    public void setPath(String inPath) {
        path = inPath;
    }

    public void archive(List inList) throws IOException {
        doArchive(inList);
    }

    private void doArchive(List inList) throws IOException {
        // Opening the stream truncates any existing file, so each archive rewrites the whole list
        // rather than appending.
        Writer out = new OutputStreamWriter(new FileOutputStream(getPath()), "UTF-8");
        Iterator iter = inList.iterator();
        while (iter.hasNext()) {
            String word = (String) iter.next();
            out.write(word);
            // Each entry ends with a newline, so an entry containing a line break would reload as
            // two entries.
            out.write("\n");
        }
        out.close();
    }

    public List unarchive() throws IOException {
        return doUnarchive();
    }

    private List doUnarchive() throws IOException {
        // create a list and stuff it from the text file
        List list = new ArrayList();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(getPath()), "UTF-8"));
        String aWord;
        try {
            // readLine drops line terminators but keeps empty lines, so a blank line reloads as an
            // empty-string entry.
            while (null != (aWord = in.readLine())) {
                list.add(aWord);
            }
        } finally {
            in.close();
        }

        return list;
    }
}

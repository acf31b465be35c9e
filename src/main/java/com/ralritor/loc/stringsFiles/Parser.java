package com.ralritor.loc.stringsFiles;

import com.ralritor.utils.UnicodeUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.regex.Matcher;

/**
 * A simple-minded lexer/parser for strings files.
 */
public class Parser
{
    /**
     * Our line-oriented reader
     */
    private BufferedReader mReader;
    /**
     * convenience variable for error reporting
     */
    private int mLineCount;

    /**
     * @return A reader on the file
     * @throws FileNotFoundException
     */
    private static InputStreamReader getReaderForFileAtPath(String path) throws FileNotFoundException
    {
        // FileReader decodes with the platform default charset, and that is the encoding recorded
        // for the document.
        return new FileReader(path);
    }

    static StringsFileDocument parseFileAtPath(String path) throws FileNotFoundException, IOException, ParseException
    {
        InputStreamReader reader = getReaderForFileAtPath(path);
        try
        {
            StringsFileDocument result = Parser.parse(reader);
            result.setOriginalFilename(path);
            return result;
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Transform a stream into a strings file document
     * 
     * @param reader The stream to parse 
     * @return The parsed document, with the reader's encoding recorded
     * @throws IOException Something bad happened during parsing
     */
    public static StringsFileDocument parse(InputStreamReader reader) throws IOException, ParseException
    {
        StringsFileDocument result = null;

        result = Parser.parse((Reader) reader);
        // This overwrites the encoding stored reflectively during parsing with the one reported
        // directly by the reader.
        result.setEncoding(reader.getEncoding());

        return result;
    }

    public static StringsFileDocument parse(Reader reader) throws IOException, ParseException
    {
        Parser parser = new Parser();
        return parser.doPrivateParse(reader);
    }

    protected StringsFileDocument doPrivateParse(Reader reader) throws IOException, ParseException
    {
        StringsFileDocument result = new StringsFileDocument();
        Entry entry;

        storeEncodingInDocument(reader, result);
        mReader = new BufferedReader(reader);

        while (null != (entry = nextEntry()))
            result.add(entry);

        return result;
    }

    private void storeEncodingInDocument(Reader reader, StringsFileDocument result)
    {
        try
        {
            // get the encoding, if the reader offers a getEncoding method
            Method methodToFind = reader.getClass().getMethod("getEncoding");
            String theEncoding = (String) methodToFind.invoke(reader);
            System.out.println("theEncoding taken from reader = '" + theEncoding + "'");
            result.setEncoding(theEncoding);
        }
        catch (Exception e)
        {
            // ignore it -- the document will have no encoding
        }
    }

    /**
     * Grab the next entry in the document
     */
    private Entry nextEntry() throws IOException, ParseException
    {
        Entry result = new Entry();
        // eof stays true only if nothing but blank lines remain. A trailing comment with no key
        // after it still returns an entry that has only a comment.
        boolean eof = true;
        String line;

        // ignore empty lines; comments are collected until a key/value line is found
        while (null != (line = readLine()))
        {
            // may need to strip off the utf-8 byte order mark
            if ((line.length() > 0) && (line.charAt(0) == UnicodeUtilities.kByteOrderMarker))
            {
                line = line.substring(1);
            }

            String trimmed = line.trim();

            if (trimmed.startsWith(StringsFileDefinitions.kMultiLineCommentStart))
            {
                result.setComment(suckInMultiLineComment(line), true); // multiline = true
                eof = false;
            }
            else if (trimmed.startsWith(StringsFileDefinitions.kCommentStart))
            {   // it's a // comment
                // Any line starting with "/" lands here. Two characters are cut, so "// hi" gives
                // " hi". A later comment replaces an earlier one, so only the last comment before
                // a key is kept.
                result.setComment(trimmed.substring(StringsFileDefinitions.kSingleLineCommentMarkerLength), false); // multiline = false
                eof = false;
            }
            else if (trimmed.length() > 0)
            {
                // The raw line is matched, and the pattern itself allows whitespace around the key
                // and value.
                parseKeyAndValue(line, result);
                eof = false;
                break;
            }
        }
        return (false == eof) ? result : null;
    }

    private void parseKeyAndValue(String line, Entry result) throws ParseException
    {
        Matcher matcher = StringsFileDefinitions.kKeyValueCommentPattern.matcher(line);

        // mLineCount counts the lines read so far, so it points at the failing line.
        if (false == matcher.matches())
            throw new ParseException("Error while parsing '" + line + "'", mLineCount);

        String key = (null != matcher.group(StringsFileDefinitions.kUnquotedKeyGroup)) ? matcher.group(StringsFileDefinitions.kUnquotedKeyGroup)
                        : matcher.group(StringsFileDefinitions.kQuotedKeyGroup);

        String value = (null != matcher.group(StringsFileDefinitions.kUnquotedValueGroup)) ? matcher.group(StringsFileDefinitions.kUnquotedValueGroup)
                        : matcher.group(StringsFileDefinitions.kQuotedValueGroup);

        String comment = matcher.group(StringsFileDefinitions.kCommentGroup);

        result.setKey(key);
        result.setValue(value);
        // The key and value groups hold the text between the quotes, so whether they were quoted is taken from the match.
        result.setKeyWasQuoted(null != matcher.group(StringsFileDefinitions.kQuotedKeyGroup));
        result.setValueWasQuoted(null != matcher.group(StringsFileDefinitions.kQuotedValueGroup));

        // A trailing // comment replaces any comment collected from the lines above.
        if (null != comment)
            result.setComment(comment, false);
    }

    /**
     * slurp in a multiline comment
     * @param firstLine The first line of the comment (it'll contain the /* and possibly other stuff to ignore)
     * @return The entire adjoining comment lines, minus comment markers
     */
    private String suckInMultiLineComment(String firstLine) throws IOException
    {
        // skip over the initial comment marker and save anything that might have been on
        // the same line as the initial "/*"
        StringBuffer buf = new StringBuffer(firstLine.substring(firstLine.indexOf(StringsFileDefinitions.kMultiLineCommentStart)
                        + StringsFileDefinitions.kMultiLineCommentStart.length()));

        if (!firstLine.trim().endsWith(StringsFileDefinitions.kMultiLineCommentEnd))
        {
            String line = readLine();

            while (null != line)
            {
                buf.append(StringsFileDefinitions.kNewLine); // add a newline after the line we just read
                if (line.trim().endsWith(StringsFileDefinitions.kMultiLineCommentEnd))
                {
                    buf.append(line.substring(0, line.lastIndexOf(StringsFileDefinitions.kMultiLineCommentEnd)));
                    break;
                }
                buf.append(line);

                line = readLine();
            }
        }
        else
        {
            // handle a comment that starts and ends on the same line
            int indexOfCommentEnd = buf.toString().lastIndexOf(StringsFileDefinitions.kMultiLineCommentEnd);
            buf.delete(indexOfCommentEnd, buf.length());
        }
        return buf.toString();
    }

    private String readLine() throws IOException
    {
        // The count rises before each read, so after reading line n it equals n. The final null
        // read also counts.
        mLineCount++; // line counting is for error reporting
        return mReader.readLine();
    }

    protected Parser()
    {
    }
}

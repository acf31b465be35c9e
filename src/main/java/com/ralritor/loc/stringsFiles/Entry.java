package com.ralritor.loc.stringsFiles;

/**
 * The smallest facet of a strings file: an entry.
 * It consists of up to three parts: a comment, a key, and a value
 */
public class Entry
{
    /**
     * Newline used by toString.
     */
    public static final String kNewLine = "\n";

     /**
     * An entry can contain an optional comment.
     * The parser attaches either a comment on the lines above the entry
     * or a comment at the end of the entry's line
     */
    protected String mComment;

    /**
     * The key (the term on the left) in an entry
     */
    private String mKey;
    
    /**
     * The value (the term on the right) in an entry
     */
    private String mValue;
    
    /**
     * These 2 variables record whether a term was contained between a matching
     * pair of quote marks, so that it can be written out with quotes again
     */
    // keep track of whether the key had surrounding quotes 
    private boolean mKeyWasQuoted;  
    // keep track of whether the value had surrounding quotes 
    private boolean mValueWasQuoted;

    /**
     * Set together with the comment by setComment, or on its own by setIsMultilineComment.
     */
    private boolean mIsMultilineComment;

    /**
     * Record the comment
     * 
     * @param comment The text of the comment attached to the entry
     * @param isMultiline If true, the comment spanned multiple lines
     */
    public void setComment( String comment, boolean isMultiline)
    {
        mComment = comment;
        mIsMultilineComment = isMultiline;
    }

    /**
     * Retrieve the comment
     * 
     * @return The comment attached to the entry
     */
    public String getComment()
    {
        return mComment;
    }

    public void setKey(String key)
    {
        mKey = key;

        // The quote flag is recomputed on every setKey call, replacing any value set earlier
        // through setKeyWasQuoted.
        mKeyWasQuoted = hasSurroundingQuotes(key);
        if (true == mKeyWasQuoted)
            mKey = removeSurroundingQuotes(key);
    }

    /**
     * Remove the surrounding "" characters (must be at least 3 characters)
     * 
     * @param term The term to remove quotes from
     * @return The term, with the first and last characters removed
     */
    private String removeSurroundingQuotes(String term)
    {
        // The term is trimmed before the ends are cut, so ` "abc" ` yields abc. An unquoted term
        // is stored untrimmed.
        String trimmed = term.trim();
        return trimmed.substring(1, trimmed.length() - 1);
    }

    private boolean hasSurroundingQuotes(String term)
    {
        boolean result = false;

        term = term.trim();
        // The length must be more than 2. So `""` keeps both quote marks as a literal value, while
        // `"a"` becomes a.
        if ((false == (term.length() <= 2))
                        && ((term.charAt(0) == StringsFileDefinitions.kQuoteCharacter) && (term.charAt(term
                                        .length() - 1) == StringsFileDefinitions.kQuoteCharacter)))
        {
            result = true;
        }
        return result;
    }

    public String getKey()
    {
        return mKey;
    }

    public void setValue(String value)
    {
        mValue = value;

        // The same rule as setKey: quotes are stripped and remembered so the term can be written
        // back quoted.
        mValueWasQuoted = hasSurroundingQuotes(value);
        if (true == mValueWasQuoted)
            mValue = removeSurroundingQuotes(value);
    }

    public String getValue()
    {
        return mValue;
    }

    public boolean wasKeyQuoted()
    {
        return mKeyWasQuoted;
    }

    public void setKeyWasQuoted(boolean keyWasQuoted)
    {
        mKeyWasQuoted = keyWasQuoted;
    }

    public boolean wasValueQuoted()
    {
        return mValueWasQuoted;
    }

    public void setValueWasQuoted(boolean valueWasQuoted)
    {
        mValueWasQuoted = valueWasQuoted;
    }

    /**
     * Debug form, for example {'k' = 'v' \n}, with the comment and a newline in front when
     * present.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("{");
        if (null != mComment)
        {
            buf.append(mComment);
            buf.append(kNewLine);
        }
        if (null != mKey)
        {
            buf.append("'").append(mKey).append("' = ");
        }
        if (null != mValue)
        {
            buf.append("'").append(mValue).append("' ").append(kNewLine);
        }
        buf.append("}");

        return buf.toString();
    }

    /**
     * @return the isMultilineComment
     */
    public boolean getIsMultilineComment()
    {
        return mIsMultilineComment;
    }

    /**
     * @param isMultilineComment the isMultilineComment to set
     */
    public void setIsMultilineComment(boolean isMultilineComment)
    {
        mIsMultilineComment = isMultilineComment;
    }

    /**
     * returns true if a comment is attached to this entry
     * @return true if there is a comment
     */
    public boolean hasComment()
    {
        return (null != mComment);
    }
}

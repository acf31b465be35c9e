package com.ralritor.xml;

import java.util.regex.Pattern;

/**
 * Patterns for finding markup in plain text.
 */
public class SyntaxUtils {
    /** A markup tag: opening, closing or empty element, comment or processing instruction. */
    public static final Pattern TAG_PATTERN = Pattern.compile("<!--.*?-->|<[/!?]?[A-Za-z_:][^<>]*>", Pattern.DOTALL);
}

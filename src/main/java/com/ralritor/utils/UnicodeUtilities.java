package com.ralritor.utils;

import com.apple.cocoa.application.NSParagraphStyle;
import com.apple.cocoa.foundation.NSArray;

/**
 * Holds the Unicode direction marks, byte order mark values and encoding names, and tells whether
 * a locale's language is written right to left.
 */
public class UnicodeUtilities
{
    /**
    * RTL Unicode non-printing character identifier
    */
    public static final char UNICODE_RTL_MARK = (char)8207;                     //0x200F on OS X

    /**
    * LTR Unicode non-printing character identifier
    */
    public static final char UNICODE_LTR_MARK = (char)8206;                     //0x200E

    /**
    * BOM byte value
    */
    public static char kByteOrderMarker = 0xfeff;
    /**
     * First byte of each encoding's byte order mark: UTF-8 writes EF BB BF, UTF-16 big endian FE
     * FF, and little endian FF FE.
     */
    public static final int kUTF8ByteMarker = 0xef;
    public static final int kUTF16BEFirstBOMByte = 0xfe;
    public static final int kUTF16LEFirstBOMByte = 0xff;

    /**
      *  Encoding name String protocols.
      */
    public static final String kUTF8Encoding      = "UTF-8";
    public static final String kUTF16BEEncoding   = "UTF-16BE";
    public static final String kUTF16LEEncoding   = "UTF-16LE";
    public static final String kUTF16Encoding     = "UTF-16";

    /**
    * List of language locales that are known to be RTL
    */
    public static NSArray mRTLLocalesList = null;


    /*------------------------------------------------------------------------------------*/
    public static boolean isRTLLocale(String locale)
    {
        return NSParagraphStyle.defaultWritingDirectionForLanguage(locale) == NSParagraphStyle.RightToLeftWritingDirection;
    }


    
}



/** End Class UnicodeUtilities **/

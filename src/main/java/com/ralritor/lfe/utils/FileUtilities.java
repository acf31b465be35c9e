package com.ralritor.lfe.utils;

import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.utils.files.FileListFlattener;
import com.ralritor.utils.files.FolderList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    Contains basic file handling utilities.
*/
public class FileUtilities
{
    public static final String kPathSeparator = "/";
    public static final String kHTMLFileExtension = ".html";
    public static final String kHTMFileExtension = ".htm";
    
    /**
     * Upper bound on numbered suffixes tried by createUniqueFilename.
     */
    static public int mMaxUniqueFilenameTries = 100;
    
    /**
     * A leading ~ is replaced by the home directory, a path not starting with / is put under the
     * working directory, and absolute paths pass through. An empty string resolves to the working
     * directory plus "/".
     */
    public static String resolvePartialPath(String aRelativePathOrContainingTheseWeirdChars)
    {
        String resolvedPath = aRelativePathOrContainingTheseWeirdChars;
        if (aRelativePathOrContainingTheseWeirdChars.startsWith("~")) {
            resolvedPath = prependUserHome(aRelativePathOrContainingTheseWeirdChars.substring(1));
        }
        else if (false == aRelativePathOrContainingTheseWeirdChars.startsWith("/")) {
            resolvedPath = prependWorkingDirectory(aRelativePathOrContainingTheseWeirdChars);
        }        
        return resolvedPath;
    }
    
    public static Vector resolvePartialPaths(Vector aVectorOfPartialFilePaths)
    {
        Vector v = new Vector();
        Iterator i = aVectorOfPartialFilePaths.iterator();
        while (i.hasNext()) {
            v.add( resolvePartialPath((String)i.next()));
        }
        
        return v;
    }
    
    /**
        Name of the system property that holds the working directory.
    */
    private static final String kWorkingDir = "user.dir";
    /**
     * Number of chars read per call in readerToString.
     */
    protected static final int kBlockSize = 1000;
    
    public static String prependWorkingDirectory(String aRelativePath)
    {
        return getWorkingDirectory() + "/" +aRelativePath;
    }
    
    /**
        Returns the current working directory
        
         @return a string that contains the current working directory
    */
    public static String getWorkingDirectory()
    {
        return System.getProperty(kWorkingDir);
    }
    
    /**
        Returns the directory that contains the application bundle
        
         @return a string that contains the directory of the application bundle
    */
    public static String getAppDirectory()
    {
        return getPathFromPathAndFilename(NSBundle.mainBundle().bundlePath());
    }
    
    
    public static String prependUserHome(String aRelativePath)
    {
        return getHomeDirectory() + "/" +aRelativePath;
    }
    
    public static String getHomeDirectory()
    {
        return System.getProperty("user.home");
    }
    
    
    /**
     * Drops only the last extension: "Main.strings" becomes "Main.xlf", or "Main 1.xlf" when that
     * exists. Relative names are checked against the working directory.
     */
    public static String generateXliffNameFromOtherfilename(String anOriginalFilename) throws IOException
    {
        int dot = anOriginalFilename.lastIndexOf('.');
        return createUniqueFilename(
            (-1==dot) ? anOriginalFilename : anOriginalFilename.substring(0, dot),
            ".xlf");
    }
    
    /**
     * Tries baseName+ext, then "baseName 1" up to "baseName 100" with the default limit, which is
     * 101 names; the exception then reports 101 attempts. Nothing is created, only existence is
     * checked.
     */
    public static String createUniqueFilename(String baseName, String anExtension) throws java.security.AccessControlException, IOException
    {
        String possibleName = baseName + anExtension;
        int i = 1;
        while (new File(possibleName).exists())
        {
            if (i > mMaxUniqueFilenameTries) {
                throw new IOException("Couldn't create unique name after "+i+" attempts");
            }
            possibleName = baseName + " " + i + anExtension;
            i++;
        }
        return possibleName;
    }
    
    /**
        Returns the last component of a path, or an empty string if the path ends with a separator.
    */
    public static String getFilenameFromPath(String aFolderPath)
    {
        String str = "";
        // -1 when there is no separator, so the whole string is returned.
        int i = aFolderPath.lastIndexOf('/');
        if (i+1 !=aFolderPath.length()) {
            str = aFolderPath.substring(i+1, aFolderPath.length());
            if (0 == str.length()) {
            }
        }
        return str;
    }
    
    /**
     * Keeps the trailing separator: "/a/b.txt" gives "/a/". A path without '/' throws
     * IllegalArgumentException.
     */
    public static String getPathFromPathAndFilename(String aPathAndFilename)
    {
        int i = aPathAndFilename.lastIndexOf('/');
        if (-1 == i) {
            throw new IllegalArgumentException("getPathFromPathAndFilename - Doesn't Contain a Path ["+aPathAndFilename+"] ");
        }
        return aPathAndFilename.substring(0,i+1);
    }
    
    /**
     * Text after the last dot, without it: "a.tar.gz" gives "gz"; empty when there is no dot.
     */
    public static String getExtension(String aFileName)
    {
        String ext = "";
        int i = aFileName.lastIndexOf(".");
        if (i!=-1) {
            ext = aFileName.substring(i+1, aFileName.length());
        }
        return ext;
    }
    
    /**
     * Keeps the dot and replaces what follows: "a.txt" with "xlf" gives "a.xlf". With no dot the
     * extension is appended directly: "a" gives "axlf".
     */
    public static String changeExtension(String aFileName, String anExtension)
    {
        int i = aFileName.lastIndexOf(".")+1;
        if (i==0) {
            i = aFileName.length();
        }
        return aFileName.substring(0, i) + anExtension;
    }
    
    /**
     * Always appends, even over an existing extension: "a.txt" with "xlf" gives "a.txt.xlf".
     */
    public static String setExtension(String aFileName, String anExtension)
    {
        return aFileName + "." + anExtension;
    }
    
    
	/**
	 * Reads until read returns -1 or 0; aReader is not closed here.
	 */
	public static String readerToString(Reader aReader) throws IOException
	{
        StringBuffer buf = new StringBuffer();
        char block[] = new char[kBlockSize];
        int len;
        while ((len = aReader.read(block))>0) {
            buf.append(block, 0, len);
        }

        return buf.toString();
	}

    public static String readFileIntoString(String aFileName, String anEncoding)
         throws FileNotFoundException, IOException
    {
        // the encoding argument is currently ignored; the platform default is used
        Reader reader = new FileReader(aFileName);
        try {
            return readerToString(reader);
        }
        finally {
            reader.close();
        }
    }


 
 
    
    
    /**
        Removes the extension of a filename.
        <jetpack>Note: at the present time it not only removes the extension, it will also remove
        anything else after a dot in the name.</jetpack>
        
        @param A string that contains a filename
        @return A copy of the input string, but with anything after (and including) the last dot removed.
    */
    public static String removeExtension(String aFileName)
    {
        int i = aFileName.lastIndexOf('.');
        return (-1==i) ? aFileName : aFileName.substring(0,i);
    }


    /**
        Tests whether a filename (which includes an extension) has an extension which suggests it is an HTML file.
        
        @param  A string which contains a filename.
        @return true if an extension was found on the file name and it was eitehr HTML or HTM.
    */
    public static boolean isHTMLFile(String aFileName)
    {
        // The match ignores case, so "INDEX.HTM" counts.
        return
            ((aFileName.toLowerCase()).endsWith(kHTMFileExtension))
            || ((aFileName.toLowerCase()).endsWith(kHTMLFileExtension));
    }


    /**
        Give a collection of file paths (i.e. Strings), will return a String that
        represents the common parent of the collection (i.e. a "brother" path)
        
        @param  a collection of strings that contain file paths
        @return a string that holds the most distant common parent.
    */
    public static String getCommonParent(Collection aCollectionOfFilePaths)
    {
        String str = null;
        
        Object [] array = aCollectionOfFilePaths.toArray();
        if (aCollectionOfFilePaths.size() == 0) {
            // nothing to do
        }
        else if (aCollectionOfFilePaths.size() == 1) {
            str = (String)array[0];
            if (str.length() < 2) {
                str = kPathSeparator;
            }
            else {
                str = getPathFromPathAndFilename(str);
            }
        }
        else {
            str = getCommonParent(array);
        }
        
        return str;
    }

    /**
     * Grows a prefix of whole components of the first path, each ending in '/', and returns the
     * last prefix every other path starts with. "/a/b/x" and "/a/c/y" give "/a/". The first path's
     * last component is never included, and a first path of "/" gives null.
     */
    private static String getCommonParent(Object [] anArray)
    {
        String str = null;
        StringBuffer b = new StringBuffer();
        String first = (String)anArray[0];
        StringTokenizer t = new StringTokenizer(first, kPathSeparator);
        if (first.startsWith(kPathSeparator)) {
            b.append(kPathSeparator);
        }
        int i, length = anArray.length;
        while (t.hasMoreTokens()) {
            str = b.toString();
            b.append(t.nextToken()).append(kPathSeparator);
            String compareStr = b.toString();
            boolean allSharePrefix = true;
            for (i = 1; i < length; i++) {
                if (false == ((String)anArray[i]).startsWith(compareStr)) {
                    allSharePrefix = false;
                    break;
                }
            }
            if (false == allSharePrefix) {
                break;
            }
        }
        
        return str;
    }
    
    /**
        Returns a new collection with a relative path based on the user suplied path argument 'anAbsolutePathString'
        
    */
    public static java.util.List changePathsToRelative(java.util.Collection aCollectionOfFilePaths, String anAbsolutePathString)
    {
        String pathArgAsDirectoryString = anAbsolutePathString;
        if (0 < pathArgAsDirectoryString.length()) {
            if (false == pathArgAsDirectoryString.endsWith(kPathSeparator)) {
                pathArgAsDirectoryString = pathArgAsDirectoryString + kPathSeparator;
            }
        }
        
        java.util.List newCollectionOfRelativePaths = new ArrayList();
        int offset = pathArgAsDirectoryString.length();
        Iterator i = aCollectionOfFilePaths.iterator();
        String newFilePath;
        while (i.hasNext()) {
            newFilePath = (String)i.next();
            if (0 == newFilePath.indexOf(pathArgAsDirectoryString)) {
                newFilePath = newFilePath.substring(offset);
            }
            newCollectionOfRelativePaths.add(newFilePath);
        }

        return newCollectionOfRelativePaths;
    }
    
    /**
        Returns true if the file path string grudgingly considers the input a path to an Application Bundle.
        
        @param  A string which contains a file path.
        @return true if the file path string grudgingly considers the input a path to an Application Bundle.
    */
    public static boolean isApplicationBundle(String aPath)
    {
        return (aPath.toLowerCase()).endsWith(".app");
    }


    /**
     * Only the first byte of a byte order mark is checked: 0xFF gives little-endian UTF-16 with its
     * mark (UnicodeLittle, which writes back the same way), 0xFE gives UTF-16, 0xEF gives UTF-8.
     * Otherwise the guess falls back to the first two bytes, and may be null; an empty file reads
     * -1 for both and gives null.
     */
    public static String guessFileEncoding(String aDirectoryFileName)
        throws FileNotFoundException, IOException
    {
        String str = null;
        FileInputStream f = new FileInputStream(aDirectoryFileName);
        int first = f.read();
        int second = f.read();
        f.close();
        switch (first) {
            case 255:
                str = "UnicodeLittle";
                break;
            case 239:
                str = "UTF-8";
                break;
            case 254:
                str = "UTF-16";
                break;
            default:
                str = FileUtilities.guessFileEncodingWithoutBOM(first, second);
                break;
        }
        
        return str;
    }

    /**
     * Relies on ASCII text in UTF-16: "<" is 00 3C big-endian and 3C 00 little-endian. Two zero or
     * two non-zero bytes give null.
     */
    public static String guessFileEncodingWithoutBOM(int aFirstByte, int aByteAfterFirst)
    {
        String encoding = null;
        if (0 == aFirstByte && 0 != aByteAfterFirst)  {
            encoding = "UTF-16BE";
        }
        else if (0 != aFirstByte  && 0 == aByteAfterFirst) {
                encoding = "UTF-16LE";
        }
        return encoding;
    }
    
    
    
    public static java.util.List flattenFiles(java.util.List aCollectionOfFiles, java.util.List aCollectionOfExcludedFiles)
    {
        return FileListFlattener.flatten(aCollectionOfFiles, aCollectionOfExcludedFiles);
    }

    public static java.util.List folderListGenerator(String aString)
    {
        return FolderList.generate(aString);
    }

    /**
     * Each path is wrapped in aQuoteStr and the trailing separator is cut off: ["a","b"] with "'"
     * and ", " gives "'a', 'b'". An empty collection gives "".
     */
    public static String collectionOfFilesToString(java.util.Collection aCollectionOfFiles, String aQuoteStr, String aSeperatingStr)
    {
        StringBuffer b = new StringBuffer();
        Iterator iter = aCollectionOfFiles.iterator();
        String s;
        while (iter.hasNext()) {
            s = (String)iter.next();
            b.append(aQuoteStr).append(s).append(aQuoteStr).append(aSeperatingStr);
        }
        s = b.toString();
        if (s.length() > 0) {
            s = s.substring(0, s.length() - aSeperatingStr.length());
        }
        return s;
    }

    public static String collectionOfFilesToString(java.util.List aCollectionOfFiles)
    {
        StringBuffer b = new StringBuffer();
        for (Iterator iter = aCollectionOfFiles.iterator(); iter.hasNext(); ) {
            b.append(getShellSafePath((String)iter.next()));
            if (iter.hasNext()) {
                b.append(" ");
            }
        }

        return b.toString();
    }
    
    /**
     * Escapes only spaces, with a backslash: "My File" becomes "My\ File".
     */
    public static String getShellSafePath(String aStringPath) {
        
        aStringPath = aStringPath.replaceAll(" ", "\\\\ ");
        return aStringPath;
    }

    /**
     * Strips the extension and its dot: "a.b.txt" gives "a.b".
     */
    public static String getNameWithoutExtension(String aStringFullPath)
    {
        String ext = getExtension(aStringFullPath);
        return (ext.length() > 0) ? aStringFullPath.substring(0,aStringFullPath.length()-ext.length()-1) : aStringFullPath;
    }


    /**
     * Recursive; folders are created as needed and files already present are kept (see copyFile).
     * A missing source falls through to copyFile and throws FileNotFoundException.
     */
    public static void copyDirectory(File aSourceName, File aDestinationName) throws java.io.IOException {
       if (aSourceName.isDirectory()) {
            if (!aDestinationName.exists())
                aDestinationName.mkdir();
            String[] filenames = aSourceName.list();
            for (int i = 0; i < filenames.length; i++) {
                copyDirectory(new File(aSourceName, filenames[i]), new File(aDestinationName, filenames[i]));
            }
        }
        else
        {
            copyFile(aSourceName, aDestinationName);
        }
    }
    
    /**
     * Only adds missing files; nothing at the destination is updated or removed.
     */
    public static void syncFolders(File aSourceName, File aDestinationName) throws java.io.IOException {
        copyDirectory(aSourceName, aDestinationName);
    }

    /**
     * Does nothing when the destination exists, so an existing file is never overwritten.
     */
    public static void copyFile(File aSourceName, File aDestinationName) throws java.io.IOException {
        if (!aDestinationName.exists())
        {
            java.io.InputStream in = new java.io.FileInputStream(aSourceName);
            try {
                java.io.OutputStream out = new java.io.FileOutputStream(aDestinationName);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0)
                    {
                        out.write(buf, 0, len);
                    }
                }
                finally {
                    out.close();
                }
            }
            finally {
                in.close();
            }
        }
    }
    
    public static void copyFile(String aSourceName, String aDestinationName) throws java.io.IOException {
        copyFile(new File(aSourceName), new File(aDestinationName));
    }
    
}

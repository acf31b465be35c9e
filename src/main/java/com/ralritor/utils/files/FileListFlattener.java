/*
 * Collects, from a list of paths, the files whose extension (as FileUtilities.getExtension reports
 * it) equals one of a given list ignoring case, using the recursive walk of FilterFileList;
 * folders are searched but never added.
 */
package com.ralritor.utils.files;

import com.ralritor.lfe.utils.FileUtilities;

import java.util.Iterator;
import java.util.List;

public class FileListFlattener extends FilterFileList
{
    public static List flatten(List filePaths, List extensionsToFlatten)
    {
        return new FileListFlattener().start(filePaths, extensionsToFlatten);
    }
    
    protected boolean shouldAddFile(String filePath,Object param)
    {
        boolean shouldAdd = false;
        
        List extensionsToFlatten = (List)param;
        String fileExtension = FileUtilities.getExtension(filePath).toLowerCase();
        Iterator iter = extensionsToFlatten.iterator();
        
        while( iter.hasNext() )
        {
            // The loop does not stop at a hit, so with extensions "XML" and "txt" a file "a.xml"
            // still returns true after checking both.
            if (fileExtension.equals(((String)iter.next()).toLowerCase()))
            {
                shouldAdd = true;
            }
        }
        
        return shouldAdd;
    }
    
    protected boolean shouldAddFolder(String folderPath, Object param)
    {
        return false;
    }
}

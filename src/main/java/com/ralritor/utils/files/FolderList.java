package com.ralritor.utils.files;

import java.util.ArrayList;
import java.util.List;

public class FolderList extends FilterFileList
{
    public static List generate(String startingFolder)
    {
        List l = new ArrayList();
        l.add(startingFolder);
        return new FolderList().start(l,null);
    }
    
    protected boolean shouldAddFile(String filePath,Object param)
    {
        return false;
    }
    
    protected boolean shouldAddFolder(String folderPath, Object param)
    {
        // Rejects any path containing "/.", which excludes hidden folders and every folder beneath
        // them. Files are never added.
        return -1 == folderPath.indexOf("/.");
    }
}

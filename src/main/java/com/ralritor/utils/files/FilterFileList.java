/*
 * Walks a list of paths depth first, descending into each directory's contents recursively, and
 * asks a subclass through shouldAddFile and shouldAddFolder which absolute paths go into the
 * returned list. The same param object is handed unchanged to each hook call. An accepted folder
 * is listed before its contents, and its contents are searched whether or not the folder itself
 * was accepted.
 */
package com.ralritor.utils.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FilterFileList
{
    protected List start(List filePaths, Object param)
    {
        List newList = new ArrayList();
    
        Iterator iter = filePaths.iterator();
        
        while(iter.hasNext())
        {
            String path = (String)iter.next();
            addFile(path,param, newList);
        }
        
        return newList;
    }
    
    private void addFile(String path, Object param, List newList)
    {
        File folder = new File(path);
        
        if (folder.isDirectory())
        {
            if(shouldAddFolder(folder.getAbsolutePath(), param))
            {
                newList.add(folder.getAbsolutePath());
            }
            
            addFolderContents(folder, param, newList);
        }
        else
        {
            // The file is tested by the path as given, but its absolute path is what gets stored.
            if (shouldAddFile(path, param))
            {
                newList.add(folder.getAbsolutePath());
            }
        }
    }
    
    private void addFolderContents(File folder, Object param,List newList)
    {
        File[] contents = folder.listFiles();
        
        // listFiles returns null for folders that can't be read
        if (null == contents)
        {
            return;
        }
        
        for (int i=0; i<contents.length; i++)
        {
            String contentPath = contents[i].getAbsolutePath();
            addFile(contentPath, param,newList);
        }
    }
    
    protected abstract boolean shouldAddFile(String filePath,Object param);
    protected abstract boolean shouldAddFolder(String folderPath, Object param);
}

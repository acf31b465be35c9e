/*
 * Orders XLIFF file elements by the file name taken from each one's direct Filepath child,
 * ignoring letter case, for sorting through the raw Comparator interface.
 */
package com.ralritor.loc.xliff;

import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.xml.XMLUtilities;

import java.util.Comparator;

import org.w3c.dom.Element;

public class FileElementComparator implements Comparator {

  public FileElementComparator() {
  }

  public int compare(Object o1, Object o2) {
    Element f1 = (Element) o1;
    Element f2 = (Element) o2;
    String path1 = XMLUtilities.getElementValue((Element) XMLUtilities.getFirstDirectNode(f1, "Filepath", false));
    String path2 = XMLUtilities.getElementValue((Element) XMLUtilities.getFirstDirectNode(f2, "Filepath", false));

    String name1 = FileUtilities.getFilenameFromPath(path1);
    String name2 = FileUtilities.getFilenameFromPath(path2);

    // compareToIgnoreCase makes names that differ only in case, such as Main.strings and
    // main.strings, compare as 0.
    return name1.compareToIgnoreCase(name2);
  }
}

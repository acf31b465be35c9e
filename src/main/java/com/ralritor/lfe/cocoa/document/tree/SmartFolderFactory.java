/*
 * Keeps a process-wide registry of smart folder definitions and turns them into folder instances
 * for an opened document. Definitions arrive as Classes, NodeFilterWithName objects, regex filters
 * read from .find-regex files, maps parsed from XML files, or instances of Groovy scripts loaded
 * from disk. Each definition is stored either in a general list or, per document type, in a map of
 * lists. getSmartFoldersForDocType merges the general definitions with those for the given type
 * and builds a new folder for each by dispatching on the definition's runtime type. Failures are
 * printed and skipped, so one bad definition does not hide the rest.
 */
package com.ralritor.lfe.cocoa.document.tree;

import com.ralritor.dom.NodeFilterWithName;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.xliff.GroovySmartNodeFilter;
import com.ralritor.utils.DebugTimer;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class SmartFolderFactory {

    /**
     * Map of lists of smart folders. Keys are document types, each mapping to
     * a list of smart folder definition objects.
     */
    protected HashMap mPickySmartFolders = new HashMap();

    /**
     * List of smart folders which don't care about filetypes.
     */
    protected List mGeneralSmartFolders = new ArrayList();

    /**
     * Created lazily by sharedInstance; every static register and get method goes through it, and
     * no registration is ever removed here.
     */
    private static SmartFolderFactory mSharedInstance = null;

    public static SmartFolderFactory sharedInstance() {
        if (null == mSharedInstance) {
            mSharedInstance = new SmartFolderFactory();
        }
        return mSharedInstance;
    }

    /**
     * An empty type list routes the definition to the general list, so it appears for every
     * document type.
     */
    public static void registerSmartFolder(Object smartFolderdefinition) {
        sharedInstance().addSmartFolderForDocTypes(smartFolderdefinition,
                new ArrayList());
    }

    public static void registerSmartFolder(Class smartFolderClass,
            String documentType) {
        List docTypes = new ArrayList();
        // A null type leaves the list empty, which also makes the folder general.
        if (null != documentType)
            docTypes.add(documentType);
        sharedInstance().addSmartFolderForDocTypes(smartFolderClass, docTypes);
    }

    public static void registerSmartFolder(Class smartFolderClass,
            List documentTypes) {
        sharedInstance().addSmartFolderForDocTypes(smartFolderClass,
                documentTypes);
    }

    /**
     * Registers a smart folder definition for the given document types, or
     * for all documents when the list of document types is <tt>null</tt> or
     * empty.
     * 
     * @param smartFolderdefinition -
     *            a NodeFilterWithName, a Class reference which will be
     *            instantiated at getSmartFolders time, an XML description
     *            map or a Groovy object.
     * @param acceptedDocumentTypes
     */
    private void addSmartFolderForDocTypes(Object smartFolderdefinition,
            List acceptedDocumentTypes) {
        if (null == acceptedDocumentTypes || acceptedDocumentTypes.size() == 0) {
            addToGeneralSmartFolderList(smartFolderdefinition);
        } else {
            addToPickySmartFolderList(smartFolderdefinition,
                    acceptedDocumentTypes);
        }
    }

    private void addToPickySmartFolderList(Object smartFolderdefinition,
            List acceptedDocumentTypes) {
        // The same definition object is added under each listed type, e.g. ["po", "strings"] puts
        // it in both lists. Repeats are not checked, so registering one definition twice shows the
        // folder twice.
        for (Iterator iter = acceptedDocumentTypes.iterator(); iter.hasNext();) {
            String documentType = (String) iter.next();
            List currentFolders = (List) mPickySmartFolders.get(documentType);
            if (null == currentFolders) {
                currentFolders = new ArrayList();
            }
            currentFolders.add(smartFolderdefinition);
            // The put stores a newly created list; for an existing list it replaces the entry with
            // itself.
            mPickySmartFolders.put(documentType, currentFolders);
        }
    }

    private void addToGeneralSmartFolderList(Object smartFolderdefinition) {
        mGeneralSmartFolders.add(smartFolderdefinition);
    }

    /**
     * Any exception from building is printed and turned into an empty list, so callers always
     * receive a list.
     */
    public static List getSmartFoldersForDocType(String documentType,
            Document document) {
        try {
            return sharedInstance().doGetSmartFoldersForDocType(documentType,
                    document);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    protected List doGetSmartFoldersForDocType(String documentType,
            Document document) throws Exception {
        List currentFolderDefinitions = new ArrayList();
        // General definitions come first and type-specific ones follow, which fixes the order of
        // the returned folders; a type with no entry gets only the general ones.
        currentFolderDefinitions.addAll(mGeneralSmartFolders);
        List specificDocTypeFolders = (List) mPickySmartFolders
                .get(documentType);
        if (null != specificDocTypeFolders) {
            currentFolderDefinitions.addAll(specificDocTypeFolders);
        }

        // Folders are built anew on every call, each bound to the given document and registering
        // its own notifications in its constructor.
        return createSmartFolders(currentFolderDefinitions, document);
    }

    private List createSmartFolders(List smartFolderDefinitions, Document document)
            throws Exception {
        List smartFolders = new ArrayList();
        for (Iterator iter = smartFolderDefinitions.iterator(); iter.hasNext();) {
            Object definition = iter.next();
            // A definition that fails is printed and left out; the others are still built.
            try {
                smartFolders.add(createOneSmartFolder(definition, document));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return smartFolders;
    }

    private SmartFolderCocoaTreeElement createOneSmartFolder(Object element,
            Document document) throws Exception {
        SmartFolderCocoaTreeElement newSmartFolder = null;
        // The order of the tests matters: a Groovy class instance implements GroovyObject, so one
        // that also implements NodeFilterWithName is still wrapped in GroovySmartNodeFilter.
        // Anything matching none of the tests is cast to Class; any other object fails with
        // ClassCastException, which createSmartFolders prints and skips.
        if (element instanceof Map) { // Regex definition
            Map regexMap = (Map) element;
            newSmartFolder = createSmartFolderFromMap(regexMap, document);
        } else if (element instanceof GroovyObject) {
            GroovyObject groovyObject = (GroovyObject) element;
            newSmartFolder = createSmartFolderFromGroovyObject(groovyObject,
                    document);
        } else if (element instanceof NodeFilterWithName) {
            newSmartFolder = createSmartFolderFromFilter(
                    (NodeFilterWithName) element, document);
        } else { // Class
            newSmartFolder = createSmartFolderFromClass((Class) element,
                    document);
        }
        return newSmartFolder;
    }

    private SmartFolderCocoaTreeElement createSmartFolderFromFilter(
            NodeFilterWithName filter, Document document) {
        return new GenericSmartFolder(document, filter);
    }

    private SmartFolderCocoaTreeElement createSmartFolderFromMap(Map regexMap,
            Document document) {
        // The map is the one XMLSmartFolderParser produces for an XML definition file.
        return new StoredRegexSmartFolder(regexMap, document);
    }

    private SmartFolderCocoaTreeElement createSmartFolderFromGroovyObject(
            final GroovyObject groovyObject, Document document) {
        return new GenericSmartFolder(document, new GroovySmartNodeFilter(
                groovyObject));
    }

    private SmartFolderCocoaTreeElement createSmartFolderFromClass(Class element,
            Document document) throws SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException {
        // The class needs a public constructor taking just a Document, as UntranslatedSmartFolder
        // has; without one NoSuchMethodException is raised and that definition is skipped.
        return (SmartFolderCocoaTreeElement) element.getConstructor(
                new Class[] { Document.class }).newInstance(new Object[] { document });
    }

    public static void registerGroovySmartFoldersFromDisk(List filterStrings) {
        sharedInstance().doRegisterGroovySmartFoldersFromDisk(filterStrings);
    }

    /**
     * A script class that cannot be found is printed and skipped; the remaining paths are still
     * loaded.
     */
    protected void doRegisterGroovySmartFoldersFromDisk(List filterStrings) {
        for (Iterator iter = filterStrings.iterator(); iter.hasNext();) {
            String filterPath = (String) iter.next();
            try {
                registerGroovySmartFilter(filterPath);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @param filter
     * @throws ClassNotFoundException
     */
    protected void registerGroovySmartFilter(String filter)
            throws ClassNotFoundException {
        // The script's folder goes on the loader's class path so the class can be loaded by name
        // below.
        GroovyClassLoader loader = new GroovyClassLoader();
        loader.addClasspath(FileUtilities.getPathFromPathAndFilename(filter));
        String className = FileUtilities.getNameWithoutExtension(FileUtilities
                .getFilenameFromPath(filter));
        Class smartFolderClass = null;
        DebugTimer.sharedInstance().start(this);

        // The first flag asks the loader to look up script files on its class path as well as
        // compiled classes.
        smartFolderClass = loader.loadClass(className, true,
                true);
        DebugTimer.sharedInstance().logTime(this, "Loading took : ");
        try {
            // The instance, not the class, is stored, and always as a general folder. If
            // instantiation fails, the error is printed, nothing is registered and the timer is
            // not stopped.
            mGeneralSmartFolders.add(smartFolderClass.newInstance());
            DebugTimer.sharedInstance().stop(this,
                    "Loading & Instantiation took : ");
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param in_aFolder
     * @throws FileNotFoundException
     */
    public static void registerXMLSmartFolders(String in_aFolder)
            throws FileNotFoundException {
        registerXMLSmartFolders(getfilesForExtension(in_aFolder, "xml"));
    }

    /**
     * Wraps the single folder and extension in one-element lists for FileUtilities.flattenFiles;
     * callers cast each returned entry to a String path.
     */
    private static List getfilesForExtension(String folder, String fileExtension) {
        List folders = new ArrayList();
        folders.add(folder);
        List fileExtensions = new ArrayList();
        fileExtensions.add(fileExtension);
        return FileUtilities.flattenFiles(folders, fileExtensions);
    }

    public static void registerRegExSmartFolder(String inFolder) {
        registerRegExSmartFolder(getfilesForExtension(inFolder, "find-regex"));
    }

    public static void registerRegExSmartFolder(List inFileList) {
        sharedInstance().doRegisterRegExSmartFolder(inFileList);
    }

    protected void doRegisterRegExSmartFolder(List inFileList) {
        for (Iterator iter = inFileList.iterator(); iter.hasNext();) {
            String file = (String) iter.next();
            try {
                // Each file's whole text is taken as one regular expression; an unreadable or
                // missing file is printed and skipped without stopping the loop.
                FileReader reader = new FileReader(file);
                String regex = FileUtilities.readerToString(reader);
                String name = FileUtilities.getFilenameFromPath(file);
                name = FileUtilities.removeExtension(name);
                // Every non-word character becomes a space, so a name such as no-target becomes
                // "no target"; letters, digits and underscores stay.
                name = name.replaceAll("\\W", " ");
                addRegexSmartFilter(name, regex);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @param name
     * @param regex
     */
    private void addRegexSmartFilter(String name, String regex) {
        SimpleRegExSmartFilter newRegexFilter = new SimpleRegExSmartFilter(
                name, regex);
        // A null type list makes every regex folder general.
        addSmartFolderForDocTypes(newRegexFilter, null);

    }

    /**
     * @param filterPaths
     * @throws FileNotFoundException
     */
    public static void registerXMLSmartFolders(List filterPaths)
            throws FileNotFoundException {
        // A missing file throws out of the loop: earlier files stay registered and later ones are
        // not tried.
        for (Iterator iter = filterPaths.iterator(); iter.hasNext();) {
            String filterPath = (String) iter.next();
            registerXMLSmartFolder(filterPath);
        }

    }

    /**
     * @param filterPath
     * @throws FileNotFoundException
     */
    public static void registerXMLSmartFolder(String filterPath)
            throws FileNotFoundException {
        sharedInstance().doRegisterXMLSmartFolder(filterPath);
    }

    /**
     * @param filterPath
     */
    private void doRegisterXMLSmartFolder(String filterPath)
            throws FileNotFoundException {
        Map smartFolderInfo = XMLSmartFolderParser.parse(filterPath);
        // The parser's doctypes list decides placement; an empty list, from a missing or blank
        // attribute, makes the folder general.
        addSmartFolderForDocTypes(smartFolderInfo, (List) smartFolderInfo
                .get(XMLSmartFolderParser.DOCTYPES));
    }
}

package com.ralritor.lfe.cocoa.windows.reports;

import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSDate;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.utils.EnvironmentUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xsl.ProcessFinishedInterface;
import com.ralritor.xsl.XSLProcessChain;

import java.util.Vector;

/**
 * Window controller for reports. It runs an optional filter script and then a display script as
 * one XSL chain over the frontmost document. When the chain ends it opens the result, or shows the
 * errors, through didFinish.
 */
public class ReportGeneratorWindowController extends NSWindowController implements ProcessFinishedInterface
{
    static private ReportGeneratorWindowController mSharedInstance;
    
    public NSPopUpButton iDisplayChoicePopup;	// IBOutlet
    public NSTextField iDisplayDescription;	// IBOutlet
    public NSTextField iFilterDescription;	// IBOutlet
    public NSPopUpButton iFilterTypePopup;	// IBOutlet

    NSDate mTimer;
    
    /**
     * Popup position of the item that opens a file panel for the filter script. Every other
     * position is looked up at selectedIndex - 1, so popup item 3 selects vector entry 2
     * (xlf_to_stats.xsl).
     */
    static final int kLoadFilterScript = 8;
    /**
     * Popup position of the item that opens a file panel for the display script. Other positions
     * map to display vector entry selectedIndex - 1.
     */
    static final int kLoadDisplayScript = 5;
    
    /**
     * The file name is appended straight to getJarDirectory() with no separator added.
     * awakeFromNib replaces this default with display entry 0.
     */
    static final String kShowAllNotesScriptPath = new StringBuffer().append(
            EnvironmentUtilities.getJarDirectory()).append("SimpleNotesReport.xsl").toString();;
    protected String mDisplayScriptPath = kShowAllNotesScriptPath; 
    protected String mFilterScriptPath;
    
    // all the filters and processors should write to the same results file, and when they're done
    // we can view it with WebBrowser.
    protected final static String kTempFileName = 
        new StringBuffer().append(EnvironmentUtilities.getTempDirectory()).append("/Results.html").toString();

    // the user can choose filters and then a script to process them, each represented in different popup menus.
    // we keep the scripts as a vector and also a vectors describing what each script does
    protected Vector mFilterScriptsPaths = new Vector();
    /**
     * Each description vector runs parallel to its path vector: entry i describes the script at
     * entry i. Always add to both together, or the popups show the wrong text for a script.
     */
    protected Vector mFilterDescriptions = new Vector();
    protected Vector mDisplayDescriptions = new Vector();
    protected Vector mDisplayScriptsPaths = new Vector();
    protected static ErrorWindowController mErrorWindow;


    public ReportGeneratorWindowController() {
        super("ReportGenerator");
        setWindowFrameAutosaveName("ReportGeneratorAutoSaveWindow");
        
        //
        // create the first set of filters - we write a description and a program that should be run for each menu item
        mFilterDescriptions.add("no filter - process all items.");
        // A null filter path means no filter step. generateReport leaves it out of the chain.
        mFilterScriptsPaths.add(null);
        
        mFilterDescriptions.add("a filter which finds any item whose original text contains a special character, but its translation doesn't.");
        mFilterScriptsPaths.add(new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append("f1").toString());

        mFilterDescriptions.add("a filter which finds notes written by me.");
        mFilterScriptsPaths.add(new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append("f2").toString());
        
        mFilterDescriptions.add("a filter which generates statistics information which is used by other scripts.");
        mFilterScriptsPaths.add(new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append("xlf_to_stats.xsl").toString());
        
        // Placeholder entries keep the vector positions lined up with the popup items. A null path
        // here acts like "no filter".
        mFilterDescriptions.add("Invalid Selection");
        mFilterScriptsPaths.add(null);
        
        // this is about loading a batch find setup
        mFilterDescriptions.add("the current batch find setup.  This feature has not yet been implemented.");
        mFilterScriptsPaths.add(null);

        mFilterDescriptions.add("Invalid Selection");
        mFilterScriptsPaths.add(null);

        mFilterDescriptions.add("Invalid Selection");
        mFilterScriptsPaths.add(null);

        //
        // create the second set of filters/processors - these write their output as HTML and provide the view for the first set
        mDisplayDescriptions.add("a script which will produce a html report summarising the filtered items");
        mDisplayScriptsPaths.add(new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append("d1").toString());

        mDisplayDescriptions.add("a script which will produce a html report summarising the filtered notes");
        mDisplayScriptsPaths.add(new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append("d2").toString());

        mDisplayDescriptions.add("a script which will produce a html report summarising statistics information");
        mDisplayScriptsPaths.add(new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append("stats_to_html.xsl").toString());
        
        mDisplayDescriptions.add("Invalid Selection");
        mDisplayScriptsPaths.add(null);

        mDisplayDescriptions.add("Invalid Selection");
        mDisplayScriptsPaths.add(null);
    }
    
    public void awakeFromNib() {
        // The outlets are only connected once the nib has loaded, so the initial choice is set
        // here: no filter, and display script d1.
        mFilterScriptPath = (String)mFilterScriptsPaths.elementAt(0);
        iFilterDescription.setStringValue((String)mFilterDescriptions.elementAt(0));

        mDisplayScriptPath = (String)mDisplayScriptsPaths.elementAt(0);
        iDisplayDescription.setStringValue((String)mDisplayDescriptions.elementAt(0));
    }
    
	///////////////////////////////////////////////////////////////////////////
	// Singleton
	
	static public ReportGeneratorWindowController sharedInstance(){
		// Created on the first call. Later calls return the same controller.
		if (null == mSharedInstance)
			mSharedInstance = new ReportGeneratorWindowController();
		return mSharedInstance;
	}
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    
    public void generateReport(Object sender) {
        // The filter output feeds the display script, so the filter must be added first.
        XSLProcessChain script = new XSLProcessChain();
        
        // add the filter script (unless there isn't one)
        // then add the display script
        if (null != mFilterScriptPath) {
            script.addScript(mFilterScriptPath);
        }
        script.addScript(mDisplayScriptPath);
        
        mTimer = new NSDate();
        
        // the script will generate the report file
        script.start(TranslationWindowController.frontmostDocument(), kTempFileName, this, null);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // ProcessFinishedInterface - call back used to continue processing after 
    // the thread is finished.
    
    public void didFinish(Object context, Vector errors) {
        // A null app opens the results file with the system's default handler.
        if (0 == errors.size()) {
            CocoaUtils.openFileWithApp(kTempFileName, null);
        }
        else {
            ReportGeneratorWindowController.displayErrors(errors);
        }   
    }
    
    protected static void displayErrors(Vector errors) {
        // Choice format keyed on the error count: 0 uses the first text, 1 the second, and above 1
        // the count, e.g. "3 errors were encountered during processing".
        String errorsMsg = LocUtils.locString("{0,choice,0#No errors were encountered during processing" +
                "|1#The Following error was encountered during processing\"" +
                "|1<{0,number,integer} errors were encountered during processing}",
                "Displayed in the error window to indicate what happened.");
        String msgStr = StringUtilities.format(errorsMsg, errors.size());
        // Keeps only the latest error window. Each call replaces the reference.
        mErrorWindow = new ErrorWindowController(errors, msgStr, null);
    }
        
    public void saveReport(Object sender) {
        System.out.print("saveReport is not implemented yet");
    }
    
    public void chooseDisplayScript(Object sender) {
        int selectedIndex = iDisplayChoicePopup.indexOfSelectedItem();
        
        if (ReportGeneratorWindowController.kLoadDisplayScript == selectedIndex) {
            chooseDisplayScript();
        }
        else {
            // Example: display popup item 3 gives entry 2, stats_to_html.xsl.
            mDisplayScriptPath = (String)mDisplayScriptsPaths.elementAt(selectedIndex - 1); // subtract 1 because of the seperator
            iDisplayDescription.setStringValue(((String)mDisplayDescriptions.elementAt(
                    selectedIndex - 1)));
        }
    }
    
    public void chooseDisplayScript() {
        NSOpenPanel panel = NSOpenPanel.openPanel();  
        // The panel is registered here while its sheet is open. Both outcomes remove it again in
        // chooseDisplayScriptEnded.
        WeakReferenceHolder.sharedInstance().add(panel);
        
        panel.setPrompt(LocUtils.locString("Load", "Used as the prompt in the Load Script panel"));
        
        // The name and argument count must match chooseDisplayScriptEnded. A rename is not caught
        // at compile time and the sheet end then finds no method.
        NSSelector sel = new NSSelector(
                "chooseDisplayScriptEnded", new Class[]{Object.class,Object.class,Object.class,});
        
        panel.beginSheetForDirectory(
                null,		// startDirectory
                null, 		// name
                window(),	// window
                this, 	// delegate
                sel, 		// didEndSelector
                null);	// context
        
        // Don't retain.  This message is asynchronous and no other code is run
    }
    
    public void chooseDisplayScriptEnded(NSOpenPanel panel, int code, Object context) {
        // On cancel the previous path and description stay.
        if (NSPanel.OKButton == code) {
            // The chosen file's path is shown in place of a description.
            iDisplayDescription.setStringValue(panel.filename());
            mDisplayScriptPath = panel.filename();
        }
        WeakReferenceHolder.sharedInstance().remove(panel);
    }
    
    public void chooseFilterScript(Object sender) {
        int selectedIndex = iFilterTypePopup.indexOfSelectedItem();
        
        // Any other position, including the placeholders, reads entry selectedIndex - 1.
        if (ReportGeneratorWindowController.kLoadFilterScript == selectedIndex) {
            chooseFilterScript();
        }
        else {
            mFilterScriptPath = (String)mFilterScriptsPaths.elementAt(selectedIndex - 1); // subtract 1 because of the seperator
            iFilterDescription.setStringValue(((String)mFilterDescriptions.elementAt(
                    selectedIndex - 1)));
        }
    }
    
    public void chooseFilterScript() {
        NSOpenPanel panel = NSOpenPanel.openPanel();  
        // Registered until chooseFilterScriptEnded removes it.
        WeakReferenceHolder.sharedInstance().add(panel);
        
        panel.setPrompt(LocUtils.locString("Load", "Used as the prompt in the Load Script panel"));
        
        // Must match the chooseFilterScriptEnded method name and its three arguments.
        NSSelector sel = new NSSelector(
                "chooseFilterScriptEnded", new Class[]{Object.class,Object.class,Object.class,});
        
        panel.beginSheetForDirectory(
                null,		// startDirectory
                null, 		// name
                window(),	// window
                this, 	// delegate
                sel, 		// didEndSelector
                null);	// context
        
        // Don't retain.  This message is asynchronous and no other code is run
    }
    
    public void chooseFilterScriptEnded(NSOpenPanel panel, int code, Object context) {
        // On cancel the current filter stays.
        if (NSPanel.OKButton == code) {
            iFilterDescription.setStringValue(panel.filename());
            mFilterScriptPath = panel.filename();
        }
        WeakReferenceHolder.sharedInstance().remove(panel);
    }
    
    /**
     * Both names are taken relative to the jar directory, and xslName2 may be null. Returns true
     * only when the run produced no errors.
     */
    static public boolean runAStandardReport(String xslName1, String xslName2, String outputFilename) {
        String script1 = new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append(xslName1).toString();
        String script2 = null;
        if (null != xslName2) {
            script2 = new StringBuffer().append(EnvironmentUtilities.getJarDirectory()).append(xslName2).toString();
        }
        
        Vector errors = ReportGeneratorWindowController.runAReport(script1, script2, outputFilename);
        
        if (0 == errors.size())
            return true;
        else
            return false;
    }
    
    /**
     * xslName1 should be the absolute location of the first script
     * xslName2 can be null or the absolute location of the second script.  If it is null
     * then just one script will be run
     */
    static public Vector runAReport(String xslName1, String xslName2, String outputFilename) {
        // No callback is passed, so didFinish is not involved. Errors are read as soon as start
        // returns, shown in the error window and also returned.
        XSLProcessChain script = new XSLProcessChain();
        script.addScript(xslName1);
        if (null != xslName2) {
            script.addScript(xslName2);            
        }
        script.start(TranslationWindowController.frontmostDocument(), outputFilename, null, null);
        
        if (0 != script.getErrorCount())
            displayErrors(script.errors());
        
        return script.errors();
    }
}

/*
 * Runs scripts against an XML DOM, either from an AppleScript command or from a direct call,
 * through one shared instance. The AppleScript path reads the "Script", "Params" and "Output"
 * arguments from the command, runs all the scripts through one XSLProcessor, and reports any
 * failure on the command as error number 6. The direct path picks a runner by file extension: XSL
 * scripts are transformed, AppleScript files are executed, and any other file is opened. In both
 * XSL paths, a successful run with no output file posts the result document as a DOM change;
 * errors from the direct path go to an error window instead.
 */
package com.ralritor.lfe.cocoa.scripting;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.cocoa.windows.ErrorWindowController;
import com.ralritor.lfe.cocoa.windows.WindowHolder;
import com.ralritor.lfe.utils.EnvironmentUtilities;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xsl.XSLProcessor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;

public class XliffScriptManager {

    /**
     * Created on the first sharedInstance call; later calls return the same object.
     */
    protected static XliffScriptManager mSharedInstance = null;

// **** - Constructor and Accessor - ****

    public static XliffScriptManager sharedInstance() {
        if (null == mSharedInstance) {mSharedInstance = new XliffScriptManager();}
        return mSharedInstance;
    }


// **** - Error Handling - ****

    public void displayXSLErrors(CombinedErrorVault errors,String path){
        // The choice format picks text by error count: 0 gives "No errors…", 1 gives the
        // single-error sentence naming the file, and anything above 1 uses the count, e.g. 3 gives
        // "3 errors were encountered while using …".
        String messageFormat = LocUtils.locString("{0,choice,0#No errors were encountered |1#The Following error was encountered while using \"{1}\"|1<{0,number,integer} errors were encountered while using \"{1}\"}","Displayed in the error window to indicate what happened.");
        String errorSummaryMessage = StringUtilities.format(messageFormat,new Object[]{new Integer(errors.getErrorCount()),FileUtilities.getFilenameFromPath(path)});
        // The new window is added to the shared WindowHolder right after it is built.
        ErrorWindowController newErrorWindow = new ErrorWindowController(errors.getErrors(),errorSummaryMessage,this);
        WindowHolder.sharedInstance().add(newErrorWindow);
    }


// **** - AppleScript Implementation - ****

    protected Vector getScriptFilesFromCommand(NSScriptCommand command) throws Exception {
        // When the command has no evaluated arguments, this empty Vector is returned without any
        // error.
        Vector scriptFiles = new Vector();
        NSDictionary args = command.evaluatedArguments();
        // Handling the incoming Script files ....
        if (null != args) {
            try {
                Object scriptArgs = args.objectForKey("Script");
                // This throw lands in the catch below, so a missing Script argument is reported
                // the same way as an unusable one.
                if (null == scriptArgs) {throw new Exception();} // We never want to return nil for this parameter.  The script files are mandatory
                // A list becomes a Vector; if that conversion throws, the single object becomes
                // the only entry.
                try {scriptFiles = CocoaUtils.vectorFromArray((NSArray)scriptArgs);}
                catch (Exception e) {scriptFiles.add(scriptArgs);}
                scriptFiles = FileUtilities.resolvePartialPaths(scriptFiles);
            }
            catch (Exception e) {
                command.setScriptErrorString(LocUtils.locString("A valid XSL Script file must be specified","An AppleScript Error Description"));
                command.setScriptErrorNumber(6);
                // The message is set on the command and also thrown, so the calling handler stops
                // before the transform runs.
                throw new Exception(command.scriptErrorString());
            }
        }
        return scriptFiles;
    }

    protected String getOutputFileFromCommand(NSScriptCommand command) throws Exception {
        String outputFile = null;
        NSDictionary args = command.evaluatedArguments();
        if (null != args){
            // A non-String Output value fails the cast and is reported as error 6. A missing key
            // leaves null, which later means the result goes back into the DOM.
            try {
                // Handle the destination
                outputFile = (String)args.objectForKey("Output");
            }
            catch (Exception e) {
                command.setScriptErrorString(LocUtils.locString("Unsupported object used to reference the Output file","An AppleScript Error Description"));
                command.setScriptErrorNumber(6);
                throw new Exception(command.scriptErrorString());
            }
        }
        return outputFile;
    }

    protected Map getParamsFromCommand(NSScriptCommand command) throws Exception {
        Map params = new HashMap();
        NSDictionary args = command.evaluatedArguments();
        // Handle the incoming params ...
        if (null != args) {
            Object incomingParams = args.objectForKey("Params");
            if (null != incomingParams) {
                NSArray paramArray = null;
                try {
                    // Anything that is not a list fails this cast and becomes error 6.
                    paramArray = (NSArray)incomingParams;
                }
                catch (Exception e){
                    command.setScriptErrorString(LocUtils.locString("The Parameters are not in a list","An AppleScript Error Description"));
                    command.setScriptErrorNumber(6);
                    throw new Exception(command.scriptErrorString());
                }
                // if we made it to this point, we should have an NSArray
                if ((0 != paramArray.count() % 2)) {
                    // Parameters are read two at a time below, so an odd count would leave the
                    // last name without a value.
                    command.setScriptErrorString(LocUtils.locString("The Parameter list is a list of Parameter names and their Values.  It therefore must contain an even number of Elements.","An AppleScript Error Description"));
                    command.setScriptErrorNumber(6);
                    throw new Exception(command.scriptErrorString());
                }
                // Elements alternate name, value; for example ("lang","fr","mode","x") gives
                // {lang=fr, mode=x}. A repeated name keeps its later value because put overwrites
                // it.
                Enumeration objectEnumerator = paramArray.objectEnumerator();
                while (objectEnumerator.hasMoreElements()) {
                    Object paramName = objectEnumerator.nextElement();
                    Object paramValue = objectEnumerator.nextElement();
                    params.put(paramName,paramValue);
                }
            }
        }
        return params;
    }
    
    public void handleASCmdProcessWithScript(NSScriptCommand command,Document dom,String title) {
        try {
            // Get the script files used for the transformation
            Vector scriptFiles = getScriptFilesFromCommand(command);
            // The helpers run in order: scripts, then params, then output. The first one that
            // throws skips the rest and the transform.
            Map params = getParamsFromCommand(command);
            String outputFile = getOutputFileFromCommand(command);
            // Run the Transform
            XSLProcessor xslr = runXSL(dom,title,scriptFiles,outputFile,params);
            // Transform errors go back to the script as error 6 with the error list as text, and
            // no result is posted.
            if (xslr.getErrorVault().hasErrors()) {
                command.setScriptErrorNumber(6);
                command.setScriptErrorString((xslr.getErrors()).toString());
            }
            else {
                // Shove the result back to the DOM if no destination
                if (null == outputFile) {
                    // The result is posted only on success and only when no output file was given.
                    postScriptResult(dom,xslr);
                }
            }
        }

        catch (Exception e) {
            // The helpers set an error number before they throw. Every exception is reported to the
            // caller.
            e.printStackTrace();
            command.setScriptErrorNumber(6);
            // Falls back to toString when the exception has no localized message. For the helpers'
            // exceptions, this writes their own message again.
            command.setScriptErrorString(null != e.getLocalizedMessage() ? e.getLocalizedMessage() : e.toString());
        }
    }


// **** - Class Methods - ****

    public static boolean isAppleScript(String filename) {return filename.toUpperCase().endsWith(".APPLESCRIPT");}

    /**
     * The suffix check ignores case, so "a.Xsl" counts as XSL.
     */
    public static boolean isXSL(String filename) {return filename.toUpperCase().endsWith(".XSL");}


// **** - XSL Stuff - ****

    public void postScriptResult(Document dom, XSLProcessor xslr) {XliffNotifications.postDOMChanged(dom,xslr.getResultDocument());} // Shove the result back to the DOM

    public boolean runOneAppleScript(String scriptFile){
        NSMutableDictionary errors = new NSMutableDictionary();
        // The runner fills the dictionary with any errors; an empty dictionary means success.
        CocoaUtils.runAppleScriptTextFile(scriptFile,errors);
        if (0 != errors.count()) {
            CocoaUtils.displayApplescriptErrors(errors,scriptFile);
        }
        return (0 == errors.count());
    }

    public boolean runOneScript(Document dom,String title,String script,String outputFile,Map params) {
        boolean ok = false;
        // The XSL test comes first. A file matching neither suffix is opened with
        // CocoaUtils.openFile, and that call's result is returned.
        if (XliffScriptManager.isXSL(script)) {
            ok = runOneXSLScript(dom,title,script,outputFile,params);
        }
        else if (XliffScriptManager.isAppleScript(script)) {
            ok = runOneAppleScript(script);
        }
        else {ok = CocoaUtils.openFile(script);}
        return ok;
    }

    public boolean runOneXSLScript(Document dom,String title,String script,String outputFile,Map params) {
        boolean ok = false;
        Vector scriptData = new Vector();
        // A single script is wrapped in a Vector so it can share runXSL with the multi-script
        // AppleScript path.
        scriptData.add(script);
        XSLProcessor xslr = runXSL(dom,title,scriptData,outputFile,params);
        // Errors are shown in a window rather than thrown, and ok stays false.
        if (xslr.getErrorVault().hasErrors()) {displayXSLErrors(xslr.getErrorVault(),script);}
        else {
            ok = true;
            if (null == outputFile) {postScriptResult(dom,xslr);} // Shove the result back to the DOM
         }
        return ok;
    }

    public XSLProcessor runXSL(Document dom,String title,Vector scriptData,String outputFile,Map params) {
            // Set up (and run) the XSL Processor
            XSLProcessor xslr = new XSLProcessor();
            xslr.setDataToProcess(dom);
            xslr.setScripts(scriptData);
            // The processor gets parameters built by EnvironmentUtilities from the title and the
            // caller's params.
            xslr.setParams(EnvironmentUtilities.buildEnvironmentForXSLScript(title,params));
            // Set up the destination
            if (null != outputFile) {xslr.setDestination(outputFile);}
            // go for the throat
            xslr.run();
        // The processor is returned after run so callers can check its error vault and take its
        // result document.
        return xslr;
    }
}

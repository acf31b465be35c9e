// Stand-in for the Cocoa-Java class NSScriptCommand: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

// Holds what a script command carries. With no scripting host, arguments need no evaluation, so
// evaluatedArguments() are the arguments as set.
public class NSScriptCommand extends NSObject {
    private final NSScriptCommandDescription commandDescription;
    private NSDictionary arguments;
    private Object directParameter;
    private int scriptErrorNumber;
    private String scriptErrorString;

    public NSScriptCommand(NSScriptCommandDescription commandDescription) {
        this.commandDescription = commandDescription;
    }

    public void setArguments(NSDictionary arguments) {
        this.arguments = arguments;
    }

    public NSDictionary evaluatedArguments() {
        return arguments;
    }

    public Object directParameter() {
        return directParameter;
    }

    public void setScriptErrorNumber(int scriptErrorNumber) {
        this.scriptErrorNumber = scriptErrorNumber;
    }

    public int scriptErrorNumber() {
        return scriptErrorNumber;
    }

    public void setScriptErrorString(String scriptErrorString) {
        this.scriptErrorString = scriptErrorString;
    }

    public String scriptErrorString() {
        return scriptErrorString;
    }

    // Runs the command; subclasses do their work in performDefaultImplementation.
    public Object executeCommand() {
        return performDefaultImplementation();
    }

    public Object performDefaultImplementation() {
        return null;
    }
}

// Stand-in for the Cocoa-Java class NSScriptCommandDescription: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSScriptCommandDescription extends NSObject {
    private final String suiteName;
    private final String commandName;

    public NSScriptCommandDescription(String suiteName, String commandName, NSDictionary commandDeclaration) {
        this.suiteName = suiteName;
        this.commandName = commandName;
    }

    public String suiteName() {
        return suiteName;
    }

    public String commandName() {
        return commandName;
    }
}

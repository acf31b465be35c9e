/*
 * Lets a Groovy object decide which trans-units to keep and what the filter is called: the source
 * and target texts are read through XliffUtils and passed with the element to the script's
 * shouldAcceptTransUnit, and getName asks the script, with a fixed label as fallback.
 */
package com.ralritor.loc.xliff;

import com.ralritor.dom.NodeFilterWithName;

import groovy.lang.GroovyObject;

import org.w3c.dom.Element;

public class GroovySmartNodeFilter extends TransUnitSmartFilter implements NodeFilterWithName {

  private GroovyObject mScriptedSmartFilter;
  protected static final String kDefaultName = "User Defined Smart Folder";

  public GroovySmartNodeFilter(GroovyObject scriptedSmartFilter) {
    mScriptedSmartFilter = scriptedSmartFilter;
  }

  public boolean shouldAcceptTransUnit(Element transUnitPlusSomeExtraStuff) {
    String sourceText = XliffUtils.getSourceText(transUnitPlusSomeExtraStuff);
    String targetText = XliffUtils.getTargetText(transUnitPlusSomeExtraStuff);
    return shouldAcceptTransUnit(transUnitPlusSomeExtraStuff, sourceText, targetText);
  }

  // the script is expected to define shouldAcceptTransUnit(element, source, target).
  private boolean shouldAcceptTransUnit(Element transUnit, String source, String target) {
    boolean result = false;
    try {
      // Any exception from the call, including a missing method or a non-Boolean or null result,
      // leaves result false, so the unit is rejected.
      result = ((Boolean) mScriptedSmartFilter.invokeMethod("shouldAcceptTransUnit", new Object[]{transUnit, source, target})).booleanValue();
    } catch (Exception e) {
      // ignore.
    }
    return result;
  }

  public String getName() {
    String result = kDefaultName;
    // If the script lacks getName or throws, kDefaultName is returned; a null from the script is
    // returned as is.
    try {
      // the script is expected to define getName().
      result = (String) mScriptedSmartFilter.invokeMethod("getName", null);
    } catch (Exception e) {
      // ignore.
    }
    return result;
  }
}

/*
 * Keeps trans-units whose source and translated target, tested together against one regular
 * expression by RegExUtils.matchesByOperation with a stored operation code, give a chosen result
 * code; the base filter handles translate="no" and keeps containers holding at least one kept
 * unit.
 */
package com.ralritor.loc.xliff;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.utils.regex.RegExUtils;
import com.ralritor.xml.XMLUtilities;

import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class ComplexRegExSmartNodeFilter extends TransUnitSmartFilter {

  private Pattern mRegExPattern;
  private short mOperation;
  private boolean mFilterAcceptIfMatches;

  public ComplexRegExSmartNodeFilter(String regexSpec, short operation, boolean filterAcceptIfMatches) {
    this(Pattern.compile(regexSpec), operation, filterAcceptIfMatches);
  }

  public ComplexRegExSmartNodeFilter(Pattern pattern, short operation, boolean filterAcceptIfMatches) {
    mRegExPattern = pattern;
    mFilterAcceptIfMatches = filterAcceptIfMatches;
    mOperation = operation;
  }

  public boolean shouldAcceptTransUnit(Element transUnit) {
    boolean result = false;

    Element source = XMLUtilities.getFirstDirectElement(transUnit, "source", true);
    Element target = XMLUtilities.getFirstDirectElement(transUnit, "target", true);

    // Units with no source child, or whose target XliffMiscellany does not count as translated,
    // are rejected whatever the pattern.
    if (null != source && XliffMiscellany.isTargetTranslated(target)) {
      String sourceValue = XMLUtilities.getElementValue(source);
      String targetValue = XMLUtilities.getElementValue(target);

      short matchOperationResult = RegExUtils.matchesByOperation(sourceValue, targetValue, mRegExPattern, mOperation);

      // Code 3 accepts by default; when mFilterAcceptIfMatches is false only code 2 accepts, so
      // any other code rejects in both modes.
      result = matchOperationResult == 3;
      if (!mFilterAcceptIfMatches) {
        result = matchOperationResult == 2;
      }

    }
    return result;
  }
}

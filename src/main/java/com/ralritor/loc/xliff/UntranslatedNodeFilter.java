/*
 * Keeps trans-units that XliffMiscellany does not count as translated, plus the containers around
 * them.
 */
package com.ralritor.loc.xliff;

import com.ralritor.lfe.xliff.XliffMiscellany;

import org.w3c.dom.Element;

public class UntranslatedNodeFilter extends TransUnitSmartFilter {

  public UntranslatedNodeFilter() {
  }

  public boolean shouldAcceptTransUnit(Element transUnit) {
    return !XliffMiscellany.isTransUnitTranslated(transUnit);
  }
}

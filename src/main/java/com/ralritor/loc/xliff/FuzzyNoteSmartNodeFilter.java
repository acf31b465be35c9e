/*
 * Keeps only trans-units that XliffMiscellany reports as marked for review; the base
 * TransUnitSmartFilter keeps a container only when it holds such a unit.
 */
package com.ralritor.loc.xliff;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.MutableTSetXElement;

import org.w3c.dom.Element;

public class FuzzyNoteSmartNodeFilter extends TransUnitSmartFilter {

  protected MutableTSetXElement mTSet;

  public FuzzyNoteSmartNodeFilter() {
    mTSet = new MutableTSetXElement();
  }

  public boolean shouldAcceptTransUnit(Element transUnit) {
    return XliffMiscellany.transUnitMarkedAsNeedingReview(transUnit);
  }
}

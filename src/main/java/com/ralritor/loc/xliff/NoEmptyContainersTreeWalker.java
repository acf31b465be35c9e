package com.ralritor.loc.xliff;

import org.w3c.dom.Element;

/**
 * Accepts every translatable trans-unit, so only containers without one are left out.
 */
public class NoEmptyContainersTreeWalker extends TransUnitSmartFilter {

  /**
   * Every translatable unit passes, so only containers without one are rejected.
   */
  public boolean shouldAcceptTransUnit(Element transUnit) {
    return true;
  }
}

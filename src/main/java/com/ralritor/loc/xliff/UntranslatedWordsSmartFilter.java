/*
 * Flags trans-units whose target repeats, unchanged, a source word of more than three characters;
 * an optional Whitelist first passes the source through clean.
 */
package com.ralritor.loc.xliff;

import com.ralritor.dom.NodeFilterWithName;
import com.ralritor.loc.LocUtils;
import com.ralritor.loc.glossaries.Whitelist;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class UntranslatedWordsSmartFilter extends TransUnitSmartFilter implements NodeFilterWithName {
  /**
   * One matcher is kept per filter and reset with each unit's source, so calls on one instance
   * must not overlap.
   */
  Matcher sourceMatcher = Pattern.compile("\\b\\w+").matcher("");
  protected Whitelist whitelist;

  public UntranslatedWordsSmartFilter() {
    this(null);
  }

  public UntranslatedWordsSmartFilter(Whitelist whitelist) {
    this.whitelist = whitelist;
  }

  public boolean shouldAcceptTransUnit(Element transUnit) {
    boolean matchesFound = false;

    String sourceText = XliffUtils.getSourceText(transUnit);
    String targetText = XliffUtils.getTargetText(transUnit);

    if (null != whitelist) {
      sourceText = whitelist.clean(sourceText);
    }

    sourceMatcher.reset(sourceText);

    // Example: source "Open File", target "Ouvrir File"; "Open" finds no equal token, "File" (4
    // chars) equals one, so the unit is accepted; matching is case-sensitive and 3-letter words
    // like "Add" never count.
    String[] targets = targetText.split("\\W");
    // look for source words longer than three characters that appear unchanged in the target
    while (false == matchesFound && sourceMatcher.find()) {
      String chunk = sourceMatcher.group();
      if (chunk.length() > 3) {
        for (int j = 0; j < targets.length; j++) {
          String target = targets[j];
          matchesFound = target.equals(chunk);
          if (matchesFound) {
            break;
          }
        }
      }
    }

    return matchesFound;
  }

  public String getName() {
    return LocUtils.locString(
        "Untranslated Words",
        "name of smart filter which groups translations which have words that are the same as in the original language - and therefore may be untranslated."
    );
  }

}

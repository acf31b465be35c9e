package com.ralritor.lfe.cocoa.prefs;

import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.loc.LocUtils;

import java.io.File;
import java.util.logging.Logger;

/**
 * Maintains a list of the possible locale codes available
 * to an XLIFF editor. Presents the user with The Natural
 * Language Names which correspond to the selected locale
 */
public class AvailableLocalesDataSource {

  private static final Logger logger =
          Logger.getLogger(AvailableLocalesDataSource.class.getName());

  /**
   * Set once in the constructor; a combo box index is a position in this sorted array.
   */
  private NSArray mLocales;
  /**
   * Both tables are static and loaded on first use, so every instance shares one copy. In this one
   * the keys are ISO codes and the values are the natural-language names.
   */
  private static NSDictionary mIsoKeyedLocales;
  private static NSDictionary mAbominationForms;

  public AvailableLocalesDataSource() {
    NSSelector sortSelector = new NSSelector("compare",
            new Class[]{ Object.class });

    // Sorting with compare keeps the combo box order stable, e.g. "de" before "en" before "fr".
    mLocales = (getLocaleMap().allKeys())
            .sortedArrayUsingSelector(sortSelector);
  }

  /**
   * Load and return the locale map.
   * @return The locale map.
   */
  public static NSDictionary getLocaleMap() {
    if (null == mIsoKeyedLocales) {
      String locales = NSBundle.mainBundle()
              .pathForResource("locales", "strings");

      // The strings file must hold a dictionary at top level, or this cast throws
      // ClassCastException.
      mIsoKeyedLocales =(NSDictionary)NSPropertyListSerialization
              .propertyListFromData(new NSData(new File(locales)),
              0,
              new int [] { 1, 2 },
              new String[] { "this is", "crappy!" });
    }

    return mIsoKeyedLocales;
  }

  public int numberOfItemsInComboBox(NSComboBox sender) {
    return mLocales.count();
  }

  public Object comboBoxObjectValueForItemAtIndex(NSComboBox sender,
                                                  int index) {

    return getDisplayForm((String) mLocales.objectAtIndex(index));
  }

  /**
   * Given the "Natural Language" version of locale, return The ISO Code which
   * corresponds to it.
   * @param naturalLanguage The natural language form of the locale.
   * @return The ISO code, or the given value if no code is found.
   */
  public static String getISOForm(String naturalLanguage) {
    String result = null;

    try {
      // The index found among the values is used among the keys, so this relies on allValues and
      // allKeys listing entries in matching order. If a name occurs more than once, the first
      // match wins.
      int index = getLocaleMap()
              .allValues().indexOfObject(naturalLanguage);

      // Integer.MAX_VALUE marks a name that is not in the table.
      if (Integer.MAX_VALUE != index) {
        result = (String) getLocaleMap().allKeys().objectAtIndex(index);
      }
    } catch(Exception ex) {
      // Ignore.
    }

    // An unknown name, or any exception above, returns the input unchanged.
    return (null == result) ? naturalLanguage : result;
  }

  /**
   * Given the ISOCode, return The Natural Language which corresponds to it
   * @param isoCode The ISO code which corresponds to the given natural language
   * form.
   */
  public static String getNaturalLanguageForm(String isoCode) {
    String result = null;

    try {
      result = (String) getLocaleMap().objectForKey(isoCode);
    } catch(Exception ex) {
    }

    // Returning the code itself when no name exists lets getDisplayForm detect an unknown code by
    // equality.
    return (null == result) ? isoCode : result;
  }

  /**
   * Return Apple's Abomination form
   * @param isoForm The ISO Code which corresponds to the given natural language
   * form.
   * @return The natural language form as given by Apple's file
   */
  public static String getApplesAbominationForm(String isoForm) {
    if (null == mAbominationForms) {
      String locales = NSBundle.mainBundle()
              .pathForResource("AppleLocales", "strings");

      mAbominationForms = (NSDictionary)NSPropertyListSerialization
              .propertyListFromData(new NSData(new File(locales)),
              0,
              new int [] { 1, 2 },
              new String[] { "this is", "crappy!" });
    }

    Object abomination = mAbominationForms.objectForKey(isoForm);

    // Codes absent from AppleLocales.strings come back unchanged.
    return (null != abomination) ? (String)abomination : isoForm;
  }

  /**
   * Return the ISO code part of a "user friendly" version
   * of a locale name
   *
   * @param displayForm The "user friendly" locale name
   * @return The part of the locale name before the first tab, which is
   * the ISO code.
   */
  public static String getISOFromDisplayName(String displayForm) {
    // Reverses the display form: "fr\t\"French\"" gives "fr", and text without a tab is returned
    // whole. A null argument throws NullPointerException.
    int index = displayForm.indexOf("\t");

    return (-1 != index) ? displayForm.substring(0, index) : displayForm;
  }

  public static String getDisplayForm(String isoCode) {
    String naturalLangugae = getNaturalLanguageForm(isoCode);
    String result = isoCode;
    
    // A name spelled exactly like its own code is also shown as unknown.
    if (naturalLangugae.equals(isoCode)) {
      result = generateDisplayFormForUnknownISOCode(isoCode);
    } else {
      result = generateDisplayFormForISOCode(isoCode, naturalLangugae);
    }

    return result;
  }

  /**
   * Builds the display form: the ISO code, a tab and the quoted natural
   * language name.
   */
  protected static String generateDisplayFormForISOCode(String isoCode,
                                         String naturalLanguageForm) {
    StringBuffer result = new StringBuffer().append(isoCode);
    
    // The tab must come straight after the code, because getISOFromDisplayName splits on it.
    result.append("\t\"");
    
    result.append(naturalLanguageForm);
    result.append("\"");
    
    return result.toString();
  }
  
  /**
   * Builds the display form for a code without a known language name.
   */
  protected static String generateDisplayFormForUnknownISOCode(String unknownISO) {
    StringBuffer result = new StringBuffer().append(unknownISO);
    String parenthesisedUnknown =
        LocUtils.locString("[Unknown Locale Code]",
          "Used after an ISO code to indicate that the name"
                           + " of the language is not known");
    
    // The same tab separator is used, so getISOFromDisplayName still recovers the code.
    result.append("\t");
    result.append(parenthesisedUnknown);
    
    return result.toString();
  }
}

/*
 * Typed get and set access to application preferences, all held as strings in a CrossPlatformPrefs
 * object obtained from GlobalCrossPlatformFactory. Each typed setter turns its value into a string
 * and passes it to the string setter. Each typed getter turns its default into a string, reads
 * through the string getter, and parses the text it gets back. Booleans are stored as the strings
 * true and false. A single shared instance is created lazily by userPrefs.
 */
package com.ralritor.lfe.prefs;

import com.ralritor.prefs.CrossPlatformPrefs;
import com.ralritor.prefs.GlobalCrossPlatformFactory;

import java.io.IOException;

public class UtilityPrefs {
  public UtilityPrefs() {
    mPrefs = GlobalCrossPlatformFactory.createPrefsObject();
  }

  public CrossPlatformPrefs getPrefsHelper() {
    return mPrefs;
  }

  /**
   * Creates the shared instance on the first call and returns that same instance on later calls.
   */
  public static UtilityPrefs userPrefs() {
    if (null == mUserPrefs) mUserPrefs = new UtilityPrefs();
    return mUserPrefs;
  }

  public void setPref(String prefName, int value) {
    setPref(prefName, Integer.toString(value));
  }

  public void setPref(String prefName, float value) {
    setPref(prefName, Float.toString(value));
  }

  /**
   * Stores whatever value.toString() returns.
   */
  public void setPref(String prefName, Object value) {
   setPref(prefName, value.toString());
  }

  public void setPref(String prefName, String value) {
    mPrefs.setPref(prefName, value);

  }

  public void setPref(String prefName, boolean value) {
    setPref(prefName, (value) ? kTrueStringValue : kFalseStringValue);
  }

  /**
   * Round-trips through strings: a default of 5 goes to the string getter as "5", and the text
   * that comes back is parsed with Integer.parseInt, which throws NumberFormatException on
   * non-integer text.
   */
  public int getPref(String prefName, int defaultVal) {
    String prefsValue = getPref(prefName, Integer.toString(defaultVal));
    return Integer.parseInt(prefsValue);
  }

  public long getPref(String prefName,long defaultVal) {
    String prefsValue = getPref(prefName, Long.toString(defaultVal));
    return Long.parseLong(prefsValue);
  }


  public float getPref(String prefName, float defaultVal) {
    String prefsValue = getPref(prefName, Float.toString(defaultVal));
    return Float.parseFloat(prefsValue);
  }

  public String getPref(String prefName, String defaultVal) {
    return mPrefs.getPref(prefName, defaultVal);
  }

  /**
   * Always throws, so the prefs type cannot be changed through this class.
   */
  public void setPrefsType(int prefsType) throws Exception {
    throw new Exception("setPrefsType is not implemented");
  }

  public void flush() throws IOException {
    mPrefs.flush();
  }

  public boolean getPref(String prefName, boolean defaultVal) {
    String actualDefault = (defaultVal) ? kTrueStringValue : kFalseStringValue;
    String retVal = getPref(prefName, actualDefault);

    // String.equals is case-sensitive, so only the exact text true yields true; TRUE or any other
    // stored text yields false.
    return retVal.equals(kTrueStringValue);
  }

  public boolean shouldAutoLoadLastFile(boolean defaultShouldAutoLoadLast) {
    return getPref(kShouldAutoLoadLastFile, defaultShouldAutoLoadLast);
  }

  public String lastFileLoaded(String defaultLastFileLoaded) {
    return getPref(kLastFileLoaded, defaultLastFileLoaded);
  }

  public void setLastFileLoaded(String lastFileLoaded) {
    setPref(kLastFileLoaded, lastFileLoaded);
  }

  public void setDefaultUsername(String defaultUsername) {
    String userNamePreference = "User.UserName";
    setPref(userNamePreference,defaultUsername);
  }

  public String getDefaultUsername() {
    // Lookup order is User.UserName, then Registration.User, then the Java user.name system
    // property, with an empty string at each step meaning not set.
    String userName = "";
    String userNamePreference = "User.UserName";
    userName = getPref(userNamePreference, userName);
    if (userName.equals("")) {
        // Fall back to the registered user, then to the OS user
        userName = getPref("Registration.User",userName) ;
        if (userName.equals("")) userName = System.getProperty(kJavaUserNameProperty);
    }
    // System.getProperty can return null, so a placeholder asking the user to set a name in prefs
    // is returned instead.
    if (null == userName) userName = "*Set User Name in Prefs*";
   return userName;
  }


  public void setDefaultNotePriority(String defaultNotePriority) {
    String notePriorityPreference = kDefaultNotePriority;
    setPref(notePriorityPreference, defaultNotePriority);
  }

  public String getDefaultNotePriority() {
    // Passes the string 6 to the string getter as the default note priority.
    String notePriority = kDefaultNotePriorityDefaultValue;
    String notePriorityPreference = kDefaultNotePriority;
    notePriority = getPref(notePriorityPreference, notePriority);
    return notePriority;
  }

  /**
   * Backing store created in the constructor; every get, set and flush goes through it.
   */
  public CrossPlatformPrefs mPrefs;

  public static final String kShouldAutoLoadLastFile =
    "App.ShouldAutoLoadLastFile";
  public static final String kLastFileLoaded = "App.LastFileLoaded";
  public static final String kDefaultNotePriority = "App.DefaultNotePriority";
  public static final String kDefaultNotePriorityDefaultValue = "6";

  public static final String kJavaUserNameProperty = "user.name";

  /**
   * The strings true and false, shared by the boolean setter and getter so both use the same
   * spelling.
   */
  public static final String kTrueStringValue = new Boolean(true).toString();
  public static final String kFalseStringValue = new Boolean(false).toString();

  /**
   * Instance returned by userPrefs; stays null until its first call.
   */
  private static UtilityPrefs mUserPrefs;
}

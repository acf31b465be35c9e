package com.ralritor.lfe.cocoa.security;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.ralritor.cocoa.utils.FileUtilitiesUI;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.notifications.LFNotifications;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.util.Date;
import java.util.GregorianCalendar;

/** Tracks registration and demo state.
Serial number checks are delegated to a listener via notifications, which answers through the passed-in dictionary.*/

public class DeModel implements LFNotifications {

    /**
     * One instance is created on first use and shared after that.
     */
    protected static DeModel mSharedInstance = null;


// ******************************** Constructors ********************************

    public static DeModel sharedInstance() {
        if (null == mSharedInstance) {mSharedInstance = new DeModel();}
        return mSharedInstance;
    }


// ******************************** Framework Communication Methods ********************************

    public boolean isRegistered() {
        // The listener writes its answer into this same dictionary. If no answer comes back, the
        // user counts as unregistered.
        NSMutableDictionary info = new NSMutableDictionary();
        // Ask the listener to validate the stored serial number, if any
        NSNotificationCenter.defaultCenter().postNotification("cvs",null,info);
        // The listener returns its decision via the same dictionary that was passed in.  Verify this information
        Boolean isRegisteredObject = checkForReturnedFlag(info,"Editor.TableData");
        boolean isRegistered = (null != isRegisteredObject)?isRegisteredObject.booleanValue():false;
        System.out.println("'" + demoDaysLeft() + "'");
        return isRegistered;
    }

    public int demoDaysLeft() {
        // The demo ends at a fixed point in time, not a fixed time after install.
        Date expirationDate = new GregorianCalendar(2007,9,14).getTime();
        Date today = new Date();
        long timeLeft = expirationDate.getTime() - today.getTime();
        // Integer division drops partial days. For example, 36 hours left gives 1, and 10 hours
        // left gives 0.
        int daysLeft = (int)(timeLeft/(1000*60*60*24));
        // A result of 0 means some time is left but less than a full day. It shows as 1, which
        // reads as "expires tomorrow".
        if (0 == daysLeft ) {daysLeft = 1;} // Never claim we're a day short until we're an entire day short!!!
        // Once the time has passed, the answer is 0 even if the truncated day count was bumped to
        // 1 above.
        return (timeLeft < 0L)?0:daysLeft;
    }

    public String getDemoMessage() {
        String message = "";
        if (isRegistered()) {
            message = StringUtilities.format(LocUtils.locString("This Application is registered to {0}","Uses java message format to handle plurals {0} will be replaced by the name of the registered user"),getRegisteredUser());
        }
        else {
            // 0 days reads as expired, 1 as tomorrow, and more than 1 as the day count.
            message = StringUtilities.format(LocUtils.locString("{0,choice,0#The time limit on this demo has expired|1#This demo will expire tomorrow|1<This demo will expire in {0} days}","Message used in the registration and welcome windows.  Uses java message format to handle plurals {0} will be replaced by the number of days remaining"),demoDaysLeft());
        }
        return message;
    }

    public boolean validateSerialNumberInfo(String userName,String companyName,String serialNumber) {
        // The serial number goes under "Editor.TableData". The listener answers by replacing that
        // entry, which is then read back as the result.
        NSMutableDictionary info = new NSMutableDictionary(new NSDictionary(new Object[]{userName,companyName,serialNumber},
                                                                            new Object[]{"LFN.UserName","LFN.CompanyName","Editor.TableData"}));
        NSNotificationCenter.defaultCenter().postNotification("csi",null,info);
        // Extract the response flag
        return checkForReturnedFlag(info,"Editor.TableData");
    }

    /**
     * Only the exact string "YES" counts as true. Any other value gives false, and no entry gives
     * null.
     */
    public Boolean checkForReturnedFlag(NSDictionary info,String key) {
        Boolean value = null;
        // Extract the response flag
        Object holder = info.objectForKey(key);
        if (null != holder) {
            value = new Boolean(("YES".equals(holder))?true:false);

        }
        return value;
    }

    /**
     * The serial is stored under the same key name that the notification dictionary uses for it.
     */
    public void setSerialNumber(String serialNumber) {UtilityPrefs.userPrefs().setPref("Editor.TableData",serialNumber);}

    public String getSerialNumber() {return UtilityPrefs.userPrefs().getPref("Editor.TableData","");}

    public String getRegisteredUser() {return UtilityPrefs.userPrefs().getPref("Registration.User","");}

    public void setRegisteredUser(String user) {
        UtilityPrefs.userPrefs().setPref("Registration.User",user);
        // The registered name also becomes the default user name in preferences.
        UtilityPrefs.userPrefs().setDefaultUsername(user);
    }

    public String getRegisteredCompany() {return UtilityPrefs.userPrefs().getPref("Registration.Company","");}

    public void setRegisteredCompany(String company) {UtilityPrefs.userPrefs().setPref("Registration.Company",company);}

// ******************************** Method used to determine if access to a feature is ok ********************************

    public boolean okayToRun() {
        // An unregistered user is warned about the pro feature before false is returned.
        boolean ok = isRegistered();
        if (false == ok) {
            // Let the user know that what they are trying to do isn't supported in the free package
            FileUtilitiesUI.warnAboutProFeature();
        }
        return ok;
    }

    public boolean okayToDemo() {
        // Since we don't currently have any special functionality
        // available as part of the demo, defer to okayToRun for now
        return okayToRun();
    }

    public void warnAboutDemoFeature() {
        // Any answer other than the default button, such as Continue, returns without further
        // action.
        int proceed = NSAlertPanel.runCriticalAlert(LocUtils.locString("Functional Demo of a Pro Feature","Title for the alert shown when an unregistered user tries to use a pro feature."),
        LocUtils.locString("The operation you have chosen is part of the LocFactory Editor-Pro package.  For a limited period, a functional version of this feature is enabled as part of the Lite package.  Please consider purchasing LocFactory Editor Pro to get unhindered access to this a many other powerful features.","Message body of the alert shown when an unregistered user tries to use a pro feature."),
                                                    LocUtils.locString("Buy Now","Default Button in Go Pro Alert - Allows the user to buy a license for LFE Pro"),
                                                    LocUtils.locString("Continue","Button in Go Pro Alert - allows the user to continue with the operation as if they were a Pro user"),
                                                    null);
        // 1 is the default ("Buy Now") button
        if (1 == proceed) {AppDelegate.sharedInstance().visitWebstore(null);}
    }
}

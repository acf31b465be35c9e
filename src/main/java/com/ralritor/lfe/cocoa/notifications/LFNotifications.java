/*
 * Holds seven string constants: three notification names, plus the user-info keys and the value
 * string used with them.
 */
package com.ralritor.lfe.cocoa.notifications;

public interface LFNotifications
	{
	public final static String kShouldTryToPurchaseNotification = "TryPurchase";

	public final static String kShouldCheckForValidSerialNumberNotification = "cvs";
	public final static String kShouldCheckSerialInformation = "csi";
	
	public final static String kUserNameKey = "LFN.UserName";	
	public final static String kCompanyNameKey = "LFN.CompanyName";	
	public final static String kSerialNumberKey = "Editor.TableData";	
		
	public final static String kSerialNumberIsValidValue = "YES";	
	}

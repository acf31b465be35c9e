/*
 * Gives Groovy scripts static calls that show the ask and tell dialogs, through one lazily created
 * shared instance. Each call creates a fresh controller and registers it with WeakReferenceHolder.
 * It then runs the blocking modal dialog and unregisters the controller once the dialog returns.
 */
package com.ralritor.lfe.scripting;

import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.loc.xliff.XliffUtils;

public class UtilsForGroovyScripts extends XliffUtils
{
    /**
     * Created on the first call to sharedInstance and reused after that.
     */
    static private UtilsForGroovyScripts	sharedInstance;
	
	static public UtilsForGroovyScripts sharedInstance()
	{
		if (null == sharedInstance) {
			sharedInstance = new UtilsForGroovyScripts();
		}
		return sharedInstance;
	}
	
	/**
	 * Passes a null window title, so the dialog is shown untitled.
	 */
	static public String askUser(String aQuestion, String aDefaultAnswer)
	{
		return sharedInstance().doAskUser(aQuestion, aDefaultAnswer, null);
	}

	/**
	 * With no default answer, the text field keeps whatever text the nib gives it.
	 */
	static public String askUser(String aQuestion)
	{
		return sharedInstance().doAskUser(aQuestion, null, null);
	}
	
	private String doAskUser(String aQuestion, String aDefaultAnswer, String aWindowTitle)
	{
		AskUserDialogController controller = new AskUserDialogController();
		// keep the controller referenced while its modal dialog is running
		WeakReferenceHolder.sharedInstance().add(controller);
		String result = controller.askUser(aQuestion, aDefaultAnswer, aWindowTitle);
		// Reached only after the modal session has ended, so the controller stays registered for
		// the whole time the dialog is on screen.
		WeakReferenceHolder.sharedInstance().remove(controller);
		// Null means the user cancelled; otherwise it is the text from the answer field.
		return result;
	}
	
	static public void tellUser(String aMessage)
	{
		sharedInstance().doTellUser(aMessage);
	}
	/**
	 * Protected, unlike doAskUser.
	 */
	protected void doTellUser(String aMessage)
	{
		TellUserDialogController controller = new TellUserDialogController();
		// keep the controller referenced while its modal dialog is running
		WeakReferenceHolder.sharedInstance().add(controller);
		controller.tellUser(aMessage);
		WeakReferenceHolder.sharedInstance().remove(controller);
	}
}

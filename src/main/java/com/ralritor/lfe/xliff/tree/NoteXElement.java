/*
 * Wraps a note element and reads or writes its priority attribute, reporting priority edits
 * through a change helper.
 */
package com.ralritor.lfe.xliff.tree;

import org.w3c.dom.Element;

public class NoteXElement extends XElement 
{
	private XElementChangeHelper mChangeHelper = XElementChangeHelperFactory.newHelper(this);
	
	public NoteXElement(Element noteElement) 
	{
		super(noteElement);
	}
	
	/**
	 * A missing or empty priority gives 0. An unparsable value prints the stack trace and also
	 * gives 0.
	 */
	static public int getPriority(Element noteElement)
	{
		 int priority = 0;
		 
		try
		{
			String priorityString = noteElement.getAttribute("priority");

			if(priorityString.length() > 0)
			{
				priority = Integer.parseInt(priorityString);
			}
		}
		catch(Exception pe)
		{
			pe.printStackTrace();
		}
		 
		 return priority;
	}
	
	/**
	 * Only a missing or empty attribute is replaced by defaultPriority, and the value is not
	 * checked as a number.
	 */
	static public String getPriority(Element noteElement, String defaultPriority)
	{	
		String priorityString = noteElement.getAttribute("priority");
		
		if(priorityString.length() <=0)
		{
			priorityString = defaultPriority;
		}
		
		return priorityString; 
	}
	
	static public boolean isEditable(Element noteElement)
	{
		return true;
	}
	
	
	public void setPriority(int priority)
	{
		Element noteElement = getDOMElement();
		// The old value is read before it is overwritten, so the notification carries both
		// priorities.
		int oldPriority = getPriority(noteElement);
		noteElement.setAttribute("priority", Integer.toString(priority));
		mChangeHelper.notePriorityChanged(noteElement, oldPriority, priority);
	}

}

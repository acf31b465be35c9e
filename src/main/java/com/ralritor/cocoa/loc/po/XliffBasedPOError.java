/*
 * Carries a PO error's trans-unit index, line number and message. When built from another POError
 * and a file element, it also resolves that trans-unit and keeps its "id" attribute.
 */
package com.ralritor.cocoa.loc.po;

import com.ralritor.lfe.xliff.XliffMiscellany;

import org.w3c.dom.Element;

public class XliffBasedPOError extends POError
{
protected String mTransUnitID;
private Element mTransUnit;

	/**
	 * Only the base fields are set here, so getTransUnit and getTransUnitID return null.
	 */
	public XliffBasedPOError(int iTransUnitIndex,int iLineNumber,String iErrorMessage)
	{
		super(iTransUnitIndex, iLineNumber, iErrorMessage);
	}

	public XliffBasedPOError(POError iError, Element iPOFileDoc)
	{
		super(iError.getTransUnitIndex(), iError.getLineNumber(), iError.getErrorMessage());
		// Uses the index already copied into the superclass by the call above.
		mTransUnit = XliffMiscellany.getTransUnitByIndex(iPOFileDoc,getTransUnitIndex());
		mTransUnitID = mTransUnit.getAttribute("id");
	}

	public Element getTransUnit() { return mTransUnit; }
	public String getTransUnitID() { return mTransUnitID; }
}

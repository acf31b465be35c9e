package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSResponder;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.VectorTableDataSource;
import com.ralritor.cocoa.utils.WeakReferenceHolder;
import com.ralritor.lfe.cocoa.notifications.XliffNotifications;
import com.ralritor.lfe.cocoa.windows.editor.TranslationWindowController;
import com.ralritor.lfe.xliff.dom.XliffXHTMLUtils;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.utils.InlineHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Lists the inline elements of the focused t-set's source as descriptions in a table. The chosen
 * element is sent to the frontmost translation text view.
 */
public class AvailableStylesWindowController extends ItemSensitiveWindowController {
	
	public NSTextField iStatus;
	public NSTableView iStylesList;

	public static final String kDataColumnID = "StyleDescription";
	
	private VectorTableDataSource mTableDataSource;
	
	/**
	 * Parallel vectors: row n shows description n and stands for element n. They must always be
	 * cleared and filled together, or selected rows map to the wrong element.
	 */
	protected Vector mInlineElementsDescription = new Vector();
	protected Vector mInlineElements = new Vector();
	
	/**
	 * This flag is static, so it is shared by every instance. A subclass's pop-up, such as the
	 * add-styles window, neither sets nor clears it.
	 */
	protected static boolean isVisible = false;
	
	private static AvailableStylesWindowController mSharedInstance;
	
	private Element mLastElementSelected;
	
	/**
	 * Return a shared instance of the window when you do not need to worry about having
	 * more than one window open, otherwise use new <classname> instead.
	 */
	public static AvailableStylesWindowController sharedInstance() {
		if(null == mSharedInstance)
			mSharedInstance = new AvailableStylesWindowController();
		return mSharedInstance;
	}
	
	/**
	 * Default Constructor
	 */
	public AvailableStylesWindowController() {		
		this("AvailableStyles");
		
	}
	
	public AvailableStylesWindowController(String interfaceFileName) {		
		super(interfaceFileName);
		// Every instance, including subclasses, saves and restores its frame under this single
		// name.
		setWindowFrameAutosaveName("AvailableStylesWindow");
		WeakReferenceHolder.sharedInstance().add(this);
	}
	
	public void awakeFromNib() {
		super.awakeFromNib();
		//create the table view data source and associate it with the table view
		mTableDataSource = new VectorTableDataSource(mInlineElementsDescription,"Not Used",kDataColumnID);
		mTableDataSource .setItemsAreEditable(false);
		iStylesList.setDataSource(mTableDataSource);
		iStylesList.setDelegate(mTableDataSource);
		
		// Notifications are registered here rather than in the constructor, because they observe
		// iStylesList, which is only connected once the interface has loaded.
		initNotifications();
		NSNotificationCenter.defaultCenter().addObserver(this,new NSSelector("handleWindowWillClose",new Class[] {NSNotification.class}),"NSWindowWillCloseNotification",window());
		iStylesList.setTarget(this);
		iStylesList.setAction(new NSSelector("handleTableAction",new Class[] {Object.class}));
		if(AvailableStylesWindowController.class == getClass())
			isVisible = true;
	}
	

	/**
	 * Sets up notifications learning about changed in the current t-set
	 * and thus the styles available.  Also sets up a notification for listening for
	 * selection changes in the table view.
	 */
	public void initNotifications() {
		super.initNotifications();
		
		NSSelector tvSel = new NSSelector("tableViewSelectionDidChange",new Class[] {NSNotification.class});
		// Limited to this window's table, so selection changes in other tables are ignored.
		NSNotificationCenter.defaultCenter().addObserver(this,tvSel, "NSTableViewSelectionDidChangeNotification", iStylesList);				
		
	}
	
	protected void itemDidFocus(TSetXElement tset,TSetXElement old) {
		// The status counts every inline in the source, while the list shows only those
		// isValidStyle accepts, so the two numbers can differ.
		List inlines = InlineHelper.sharedInstance().getInlineElements(tset.getSourceElement());
		updateStatus(inlines.size());
		updateList(inlines);
	}

	
	private void updateList(List inlines) {
		mInlineElementsDescription.clear();
		mInlineElements.clear();
		Iterator i = inlines.iterator();
		Element ni;
		while(i.hasNext()) {
			ni = (Element)i.next();
			if(isValidStyle(ni)) {
				String s = XliffXHTMLUtils.describeInlineElement(ni);
				mInlineElementsDescription.add(s);
				mInlineElements.add(ni);
			}
		}
		iStylesList.reloadData();
	}
	
	/** Defines a hook for subclasses to override if they don't want to show all the inlines.
	 * By default this returns true.
	 */
	protected boolean isValidStyle(Element e) {
		return true;
	}
	
	private void updateStatus(int styles) {
		if(null != iStatus) {
			// Choice format: 0 gives "No Styles Available", 1 gives "One Style Available", and 3
			// gives "Number of Styles Available: 3".
			String message = LocUtils.locString("{0,choice,0#No Styles Available|1#One Style Available|1<Number of Styles Available: {0, number, integer}}",
												"Uses Java Message Format.  {0} Replaced by the number of styles.  Used in Styles Available Window");
			String s = StringUtilities.format(message,styles);
			iStatus.setStringValue(s);
		}
	}
	
	/**
	 * Indicates whether the window is currently visible
	 * @return true - if window is displayed to the user,
	 * false - otherwise.
	 */
	public static boolean isVisible() {
		return isVisible;
	}
	
	/**
	 * Marks the window as no longer visible.
	 */
	public void handleWindowWillClose(NSNotification n) {
		if(AvailableStylesWindowController.class != getClass()) {
			return;
					
		}		
		isVisible = false;
	}
	
	/**
	 * Highlights the inline element of the selected row, or stops highlighting
	 * the last one when nothing is selected.
	 */
	public void tableViewSelectionDidChange(NSNotification value) {	
		int rowSelected = iStylesList.selectedRow();
		// -1 means nothing is selected. The last highlighted element stays recorded so that close
		// can end its highlight.
		if(-1 == rowSelected) {
			if(null != mLastElementSelected)
				XliffNotifications.postFinishHighLightingInline(mLastElementSelected);
		} else {
			mLastElementSelected = (Element)mInlineElements.elementAt(rowSelected);
			XliffNotifications.postStartHighlightingInline(mLastElementSelected);
		}
	}
	
	 /**
	  * Shows the styles available for the given t-set, passing the current item
	  * on as the previous one.
	  * @param tset
	  */
	 public void displayInfoFor(TSetXElement tset) {
		 itemDidFocus(tset,mCurrentItem);
	 }
	 
	 public void handleTableAction(Object table) {
			// With no selected row, for example when return is pressed on an empty table, nothing
			// is added.
			int row = iStylesList.selectedRow();
			if(-1 != row)
				addStyle(mInlineElements.elementAt(row));
	 }
	 
	/**
	 * If no responder handles inlineElementChosen, tryToPerform returns false and nothing is
	 * inserted.
	 */
	protected void addStyle(Object element) {		
		((NSResponder)TranslationWindowController.frontmost().mTextView).tryToPerform(
				new NSSelector("inlineElementChosen",new Class[] {org.w3c.dom.Element.class}),element);
	}
	
	
	public void close() {
		super.close();
		XliffNotifications.postFinishHighLightingInline(mLastElementSelected);
	}
		
	/**
	 * Treats the return key as a table action and lets the superclass
	 * handle all other keys.
	 */
	public void keyDown(NSEvent e) {
		// Return arrives as "\r". Other keys, including keys combined with return, go to the
		// superclass.
		if(e.characters().equals("\r"))
			handleTableAction(this);
		else 
			super.keyDown(e);
	}

	protected void itemParentDocumentWillClose() {
		System.err.println("ASWC1");
		
	}
	
}

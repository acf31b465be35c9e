package com.ralritor.lfe.xliff;

import com.ralritor.lfe.xliff.tree.MutableTSetXElement;
import com.ralritor.xml.XMLUtilities;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/** Encapsulates code that can be used to deal with <alt-trans> elements and
 * parts thereof.
 */
public class AltTransHelper {
	/**
	 * The trans-unit whose alt-trans elements are collected; set once in the constructor.
	 */
	protected Element mTransUnit;
	/**
	 * Filled on first use by getStorage() and never rebuilt, so alt-trans elements added to or
	 * removed from the DOM later are not reflected.
	 */
	protected Vector mStorage;		// Used to cache info about alt-trans
									// elements.
	// References to various things we'll need to work with.
	private String mRequiredLocale = null;
	/**
	 * Reused as a cursor: the constructor points it at the trans-unit, and
	 * processOneAltTransElement repoints it at each alt-trans target.
	 */
	MutableTSetXElement mTSet =
		new MutableTSetXElement();

	/** Simple little class that holds info on simple original TU/translation
	 *	combos.
	 */
	public class TransPair {
		Element mTargetElement;
		String mTranslation;
		String mOriginalText;
		public TransPair(Element translationElem, Element originalElem) {
			mTargetElement = translationElem;
			// The translation text is read once here, so later edits to the target element do not
			// change translation().
			mTranslation = XMLUtilities.getElementValue(mTargetElement);
			// An alt-trans without a source leaves mOriginalText null, so original() returns null.
			if (null != originalElem) {
				mOriginalText =
					XMLUtilities.getElementValue(originalElem);
			}
		}
		public String translation() {
			return mTranslation;
		}
		public String original() {
			return mOriginalText;
		}
	}
	
	/** Creates a new AltTransHelper whose job it is to keep track of the
	 * trans-unit passed in, and any associated alt-trans tags and their
	 * contents.
	 */
	public AltTransHelper(Element aTransUnit) {
		super();
		mTransUnit = aTransUnit;
		
		// Do the bits we'll need.
		mTSet.setDOMElement(mTransUnit);
		// Read before any alt-trans processing, because processOneAltTransElement repoints mTSet
		// and the trans-unit's own locale could not be read from it afterwards.
		mRequiredLocale = mTSet.getTargetLocale();
	}
	
	/** Goes through a trans-unit, seaching for alt-trans tags, and returns a
	* Vector of all the properly-localized contents.
	*/
	public Vector buildAltTransList(Element aTransUnit) {
		// Look for the alt-trans tags of the helper's trans-unit.
		Vector answer = new Vector();
		// The search always starts at mTransUnit, whichever element is passed in.
		NodeIterator iter =
			XMLUtilities.createNamedElementIterator(mTransUnit,
													"alt-trans");
		Element elem;
		while ((null != (elem = (Element) iter.nextNode()))) {
			// Targets whose language matches the parent trans-unit's target
			// language get stored.
			processOneAltTransElement(elem, answer);
		}
		
		return answer;
	}
	
	/** Returns the number of alt-trans elements we've got.
	*/
	public int count() {
		// Calling this builds the cache if it does not exist yet.
		return this.getStorage().size();
	}
	
	/** The Vector that holds alt-trans data is built lazily on first use.
	 */
	protected Vector getStorage() {
		if (null == mStorage) {
			mStorage = buildAltTransList(mTransUnit);
		}
		return mStorage;
	}
	
	/** In contrast with the other methods, this one returns a
	 *	TransPair, with the original text and the translation, for
	 *	the proffered alt-trans item.
	 */
	public TransPair getAltTransPairByIndex(int n) {
		// n must be in 0 to count() - 1, or Vector.elementAt throws
		// ArrayIndexOutOfBoundsException.
		return (TransPair) this.getStorage().elementAt(n);
	}
	
	/** Grab one of the elements of the list, by index. If you want more
	 *  control over what you get, subclass the helper.
	 */
	public String getAltTransByIndex(int n) {
		return this.getAltTransPairByIndex(n).translation();
	}
	
	/** Returns the corresponding original text for the given alt-trans item.
	*/
	public String getOriginalForAltTransByIndex(int n) {
		return this.getAltTransPairByIndex(n).original();
	}
	
	/** Given an alt-trans element, we'll get a ( source element, target
	 *	element ) pair, and store it for later retrieval.
	 */
	public void processOneAltTransElement(Element altTransEl, Vector storage) {
		// First, the source element. Just get the first one we find.
		Element sourceEl = (Element)
			XMLUtilities.createNamedElementIterator(altTransEl,
													"source").nextNode();

		// Now the targets; each one is paired with the source above.
		NodeIterator targetIter =
			XMLUtilities.createNamedElementIterator(altTransEl,
													"target");
		Element offTarget;
		// Every matching target becomes its own TransPair with the same source, so one alt-trans
		// can add several entries.
		while (null != (offTarget = (Element) targetIter.nextNode())) {
			mTSet.setDOMElement(offTarget);
			
			// If we're in the right locality...
			if (mTSet.getTargetLocale().equals(mRequiredLocale)) {
				// Put it in the store.
				storage.add(new TransPair(offTarget, sourceEl));
			}
		}
	}
	
}

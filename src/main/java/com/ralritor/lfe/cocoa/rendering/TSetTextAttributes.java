/*
 * Defines the attribute keys and section names that tag the editor's attributed text, and static
 * lookups that map a character position to its section, its trans-unit range, its TSetXElement or
 * its note element, and map DOM elements back to text ranges. Sections are found by reading the
 * kSectionID value and walking forward or backward with NamedTextSectionIterator. Each trans-unit
 * starts with a HeadGap section whose text, minus its last character, is the unit's id.
 * getTSetAtLocation and getNoteElementAtLocation cache what they build as attributes over the
 * matching range, so later calls read it directly. The DOM Document is read from the
 * kDocumentAttribute value at index 0.
 */
package com.ralritor.lfe.cocoa.rendering;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSStringReference;
import com.ralritor.lfe.cocoa.editor.traversal.AttributeIterator;
import com.ralritor.lfe.cocoa.editor.traversal.NamedTextSectionIterator;
import com.ralritor.lfe.cocoa.editor.traversal.TextSectionInfo;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.lfe.xliff.tree.XliffElementFactory;
import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A utility class to store all of the attribute tags used to markup up different 
 * sections of the attributed text string used by the editor to display and manipulate 
 * xliff files. 
 * 
 *
 */

public class TSetTextAttributes {


	/**
	 * Keys under which values are attached to character ranges of the attributed text.
	 */
	public static final String kEditableAttribute = "Xlf.Editable";
	public static final String kEditableAttributeValue = "Yep";
	public static final String kDontAllowFollowingInsertAttribute = "Xlf.DontInsert";
	public static final String kDontAllowFollowingInsertAttributeValue = "Yep";
	public static final String kDocumentAttribute = "Xlf.Doc";
	public static final String kNoteElement = "Xlf.NoteElement";
	public static final String kWarningElementAttribute = "Xlf.WarningElement";
	public static final String kTSetAttribute = "Xlf.TSet";
	public static final String kCurrentLocale = "Xed.Locale";
	
	/**
	 * kSectionID is the key whose value names the section a character belongs to; the constants
	 * below are the values this class compares against.
	 */
	public static final String kSectionID = "Xlf.Section";
	public static final String kStandardSection = "Standard";
	public static final String kHeadGapSection = "HeadGap";
	public static final String kNoteTitleSection = "NoteTitle";
	public static final String kNoteContentSection = "NoteContent";
	public static final String kOriginalContentSection = "OriginalContent";
	public static final String kTranslationContentSection = "TransContent";

	/**
	 * Return a string NSRange that describes the long substring of text all sharing the 
	 * same identifier (usually kSectionID ) as the character at 'location'
	 * 
	 * @param text
	 * @param location
	 * @return
	 */
	public static NSRange getFullSectionRangeAtLocation ( NSAttributedString text, int location ) {
		return getFullAttributeRangeAtLocation (kSectionID, text, location );
	}
	
	/**
	 * Cocoa's effective range need not be the longest run with that value, so the range is widened
	 * run by run while neighbours hold an equal value. For example, with runs [0,5) and [5,9) both
	 * "Standard" and location 6, the start is 5, index 4 matches, and the result is (0,9). The
	 * location must carry a non-null value, because it is compared with equals.
	 */
	public static NSRange getFullAttributeRangeAtLocation ( String attributeID, NSAttributedString text, int location) {
		NSMutableRange		effectiveRange = new NSMutableRange();		
		Object				attributeValue = text.attributeAtIndex( attributeID, location, effectiveRange );
		Object 				checkValue = null;

		int final_maxRange = effectiveRange.maxRange();
		int final_location = effectiveRange.location();
		NSMutableRange tmpRange = new NSMutableRange();
		
		// Each step looks at the character just before the current start and takes that run's
		// start if its value is equal.
		while ( final_location > 0 ) {
			// find where the beginning of the section ends
			checkValue = text.attributeAtIndex( attributeID, final_location-1, tmpRange );
			if ( null == checkValue || false==attributeValue.equals(checkValue) ) {
				break;
			}
			final_location = tmpRange.location();
		}
		// The forward walk stops at the end of the text or at the first run whose value is missing
		// or different.
		while ( final_maxRange < text.length() ) {
			checkValue = text.attributeAtIndex( attributeID, final_maxRange, tmpRange );
			if ( null == checkValue || false==attributeValue.equals(checkValue) ) {
				break;
			}
			final_maxRange = tmpRange.maxRange();
		}

		return new NSRange ( final_location, final_maxRange-final_location );
	}
	
	
	/**
	 * Return the TSetTextAttributes constant definition of the text section 
	 * that location (character position in attributes text) lies in.
	 *  
	 * @param 	text
	 * @param 	location
	 * @return	
	 */
	public static String getSectionAtLocation ( NSAttributedString text, int location ) {
		// A location at or past the end is clamped to the last character, so a caret after the
		// final character reports that character's section.
		if ( location >= text.length() ) {
			location = text.length()-1;
		}			
		// The result is null when the character has no section attribute.
		return (String)text.attributeAtIndex( kSectionID, location, null);
	}
	
	/**
	 * Return the TSetXElement that location lies in, within the attributed text.
	 * 
	 * @param story
	 * @param location
	 * @return the TSetXElement for this location, or if there is none, null;
	 */
	public static TSetXElement getTSetAtLocation ( NSMutableAttributedString story, int location ) {

		TSetXElement returnValue = null;		
		if ( location >= story.length() ) {
			location = story.length()-1;
		}					

		// first check if the tset already exists in the text attributes...
		Object tsetObj = story.attributeAtIndex( kTSetAttribute, location, null);
		if ( null != tsetObj ) {
			returnValue = (TSetXElement)tsetObj;
		} else {
			// otherwise find the tset and create a TSetXElement from the DOM element.
			int	foundTSetHeadGapRangeLoc = findHeadGapForLocation ( location, story );
			if ( -1 != foundTSetHeadGapRangeLoc ) {
				NSRange	foundTSetRange = getFullSectionRangeAtLocation ( story, foundTSetHeadGapRangeLoc );
				// The id is the HeadGap text without its last character: for a HeadGap range
				// (40,6), the substring (40,5) is used as the id to look up in the stored DOM
				// document.
				NSRange tsetIDRange    = new NSRange ( foundTSetRange.location(), foundTSetRange.length()-1 );
				String tsetID = story.attributedSubstringWithRange ( tsetIDRange ).stringReference().string();					
				Element tsetElement = XliffMiscellany.getTransUnitByID( getDOMDocumentFromStorage ( story ), tsetID );
				if ( null != tsetElement ) {
					TSetXElement newTSet = (TSetXElement)(XliffElementFactory.createElement( tsetElement ));
					if ( null != newTSet ) {
						// The new element is attached across the whole trans-unit range, so a
						// later call anywhere in the unit takes the cached branch.
						NSRange tsetRange = getTSetRangeAtLocation( location, story );
						if ( null != foundTSetRange ) {
							story.addAttributeInRange( kTSetAttribute, newTSet, tsetRange );
						}
						returnValue = newTSet;
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * A trans-unit runs from the start of its HeadGap to the start of the next HeadGap, or to the
	 * end of the text if none follows. For example, with a HeadGap at [10,16), the next at 50 and
	 * a location of 12, the start is 10, the forward search begins at 17, and the result is
	 * (10,40). The result is null when no HeadGap lies at or before location.
	 */
	public static NSRange getTSetRangeAtLocation ( int location, NSAttributedString attrString ) {
		NSRange 	tsetRange = null;
		int			startRange = -1;
		int			endRange = -1;
		
		if ( getSectionAtLocation ( attrString, location ).equals( kHeadGapSection ) ) {
			NSRange foundTSetHeadGapRange = getFullSectionRangeAtLocation ( attrString, location );
			// Starting the forward search past this HeadGap keeps it from being found again as the
			// end.
			location = foundTSetHeadGapRange.maxRange()+1;	
			startRange = foundTSetHeadGapRange.location();
		} else {		
			TextSectionInfo tsetStartInfo = 
				(new NamedTextSectionIterator( kHeadGapSection, attrString, location, true )).next();
			if ( null != tsetStartInfo ) {
				startRange = tsetStartInfo.mValidRange.location();
			}
		} 
		if ( -1 != startRange ) {
			TextSectionInfo	tsetEndInfo = 
				(new NamedTextSectionIterator( kHeadGapSection, attrString, location )).next();
			if ( null == tsetEndInfo ) {
				endRange = attrString.length();		
			} else {
				endRange = tsetEndInfo.mValidRange.location();
			}				
		}
		
		if ( -1 != startRange ) {
			tsetRange = new NSRange ( startRange,endRange - startRange);		
		}
		
		return tsetRange;
	}
	
	/**
	 * If location already lies in sectionName, that section's full range is returned; otherwise
	 * the first sectionName section found searching forward from the unit's HeadGap is returned,
	 * or null.
	 */
	public static NSRange getSectionRangeForTSetAtLocation ( String sectionName, NSAttributedString attrString, int location ) {
		NSRange 	foundSectionRange = null;
		if ( getSectionAtLocation ( attrString, location ).equals( sectionName ) ) {
			foundSectionRange = getFullSectionRangeAtLocation ( attrString, location );
		} else {
			int	foundTSetHeadGapRangeLoc = findHeadGapForLocation ( location, attrString );
			if ( -1 != foundTSetHeadGapRangeLoc ) {
				// now we have a tset marker, lets find out where our section starts
				TextSectionInfo tsetStartInfo = 
					(new NamedTextSectionIterator( sectionName, attrString, foundTSetHeadGapRangeLoc, false )).next();
				if ( null != tsetStartInfo ) {
					foundSectionRange = tsetStartInfo.mValidRange;
				}
			}
		}  	
		return foundSectionRange;
	}
	
	
	/**
	 * The note is found by counting NoteTitle sections from the unit start to location and taking
	 * that many nodes from the unit's direct note iterator. For a location in the second note's
	 * content, the count is 2, the loop reads note1 and then note2, and it stops at 0. A count of
	 * zero leaves foundNote null, so null is returned.
	 */
	public static Element getNoteElementAtLocation ( int location, NSMutableAttributedString attrString ) {

		// first check if we have cached this note in our storage tag.
		Element foundNoteElement = (Element)attrString.attributeAtIndex( kNoteElement, location, null );
		
		if ( null == foundNoteElement ) {
			// Is this a note title or content section ?
			String foundSection = getSectionAtLocation ( attrString, location );
			// Positions in any other section return null.
			if ( foundSection.equals( kNoteTitleSection ) || foundSection.equals( kNoteContentSection ) ) {
				// Ok, find out what # note it is.
				NSRange foundTSetRange = getTSetRangeAtLocation( location, attrString );
				int countNote = countNotes( foundTSetRange.location(), location, attrString );
		
				// Now iterate until we find it
				NodeIterator 	noteIterator = getTSetAtLocation ( attrString, location ).getDirectNotesIterator();	
				Element			foundNote = null;

				while ( countNote > 0 && null != (foundNote = (Element)noteIterator.nextNode()) ) {
					countNote--;
				}

				if ( null != foundNote ) {
					// save the note element for later requests
					NSRange mainSection = getFullSectionRangeAtLocation ( attrString, location );
					NSRange contentSection;
					// A title is taken to be followed by its content, and content preceded by its
					// title; caching over their union lets either half hit the cache.
					if ( foundSection.equals( kNoteTitleSection ) ) {
						contentSection = getFullSectionRangeAtLocation ( attrString, mainSection.maxRange() );
					} else {
						contentSection = getFullSectionRangeAtLocation ( attrString, mainSection.location()-1 );
					}
					mainSection = mainSection.rangeByUnioningRange( contentSection );
					attrString.addAttributeInRange( kNoteElement, foundNote, mainSection );
					foundNoteElement = foundNote;
				}
			} 		
		}
		
		return foundNoteElement;
	}
	
	/**
	 * Return the number of note titles from location1 to location2.
	 * 
	 * @param location1
	 * @param location2
	 * @param attrString
	 * @return
	 */
	public static int countNotes ( int location1, int location2, NSAttributedString attrString ) {
		// Counts the NoteTitle sections the iterator yields between the two locations, searching
		// forward.
		int countNotes = 0;
		NamedTextSectionIterator iterator=
			new NamedTextSectionIterator ( kNoteTitleSection, attrString, location1, location2, false );
		while ( null != iterator.next() ) {
			countNotes++;
		}
		return countNotes;
	}
	
	public static String getCurrentLocaleAtLocation ( NSMutableAttributedString attrString, int location ) 
		throws NullPointerException{
		String 	currentLang = null;
		String	currentSection = TSetTextAttributes.getSectionAtLocation ( attrString, location );

		// Only translation content has a target locale; other sections are reported by throwing
		// NullPointerException, which callers must handle.
		if( false == currentSection.equals ( TSetTextAttributes.kTranslationContentSection) ) {
			throw new NullPointerException ( "No locale available for specified location" );
		}
		
		currentLang = getTSetAtLocation( attrString, location ).getTargetLocale();
		return currentLang;
	}
	
	public static Document getDOMDocumentFromStorage ( NSAttributedString text ) {
		Document	doc = null;
		
		// The Document is read at index 0 only, so the attribute must cover the first character;
		// otherwise null is returned.
		Object docAttribute = text.attributeAtIndex( TSetTextAttributes.kDocumentAttribute, 0, null );
		if ( null != docAttribute ) {
			doc = (Document)docAttribute;
		}
		return doc;
	}
	/**
	 * Return the range of the tset specified by tset. 
	 * 
	 * @param tset
	 * @param text
	 * @return
	 */
	public static NSRange findTSetRange ( TSetXElement tset, NSAttributedString text ) {
		return findTransUnitRange ( tset.getDOMElement(), text );
	}
	
	/**
	 * Finds a trans-unit by searching the plain text for its id. A match is accepted only where it
	 * lies in a HeadGap whose length is the id length plus one, so hits inside note or translation
	 * text, or inside a longer id, are skipped. Returns null for an empty id or when nothing
	 * matches.
	 */
	public static NSRange	findTransUnitRange ( Element el, NSAttributedString text ) {
		NSRange foundRange = null;
		String tsetID = el.getAttribute( "id" );
		
		if ( 0 != tsetID.length() ) {
			NSStringReference	storageString = text.stringReference();
			NSMutableRange 		keepLookingRange = new NSMutableRange( 0, text.length() );
			NSRange				foundRandomRange = storageString.rangeOfString(tsetID);
			int					oldLength = keepLookingRange.length();
			
			// rangeOfString reports no match with location Integer.MAX_VALUE, which ends the loop.
			while ( foundRandomRange.location() != Integer.MAX_VALUE ) {
				// make sure that this random range coincides with an actual tset
				if ( getSectionAtLocation (text, foundRandomRange.location()).equals(kHeadGapSection)
					&& 
					getFullSectionRangeAtLocation( text, foundRandomRange.location() ).length()-1 == tsetID.length() 
				) {
					// found the string;
					foundRange = getTSetRangeAtLocation ( foundRandomRange.location(), text );
					break;
				}
				// look for more random ranges (option 2: literal search)
				keepLookingRange.setLocation( foundRandomRange.maxRange() );
				// The window always ends at the text end because its length is taken from the full
				// length; for text of length 100 and a rejected match (30,4), the next window is
				// (34,66).
				keepLookingRange.setLength( oldLength - keepLookingRange.location() );
				foundRandomRange = storageString.rangeOfString(tsetID, 2, keepLookingRange );					
			}
		}
		
		return foundRange;
	}
	
	public static NSRange	findNamedSectionRange( String sectionName, NSAttributedString	text, int location ) {
		return findNamedSectionRange( sectionName, text, location, false );
	}
	
	/**
	 * Returns the valid range of the first sectionName section yielded from location in the chosen
	 * direction, or null.
	 */
	public static NSRange	findNamedSectionRange( String sectionName, NSAttributedString	text, int location, boolean backwards ) {
		NSRange foundRange = null;
		TextSectionInfo sectionInfo = (new NamedTextSectionIterator( sectionName, text, location, backwards )).next();
		if ( null != sectionInfo ) {
			foundRange = sectionInfo.mValidRange;
		}
		return foundRange;
	}
	
	/**
	 * Inside a HeadGap, location itself is returned rather than the HeadGap start; otherwise the
	 * start of the nearest HeadGap found backward is returned, or -1 if there is none.
	 */
	public static int	findHeadGapForLocation ( int location, NSAttributedString storage  ) {
		int returnValue = -1;
		if ( getSectionAtLocation ( storage, location ).equals(  TSetTextAttributes.kHeadGapSection ) ) {
			returnValue = location;
		} else {
			TextSectionInfo info = (new NamedTextSectionIterator( TSetTextAttributes.kHeadGapSection, storage, location, true )).next();
			if ( null != info ) {
				returnValue = info.mValidRange.location();	
			}				
		}  
		return returnValue;
	}
	
	/**
	 * Resolves the unit of the first HeadGap found searching forward from 0, creating and caching
	 * its TSetXElement if needed; returns null when the text has no HeadGap.
	 */
	public static TSetXElement getFirstTSetInStorage ( NSMutableAttributedString storage ) {
		TSetXElement foundTSetElement = null;
		
		NamedTextSectionIterator iterator = new NamedTextSectionIterator ( TSetTextAttributes.kHeadGapSection, storage, 0 );
		TextSectionInfo info = iterator.next();
		if ( null != info ) {
			foundTSetElement = TSetTextAttributes.getTSetAtLocation ( storage, info.mValidRange.location () );
		}
		return foundTSetElement;
	}
	
	public static NSRange findNote ( Element el, NSAttributedString text ) {
		// The note's parent node is cast to Element and used as the trans-unit.
		return findNote ( el, (Element)el.getParentNode(), text );	
	}
	
	/**
	 * Only notes already cached by getNoteElementAtLocation can be found: kNoteElement values from
	 * the unit's start onward are compared by identity with noteElement, and the first match's
	 * range is returned.
	 */
	public static NSRange findNote ( Element noteElement, Element transUnitElement, NSAttributedString text ) {

		NSRange foundNoteRange = null;			
		Element foundTransUnitElement = (Element)(XMLUtilities.createNamedElementIterator( transUnitElement, "trans-unit").nextNode());
		if ( null != foundTransUnitElement ) {
			NSRange foundUnitRange = findTransUnitRange ( foundTransUnitElement, text );
			if ( null != foundUnitRange ) {
				// find if location of noteElement is already stored.
				AttributeIterator iterator = new AttributeIterator ( TSetTextAttributes.kNoteElement, text, foundUnitRange.location() );
				AttributeIterator.Info attrInfo;
				while ( null != (attrInfo = iterator.next()) ) {
					if ( attrInfo.mAttributeValue == noteElement ) {
						foundNoteRange = attrInfo.mRange;
						break;
					}
				}
			}
		}

		return foundNoteRange;
	}
	
	public static final int kCaseInsensitiveSearch = 1;
	
}

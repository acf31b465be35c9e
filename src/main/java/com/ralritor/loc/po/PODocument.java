/*
 * Holds the ordered POEntry list for one PO file and renders it back as PO text. The first entry
 * counts as the header when its msgid is empty, and getNumberOfPlurals reads nplurals from that
 * header's Plural-Forms attribute. normalisePlurals then pads or trims each entry's plural
 * translations toward that count and records any mismatch in incorrectPluralCount.
 */
package com.ralritor.loc.po;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Contains a number of POEntries.
 * 
 */
public class PODocument {
	private static final Logger logger = Logger.getLogger(
		PODocument.class.getName());
	/**
	 * Raw list cast to POEntry on read; insertion order is the output order.
	 */
	private ArrayList mEntries = new ArrayList();
	/**
	 * The name of the document
	 */
	private String mName;
	/**
	 * Set by normalisePlurals and never reset, so it stays true once any entry had the wrong
	 * count.
	 */
	public boolean incorrectPluralCount = false;

	/**
	 * Creates it with the given name.
	 */
	public PODocument(String name) {
		setName(name);
	}

	public PODocument() {
	}

	public String getHeader() {
		String answer = "";
		// Only index 0 is checked; with no entries, or a first entry with text, the header is "".
		if (mEntries.size() > 0) { // this will be the header, if it exists
			POEntry entry = (POEntry) mEntries.get(0);
			if (0 == entry.getOriginalText().length()) { // it's the header
				answer = entry.getTranslatedText();
			}
		}

		return answer;
	}

	public void addEntry(POEntry anEntry) {
		mEntries.add(anEntry);
	}

	public POEntry getEntryByIndex(int index) {
		return (POEntry) mEntries.get(index);
	}

	/**
	 * The name of the document
	 */
	public String getName() {
		return mName;
	}

	public int countEntries() {
		return mEntries.size();
	}

	/**
	 * The name of the document
	 */
	public void setName(String newValue) {
		mName = newValue;
	}

	/**
	 * @see Object#toString() 
	 */
	public String toString() {
		StringBuffer status = new StringBuffer();
		// A newline goes between entries but not after the last; each entry's text already ends in
		// a newline, so entries come out separated by a blank line.
		int count = countEntries();
		for (int i = 0; i < count; i++) {
			printOneEntry(status, getEntryByIndex(i));
			if (i < (count - 1)) {
				status.append("\n");
			}
		}
		return status.toString();
	}

	private void printOneEntry(StringBuffer status, POEntry entry) {
		status.append(entry.toString());
	}

	public void normalisePlurals() {
		int desiredPluralCount = this.getNumberOfPlurals();
		// -1 means no usable nplurals, and then no entry is changed.
		if (-1 != desiredPluralCount) {
			// iterate through all entries...
			for (Iterator iter = mEntries.iterator(); iter.hasNext();) {
				POEntry entry = (POEntry) iter.next();
				// if it has plural entries...
				if (entry.hasPluralTranslations()) {
					int pluralTranslationsCount = entry.getPluralTranslations().
						size();
					// With nplurals=2, an entry holding three forms asks shrinkPlurals to remove
					// one, and an entry holding one form asks growPlurals to add one.
					if (pluralTranslationsCount > desiredPluralCount) {
						// too many plurals, must remove some
						shrinkPlurals(entry,
							pluralTranslationsCount - desiredPluralCount);
						// Set even when shrinkPlurals removes nothing because the last form has
						// text.
						incorrectPluralCount = true;
					} else if (pluralTranslationsCount < desiredPluralCount) {
						growPlurals(entry,
							desiredPluralCount - pluralTranslationsCount);
						incorrectPluralCount = true;
					}
				}
			}
		}
	}

	private void shrinkPlurals(POEntry anEntry, int numberToRemove) {
		List plurals = anEntry.getPluralTranslations();
		// Removes from the end; ["a","",""] minus 2 leaves ["a"], but ["a","b",""] minus 2 leaves
		// ["a","b"], since it stops at "b".
		int index = plurals.size() - 1;
		logger.log(Level.WARNING,
			new StringBuffer().append("removing ").append(numberToRemove).
			append(" plural entries from ").append(anEntry).toString());
		for (int i = 0; i < numberToRemove; i++) {
			String pluralTranslation = (String) plurals.get(index);
			if (null != pluralTranslation
				&& 0 == pluralTranslation.length()) { // it's okay to remove this entry
				plurals.remove(index);
				index--;
			} else { // only empty plurals are removed.
				break;
			}
		}
	}

	private void growPlurals(POEntry anEntry, int numberToAdd) {
		logger.log(Level.WARNING,
			new StringBuffer().append("adding ").append(numberToAdd).
			append(" plural entries to ").append(anEntry).toString());
		for (int i = 0; i < numberToAdd; i++) {
			// Padding forms are empty strings added after the existing ones.
			anEntry.addTranslatedTextPlural("");
		}
	}

	public int getNumberOfPlurals() {
		int desiredCount = -1;
		String pluralHeader = POUtilities.getAttributeFromHeaderText(
			PODefinitions.PLURAL__HEADER_ATTRIBUTE, getHeader());
		try {
			// For a Plural-Forms value "nplurals=2; plural=(n != 1);" find returns 2.
			Matcher m = PODefinitions.PO_NPLURALS_PATTERN.matcher(
				pluralHeader);
			if (m.find()) {
				desiredCount = Integer.parseInt(m.group(1));
			}
		} catch (NumberFormatException e) {
			desiredCount = -1;
		}
		return desiredCount;
	}

	public boolean hadIncorrectPluralCount() {
		return this.incorrectPluralCount;
	}

}

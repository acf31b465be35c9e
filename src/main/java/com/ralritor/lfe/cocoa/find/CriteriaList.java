/*
 * Holds the criteria rows of a batch find in insertion order and turns them into one combined
 * filter and a readable summary. createFilter asks each row for its filter in list order and wraps
 * them in a CriteriaListNodeFilter. The find overloads build that filter afresh for each root and
 * walk the root's document with a DOM node iterator, collecting every element the filter accepts.
 * description prefixes a pluralised count and joins the rows' descriptions with a localised
 * connector.
 */
package com.ralritor.lfe.cocoa.find;

import com.ralritor.lfe.batchfilter.CriteriaListNodeFilter;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class CriteriaList {

	/**
	 * Holds SingleWholeCriteriaView objects, cast back on every read; positions here are the
	 * indexes used by controllerForIndex and indexForController.
	 */
	protected Vector mControllerList = new Vector();
	
	
	public void addCriteria(SingleWholeCriteriaView criteriaController) {
		mControllerList.add(criteriaController);
	}
	
	/**
	 * An empty list still yields a CriteriaListNodeFilter, built over an empty vector.
	 */
	public CriteriaListNodeFilter createFilter(boolean filterBySelection) {
		Vector subfilters = new Vector();

		int maxUsed = mControllerList.size();
		
		for (int i=0;i< maxUsed;i++) {
			SingleWholeCriteriaView criteria = 
				(SingleWholeCriteriaView)mControllerList.elementAt(i);

			subfilters.add(criteria.makeFilter());
		}
		
		return new CriteriaListNodeFilter(subfilters);
	}
	
	public SingleWholeCriteriaView controllerForIndex(int i) {
		return (SingleWholeCriteriaView)mControllerList.elementAt(i);
	}
	
	
	public String description(int matchCount) {
		// MessageFormat choice pattern: a count of 0 picks the "No items" text, 1 picks "One
		// item", and 3 gives "3 items were found whose "; the trailing space lets the first row's
		// description follow directly.
		String result= StringUtilities.format(LocUtils.locString("{0,choice,0#No items were found whose |1#One item was found whose |1<{0,number,integer} items were found whose }",
					"Appears at the top of the find results window detailing how many items were found.  Parameter 0 is the number of items.  Formatted using Java MessageFormat to handle plurals"),
					new Object[]{new Integer(matchCount)});
		
		int maxUsed = size();
		int maxValue = maxUsed - 1;
		
		for (int i=0;i< maxUsed;i++) {
			SingleWholeCriteriaView criteria = (SingleWholeCriteriaView)mControllerList.elementAt(i);
			result = result + criteria.toString();
			
			// The connector goes only between rows, so two rows give prefix + row 0 + " and whose
			// " + row 1, with nothing after the last.
			if (i< maxValue ) {
				result = result+
					LocUtils.locString(" and whose ","Used in creating a textual description of a batch find.  Joins descriptions when there are more than one parts to the find");
			} 
		}
		
		return result;
	}
	
	/**
	*	Return the index for the indicated controller.
	*/
	public int indexForController(SingleWholeCriteriaView ctrl) {
		return mControllerList.indexOf(ctrl);
	}
	
	/**
	 *	For each document passed in, find any nodes in it that match 
	 *	our criterias and add them to rResults
	 */
	public Vector find(Vector roots, boolean filterBySelection) {
		Vector rResults = new Vector();
		
		for (int i=0;i<roots.size();i++) {
			Node root = (Node) roots.elementAt(i);
			find(root,rResults, filterBySelection);
		}

		return rResults;	
	}

	/**
	 *	Find the nodes under root that match all criteria and add them to results.
	 */	
	public void find(Node root, Vector results, boolean filterBySelection) {
		CriteriaListNodeFilter filter = createFilter(filterBySelection);
		find(filter,root,results);
	}
	
	public void find(CriteriaListNodeFilter filter, Node root, Vector results) {
		// The cast requires the root to belong to a Xerces DocumentImpl, because NodeIteratorImpl
		// is built against that class.
		DocumentImpl ownerDocument = 
			(DocumentImpl)root.getOwnerDocument();
		
		// Only element nodes are offered to the filter, and entity reference expansion is off; in
		// DOM traversal a node iterator still visits the descendants of a node the filter rejects.
		NodeIterator traversal =		
			new NodeIteratorImpl(ownerDocument, 
								 root,
								 NodeFilter.SHOW_ELEMENT,
								 filter,
								 false);
								 
		
		Node node = null;
		
		while (null != (node = traversal.nextNode())) {
			// Results are appended, so the multi-root find gathers matches from all roots into one
			// vector, in root order.
			results.add(node);
		}
	}


	/**
	 *	Remove the indicated criteria from the list
	 */
	public void removeCriteria(SingleWholeCriteriaView ctrl) {
		mControllerList.remove(ctrl);
	}

	public int size() {
		return mControllerList.size();
	}
	

}

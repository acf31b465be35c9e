/*
 * Base type for providers that contribute contextual menu items for a click.
 */
package com.ralritor.lfe.cocoa.contextualMenus;

import java.util.Vector;

abstract public class XTVBaseSectionCM
{
	abstract public Vector menuItemsForEvent( XTVContextualClickInfo inClickInfo );
}

/*
 * Defers recolouring of an edited translation until typing pauses. Each translationWasChanged call
 * records the edited TSet and its attributed string, cancels any pending timer and schedules a new
 * 0.1-second timer on the current run loop, so a burst of edits keeps pushing the work back. When
 * timerFired runs, it finds that TSet's TransContent section, re-renders the TSet's translation
 * content and copies every differing NSColor attribute onto the stored string, one character at a
 * time.
 */
package com.ralritor.lfe.cocoa.editor;

import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.ralritor.lfe.cocoa.rendering.AttributedStringXliffRenderer;
import com.ralritor.lfe.cocoa.rendering.TSetTextAttributes;
import com.ralritor.lfe.xliff.tree.TSetXElement;

public class DelayedSyntaxHighlighter
{

	private NSTimer timer;
	protected TSetXElement lastTSetUpdated;
	protected AttributedStringXliffRenderer renderer = new AttributedStringXliffRenderer();
	private NSMutableAttributedString storage;
	
    /**
     * Public monitor object; translationWasChanged holds it while it swaps the stored string, the
     * TSet and the timer.
     */
    public Object lock = new String();

	synchronized void translationWasChanged(TSetXElement tSet, NSMutableAttributedString ts)
	{
		synchronized(lock)
		{

			storage= ts;
			
			// Dropping the previous timer first leaves at most one pending timer, so rapid edits
			// produce one recolour.
			if (timer!=null) NSRunLoop.currentRunLoop().removeTimerForMode(timer, "NSDefaultRunLoopMode");
			this.lastTSetUpdated = tSet;
			// The timer is created as repeating (last argument true), so timerFired must remove it
			// itself on the first firing.
			timer = new NSTimer(0.1, this, new NSSelector ("timerFired", new Class[] { Object.class }), null, true);
			NSRunLoop.currentRunLoop().addTimerForMode(timer, "NSDefaultRunLoopMode");
		}
	}

	public synchronized void timerFired(Object sender)
	{
		System.out.println("timer fired");
		NSRunLoop.currentRunLoop().removeTimerForMode(timer, "NSDefaultRunLoopMode");

		if (null != this.lastTSetUpdated)
		{
			// The TSet range is looked up in the stored string, and the TransContent search then
			// starts at that range's location.
			NSRange r = TSetTextAttributes.findTSetRange(this.lastTSetUpdated, storage);
			
			NSRange tmpTransContent = TSetTextAttributes.findNamedSectionRange("TransContent", storage, r.location());			

			checkForMatchingXMLHighlighting(storage,tmpTransContent);
		}
		else
		{
			new Exception("timer fired, but TSet was null").printStackTrace();
		}
	}

	protected void checkForMatchingXMLHighlighting(NSMutableAttributedString ts, NSRange transContentRange)
	{
		this.renderer.reset();
		this.renderer.appendTranslationContent(this.lastTSetUpdated.getDOMElement());
		this.renderer.buildNSAttributedString();

		NSMutableAttributedString renderedString = this.renderer.getRenderedString();
		// Only the overlap is compared: with a 10-character section and an 8-character rendering,
		// rendered indices 0 to 7 map onto storage positions location to location+7.
		int endPoint = Math.min(transContentRange.length(), renderedString.length());
		int i=0;
		for (int j=transContentRange.location() ; i < endPoint; i++,j++)
		{
			// Get old colour
			Object old = ts.attributeAtIndex("NSColor", j, null);
			// Get new colour
			Object nu = renderedString.attributeAtIndex("NSColor", i, null);

			// Compares by object identity, so a colour object that differs only by reference is
			// still written.
			if (old!=nu)
				ts.addAttributeInRange("NSColor", nu, new NSRange(j,1));

		}
	}
}

/*
 * Renders XLIFF elements into a styled NSAttributedString in two stages. While the base class
 * walks the tree and calls the append callbacks, each callback writes plain text into one shared
 * StringBuffer and records StyleInfo ranges, in buffer offsets, into a primary or a secondary
 * list. buildNSAttributedString then turns the buffer into mStorage: it applies the primary
 * ranges, then the secondary ones, and then prepends the file icon. render, renderNote and reset
 * each clear the buffer, the lists, the icon and the static translation title first, so one
 * renderer is reused call after call, and each build replaces mStorage.
 */
package com.ralritor.lfe.cocoa.rendering;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSTextStorage;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.cocoa.utils.AttributedStringDifferences;
import com.ralritor.lfe.cocoa.document.tree.FileCocoaTreeElement;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.cocoa.utils.CocoaUtils;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.rendering.XliffContainersNodeFilter;
import com.ralritor.lfe.rendering.XliffRenderer;
import com.ralritor.lfe.rendering.XliffRendererProgress;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.FileXElement;
import com.ralritor.lfe.xliff.tree.NoteXElement;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.lfe.xliff.tree.XliffElementFactory;
import com.ralritor.loc.po.POUtilities;
import com.ralritor.loc.xliff.XliffUtils;
import com.ralritor.utils.UnicodeUtilities;
import com.ralritor.xml.SyntaxUtils;
import com.ralritor.xml.XMLUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang.math.IntRange;
import org.apache.xerces.dom.TreeWalkerImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class AttributedStringXliffRenderer extends XliffRenderer{

    /**
     * Style dictionaries shared by all instances; reloadStyles replaces this static, so a reload
     * changes the styles of every renderer.
     */
    public static AttributedStringXliffConstants k =
            AttributedStringXliffConstants.sharedInstance();

    // Instance data
    protected NSMutableAttributedString mStorage;

    /**
     * Reused for every attribute call during building, so its location and length are set just
     * before each use and never kept.
     */
    protected NSMutableRange mReusableRange = new NSMutableRange();
    protected StringBuffer mStringBuffer = new StringBuffer();
    protected Object[] mObjArray = {
            mReusableRange,
            mStringBuffer};

    /**
     * Created lazily by sharedInstance; every caller of it shares the buffer, the lists and
     * mStorage.
     */
    protected static AttributedStringXliffRenderer mSharedInstance;
    /**
     * Static locale title built from the first target rendered; null means not computed yet. It is
     * cleared by render, renderNote and reset, so the next target recomputes it together with
     * isRTLLocale and the content style.
     */
    protected static String mLastTranslationTitle;
    protected int mAltTransStart;
    /**
     * Icon attachment for a file header; it is inserted at index 0 only after all ranges are
     * applied, so the recorded offsets stay valid.
     */
    NSAttributedString mFileString;
    /**
     * Primary ranges, applied first over the standard style.
     */
    ArrayList mStyleList;
    /**
     * Applied after the primary list, so where both set the same attribute key the secondary value
     * wins; inline bold, italic and underline ranges land here.
     */
    ArrayList mSecondaryStyleList;
    /**
     * Scratch list for one top-level appendStructuredData call; it holds the styles of unknown
     * inline elements, outermost first.
     */
    private ArrayList mNestedStyleList = new ArrayList();
    protected boolean mViewResTypeAndName;
    /**
     * Set by appendContext for x-previous-msgid, and consumed and then cleared by the next
     * appendSourceContent, which shifts the ranges to that source text.
     */
    protected List additionRanges;
    protected boolean shouldHighlightTags;
    protected boolean shouldStripOpenOfficeEscapes = false;

    private boolean isRTLLocale;
    private NSDictionary mTranslationContentStyle;
    private boolean isRegistered;

    static public AttributedStringXliffRenderer sharedInstance () {
        if (null == mSharedInstance)
            mSharedInstance = new AttributedStringXliffRenderer();
        return mSharedInstance;
    }

    /**
     * Reads the registration flag once; the two preferences are read here and again at each
     * render.
     */
    public AttributedStringXliffRenderer () {
        super();
        isRegistered = DeModel.sharedInstance().isRegistered();

        shouldHighlightTags = UtilityPrefs.userPrefs().getPref("Editor.Enable_XML_Highlighting", true);
        mViewResTypeAndName = UtilityPrefs.userPrefs().getPref("Editor.View.ResTypeAndName", false);
    }

    public void reloadStyles() {
        k = new AttributedStringXliffConstants();
    }

    public void render(Element subtree, XliffRendererProgress progress) {
        render(new TreeWalkerImpl(subtree, NodeFilter.SHOW_ELEMENT,
                new XliffContainersNodeFilter(), false), progress);
    }

    /**
     * Preferences are reread on every render, so a change takes effect on the next pass; state is
     * then cleared before the base class walk fills it.
     */
    public void render(TreeWalker treeWalker, XliffRendererProgress progress) {

        shouldHighlightTags = UtilityPrefs.userPrefs().getPref("Editor.Enable_XML_Highlighting", true);
        mViewResTypeAndName = UtilityPrefs.userPrefs().getPref("Editor.View.ResTypeAndName", false);
        shouldStripOpenOfficeEscapes = UtilityPrefs.userPrefs().getPref("PO.stripOpenOfficeEscapes", false);

        mLastTranslationTitle = null;
        mStyleList = new ArrayList();
        mSecondaryStyleList = new ArrayList();
        mStringBuffer.setLength(0);
        mFileString = null;

        super.render (treeWalker, progress);

        // Build an NSAttributedString out of the rendered values
        buildNSAttributedString ();
    }

    public void reset() {
        mLastTranslationTitle = null;
        mStyleList = new ArrayList();
        mSecondaryStyleList = new ArrayList();
        mStringBuffer.setLength(0);
        mFileString = null;

    }

    /**
     * Uses the same buffer pipeline: state is cleared, renderOneNote fills the buffer and lists,
     * and after building, the whole string carries the note under Xlf.NoteElement. The returned
     * object is mStorage itself, which the next build replaces.
     */
    public NSAttributedString renderNote(Element note) {

        mLastTranslationTitle = null;
        mStyleList = new ArrayList();
        mSecondaryStyleList = new ArrayList();
        mStringBuffer.setLength(0);
        mFileString = null;
        renderOneNote(note);

        buildNSAttributedString ();
        mReusableRange.setLocation(0);
        mReusableRange.setLength(mStorage.length());
        mStorage.addAttributeInRange("Xlf.NoteElement", note, mReusableRange);
        return (NSAttributedString) mStorage;
    }

    /**
     * Each rendered note is appended into a fresh string, so the next renderNote replacing
     * mStorage does not alter earlier output; an empty iterator gives an empty string.
     */
    public NSAttributedString renderManyNotes(Iterator notes) {
        NSMutableAttributedString result = new NSMutableAttributedString();
        int i = 1;
        for (; notes.hasNext(); ++i) {
            result.appendAttributedString(renderNote((Element) notes.next()));
        }
        return result;
    }

    /**
     * Renders the unit with no progress reporter, then tags the whole result with a TSetXElement
     * under Xlf.TSet; on an empty result the range has length zero.
     */
    public void renderTransUnit(Element transUnit) {
        render (transUnit, null);
        TSetXElement transUnitX = (TSetXElement) XliffElementFactory.createElement(transUnit);
        mReusableRange.setLocation(0);
        mReusableRange.setLength(mStorage.length());
        mStorage.addAttributeInRange("Xlf.TSet", transUnitX, mReusableRange);
    }

    /**
     * Starts from the buffer in the standard style. Nothing more is applied when the buffer is
     * empty, which also keeps the one-character Xlf.Doc range in bounds.
     */
    public void buildNSAttributedString() {
        mStorage = new NSMutableAttributedString(mStringBuffer.toString(),
                k.kStandardStyle);

        if (mStorage.length() > 0) {
            // Ranges are in buffer offsets, which are valid only before the icon is inserted
            // below.
            for (StyleInfo styleInfo : (ArrayList<StyleInfo>) mStyleList) {
                mReusableRange.setLocation(styleInfo.mStartIndex);
                mReusableRange.setLength(styleInfo.mLength);
                mStorage.addAttributesInRange(styleInfo.mStyle, mReusableRange);
            }
            for (StyleInfo styleInfo : (ArrayList<StyleInfo>)mSecondaryStyleList) {
                mReusableRange.setLocation(styleInfo.mStartIndex);
                mReusableRange.setLength(styleInfo.mLength);
                mStorage.addAttributesInRange(styleInfo.mStyle, mReusableRange);
            }

            // Inserting at 0 shifts all text right by the icon's length. The header style is then
            // set on the icon itself, while the header text got its style from the primary list.
            if (null != mFileString) {
                mStorage.insertAttributedStringAtIndex(mFileString, 0);
                mReusableRange.setLocation(0);
                mReusableRange.setLength(mFileString.length());
                mStorage.addAttributesInRange(k.kFileHeaderStyle, mReusableRange);
            }

            // The owning DOM document rides on the first character only, taken from the inherited
            // walker's root.
            if (null != mTreeWalker && null != mTreeWalker.getRoot()) {
                mStorage.addAttributeInRange("Xlf.Doc",
                        mTreeWalker.getRoot().getOwnerDocument(), new NSRange(0, 1));
            }

        }
    }

    public NSMutableAttributedString getRenderedString() {
        return mStorage;
    }

    public void appendFileHeader(Element header) {
        // Remember where the header text starts. The icon is kept aside
        // and inserted in front of the string when it is built.

        int startIndex = mStringBuffer.length();
        FileCocoaTreeElement cocoaTreeElement = new FileCocoaTreeElement(header);
        NSImage image = cocoaTreeElement.getIcon();
        // The icon is drawn at 64 by 64 points.
        image.setSize(new NSSize(64f,64f));
        mFileString = CocoaUtils.createStringWithImageAttachment(image);

        String filename = FileXElement.interestingFilename(header);
        String fullPath = FileXElement.fullPath(header);
        mStringBuffer.append("\n").append(filename);

        // The full path gets its own line only when it differs from the shown filename; for
        // example, filename a.strings with path x/a.strings yields a newline, a.strings, a blank
        // line, x/a.strings and three newlines.
        if (false == filename.equals(fullPath))
            mStringBuffer.append("\n\n").append(fullPath);
        mStringBuffer.append("\n\n\n");

        // Header style spans from startIndex to the buffer end, covering the filename, the path
        // and the trailing newlines.
        addStyleFrom(k.kFileHeaderStyle, startIndex);
    }

    public void appendGroupHeader(Element group) {
    }

    /**
     * Writes the trans-unit id on its own line in the head gap style.
     */
    public void appendHeadGap(Element transUnit) {
        int startIndex = mStringBuffer.length();
        String idString = transUnit.getAttribute("id");
        mStringBuffer.append(idString).append("\n");
        addStyleFrom(k.kHeadGapStyle, startIndex);
    }

    public void appendTailGap(Element transUnit) {
        mStringBuffer.append("\n");
    }

    public void appendResourceTitle(Element resource) {
    }

    /**
     * Writes only when the preference is on. An empty restype with a resname shows a placeholder
     * so the pair still appears, and with both empty nothing is written; restype x-icon gives
     * [x-icon] followed by two tabs.
     */
    public void appendResourceType(Element resource) {
        if (mViewResTypeAndName) {

            boolean renderValue = true;
            String restype = resource.getAttribute("restype");
            if (0 == restype.length()) {
                if (0 == resource.getAttribute("resname").length())
                    renderValue = false;
                else
                    restype = AttributedStringXliffConstants.kUnknownValueString;
            }
            if (renderValue) {
                mStringBuffer.append("[").append(restype).append("]").append("\t\t");
            }
        }
    }

    /**
     * Mirrors appendResourceType. The key form is chosen by the raw restype attribute, so a
     * placeholder type never takes it; restype string with resname Title gives kKeyString, Title,
     * a closing quote and a newline.
     */
    public void appendResourceName(Element resource) {
        if (mViewResTypeAndName) {

            boolean renderValue = true;

            String resname = resource.getAttribute("resname");
            if (0 == resname.length()) {
                if (0 == resource.getAttribute("restype").length())
                    renderValue = false;
                else
                    resname = AttributedStringXliffConstants.kUnknownValueString;
            }
            if (renderValue) {
                if ("string".equals(resource.getAttribute("restype")))
                    mStringBuffer.append(AttributedStringXliffConstants.kKeyString).append(resname).append("\"").append("\n");
                else
                    mStringBuffer.append(resname).append("\n");
            }
        }
    }

    /**
     * The author falls back to a placeholder when from is empty. The value from
     * NoteXElement.getPriority indexes kNotePrioritySymbols directly, so it must lie within that
     * array.
     */
    public void appendNoteTitle(Element note) {
        int startIndex = mStringBuffer.length();
        String author = note.getAttribute("from");
        if (0 == author.length())
            author = AttributedStringXliffConstants.kUnknownAuthor;
        mStringBuffer.append(author).append(":\t")
                .append(k.kNotePrioritySymbols[NoteXElement.getPriority(note)])
                .append("\t");
        addStyleFrom(k.kNoteTitleStyle, startIndex);
    }

    /**
     * The note text and its newline are styled; the id after them is appended unstyled and without
     * a newline, so the next text continues on that line.
     */
    public void appendNoteContent(Element note) {
        int startIndex = mStringBuffer.length();
        String noteText = XMLUtilities.getElementValue(note);

        mStringBuffer.append(noteText).append
                ("\n");
        addStyleFrom(k.kNoteContentStyle, startIndex);
        String idString = note.getAttribute("id");
        mStringBuffer.append(idString);
    }

    /**
     * True for xrefs ending in msgctxt or containing msgid: x-msgctxt and x-previous-msgid-plural
     * qualify, x-flags does not.
     */
    protected boolean shouldRenderThisContextElement(String xref, Element element) {
        return (xref.endsWith("msgctxt") ||
                -1 != xref.indexOf("msgid") );
    }

    /**
     * Labels the four known context xrefs, ignoring case; any other xref writes no title.
     */
    public void appendContextTitle(String xref, Element element, Element transUnit) {

        if ("x-msgctxt".equalsIgnoreCase(xref))
            mStringBuffer.append("Context:\t\t");
        else if ("x-previous-msgctxt".equalsIgnoreCase(xref))
            mStringBuffer.append("Old Context:\t\t");
        else if ("x-previous-msgid".equalsIgnoreCase(xref)) {
            mStringBuffer.append("Old Original:\t\t");
        }
        else if ("x-previous-msgid-plural".equalsIgnoreCase(xref))
            mStringBuffer.append("Old Original(Plural):\t");
    }

    public void appendContext(String xref, Element element, Element transUnit) {
        int startIndex = mStringBuffer.length();
        // Leading whitespace is removed before output, so the diff offsets below refer to the
        // trimmed text.
        String contentString = XMLUtilities.getElementValue(element).replaceAll("^\\s*","");

        mStringBuffer.append(contentString);
        mStringBuffer.append("\n");
        addStyleFrom(k.kOriginalContentStyle, startIndex);
        // The trimmed old msgid is diffed against the unit's current source. Deletions belong to
        // the old text just written and are styled now from startIndex. Additions belong to the
        // source text, whose position is not known yet, so they wait in additionRanges.
        if ("x-previous-msgid".equalsIgnoreCase(xref)) {
            AttributedStringDifferences differences = CocoaUtils.diff(contentString, XliffUtils.getSourceText(transUnit));
            additionRanges = differences.getAdditionRanges();
            addStyleForRangeWithOffset(k.DeletedWordStyle, differences.getDeletionRanges(), startIndex);
        }
    }

    /**
     * IntRange bounds are inclusive, so length is max minus min plus one: range 3..5 with offset
     * 10 gives start 13 and length 3. Entries follow the content style in the primary list, so
     * they are applied over it.
     */
    private void addStyleForRangeWithOffset(NSDictionary style, List ranges, int offset) {
        for (Object wordChangeObj : ranges) {
            IntRange range = (IntRange) wordChangeObj;
            mStyleList.add(new StyleInfo(style, offset + range.getMinimumInteger(), (range.getMaximumInteger() - range.getMinimumInteger()) + 1));
        }
    }

    public void appendSourceTitle(Element source) {
        // The label shows the command-key sign followed by 0.
        mStringBuffer.append("Original:\t\u23180\t");
    }

    /**
     * Source text, optionally stripped of OpenOffice escapes by preference, is written and styled;
     * tag and added-word ranges follow in the primary list, so they overlay the content style.
     */
    public void appendSourceContent(Element source) {
        int startIndex = mStringBuffer.length();
        String sourceText = XliffUtils.getSourceText(source);
        if (shouldStripOpenOfficeEscapes)
            sourceText = POUtilities.stripOpenOfficeEscapes(sourceText);

        mStringBuffer.append(sourceText).append
                ("\n");
        addStyleFrom(k.kOriginalContentStyle, startIndex);

        applyTagStyling(sourceText, startIndex, k.XmlTagStyle);

        // Additions from a preceding x-previous-msgid context apply here once and are then
        // cleared, so a later unit does not reuse them.
        if (null != additionRanges) {
            addStyleForRangeWithOffset(k.AddedWordStyle, additionRanges, startIndex);
            additionRanges = null;
        }
    }

    /**
     * Records one primary range per tag match, offset by startIndex, only while tag highlighting
     * is on.
     */
    protected void applyTagStyling(String original, int startIndex, NSDictionary style) {
        if (shouldHighlightTags) {
            Matcher tagMatcher = SyntaxUtils.TAG_PATTERN.matcher (original);
            while (tagMatcher.find())
                mStyleList.add (new StyleInfo(
                        style,
                        startIndex + tagMatcher.start(),
                        tagMatcher.end() - tagMatcher.start()));
        }
    }

    /**
     * Unlike applyTagStyling, this styles an external text storage at once and ignores the
     * highlighting flag; originalStringStart is where original begins inside that storage.
     */
    public void applyTagStyles (String original, NSTextStorage layoutStorage, int originalStringStart) {
        // Syntax Highlighting
        Matcher tagMatcher = SyntaxUtils.TAG_PATTERN.matcher (original);
        NSMutableRange currentRange = new NSMutableRange();
        while (tagMatcher.find()) {
            currentRange.setLocation (originalStringStart + tagMatcher.start());
            currentRange.setLength (tagMatcher.end() - tagMatcher.start());
            layoutStorage.addAttributesInRange (k.XmlTagStyle, currentRange);
        }

    }
    // Appends the text of the element and its inline children, collecting
    // the styles of nested inline elements
    public void appendStructuredData(Element node) {
        // Nested styles are collected per top-level call and added to the secondary list after the
        // bold, italic and underline ranges recorded during the walk, so they are applied last.
        mNestedStyleList.clear();
        appendStructuredData(node, node, 0);
        mSecondaryStyleList.addAll(mNestedStyleList);
    }

    /**
     * Visits only the direct children of parent: text is copied verbatim, elements recurse through
     * handleStruturedSubElement, and other node types add nothing. source stays the top element,
     * used to tell target from source styling, and depth counts styled nesting.
     */
    private void appendStructuredData(Element parent, Element source, int depth) {
        TreeWalker treeWalker = new TreeWalkerImpl(parent, NodeFilter.SHOW_ALL, null, false);

        int count = 0;
        Node cursor = treeWalker.firstChild();

        while (null != cursor) {
            switch (cursor.getNodeType()) {
                case Node.TEXT_NODE:
                    String nodeValue = cursor.getNodeValue();
                    mStringBuffer.append(nodeValue);
                    break;
                case Node.ELEMENT_NODE:
                    handleStruturedSubElement((Element) cursor, source, depth);
                    break;
            }

            ++count;
            cursor = treeWalker.nextSibling();
        }
    }

    /**
     * Only g elements that are not default inlines get styled; every other element, including a
     * default g, contributes just its text with source and depth unchanged.
     */
    private void handleStruturedSubElement(Element node, Element source, int depth) {
        if (node.getNodeName().equals("g")) {
            if (shouldInlineBeVisible(node))
                handleGenericGroupPlaceHolder(node, source, depth);
            else
                appendStructuredData(node, source, depth);
        }
        else {
            appendStructuredData(node, source, depth);
        }
    }

    private boolean shouldInlineBeVisible(Element node) {
        return false == XliffMiscellany.isADefaultInline(node);
    }

    /**
     * ctype picks the style. x-html-i and x-html-b choose a translation or original variant by
     * whether source is a target, and raise depth; x-html-u uses a fixed underline and keeps
     * depth; any other ctype gets a depth-based style and is marked nested. Children see the
     * raised depth, so an italic inside a top-level bold is looked up at depth 2.
     */
    private void handleGenericGroupPlaceHolder(Element node, Element source, int depth) {
        NSDictionary nestedStyle = null;
        int startIndex = mStringBuffer.length();

        boolean nested = false;

        String ctype = node.getAttribute("ctype");
        if (ctype.equals("x-html-i")) {
            nestedStyle = source.getNodeName().equals("target") ?
                    k.getTranslationContentItalicStyle(++depth) :
                    k.getOriginalContentItalicStyle(++depth);
        }
        else if (ctype.equals("x-html-b")) {
            nestedStyle = source.getNodeName().equals("target") ?
                    k.getTranslationContentBoldStyle(++depth):
                    k.getOriginalContentBoldStyle(++depth);
        }
        else if (ctype.equals("x-html-u")) {
            nestedStyle = AttributedStringXliffConstants.kUnderlineStyle;
        }
        else {
            nestedStyle = k.getStyleForUnknownInlineTag(node, ++depth);
            nested = true;
        }
        
        appendStructuredData(node, source, depth);

        // A range is recorded only if the element produced text. Known ctypes go to the secondary
        // list after their children, so an outer range follows inner ones; unknown ones go to the
        // front of the nested list, so outer precedes inner and inner styles are applied over it.
        if (mStringBuffer.length() != startIndex && null != nestedStyle) {
            if (nested)
                addNestedStyleFrom(nestedStyle, startIndex);
            else
                addSecondaryStyleFrom(nestedStyle, startIndex);
        }
    }

    /**
     * For right-to-left locales no title is written. Otherwise the locale title is followed by a
     * heavy check mark for approved=yes, a heavy ballot X for approved=no, a question mark when
     * review is needed, and a tab.
     */
    public void appendTranslationTitle(Element target) {
        int startIndex = mStringBuffer.length();

        checkIfFirstTranslationRendered(target);
        if (false == isRTLLocale) {
            mStringBuffer.append(mLastTranslationTitle);
            String approved = target.getAttribute("approved");
            if (approved.equals("yes"))
                mStringBuffer.append("\u2714");
            else if (approved.equals("no"))
                mStringBuffer.append("\u2718");
            if (XliffMiscellany.transUnitMarkedAsNeedingReview(target))
                mStringBuffer.append("?");
            mStringBuffer.append("\t");
            addStyleFrom(k.kTranslationTitleStyle, startIndex);
        }
    }

    /**
     * Computes the locale state once per rendering: the title, whether the locale is right-to-left
     * and the matching content style. Both the title and content callbacks call it, so either may
     * come first.
     */
    private void checkIfFirstTranslationRendered(Element target) {
        if (mLastTranslationTitle == null) {
            String languageCode = ((TSetXElement) XliffElementFactory.createElement(target)).getTargetLocale();
            mLastTranslationTitle = new StringBuffer()
                .append(XliffUtils.getNameOfLocale(languageCode))
                    .append(":\t").toString();
            isRTLLocale = UnicodeUtilities.isRTLLocale(languageCode);
            mTranslationContentStyle = (isRTLLocale) ? k.kRTLTranslationContentStyle :
                                                        k.kLTRTranslationContentStyle;
        }
    }

    public void appendTranslationContent(Element target) {

        checkIfFirstTranslationRendered(target);
        int startIndex = mStringBuffer.length();
        String translationText = XliffUtils.getTargetText(target);

        // Right-to-left text is led by a right-to-left mark unless it already starts with one;
        // empty text gets one as well.
        if (isRTLLocale &&
                (translationText.length() < 1 || translationText.charAt(0) != '\u200f') ) {
            mStringBuffer.append('\u200f');
        }

        // Tag matches are relative to translationText, so they are offset from textStart, after
        // any inserted mark, while the content style starts at startIndex to cover the mark too.
        int textStart = mStringBuffer.length();
        mStringBuffer.append(translationText);

        mStringBuffer.append("\n");
        addStyleFrom(mTranslationContentStyle, startIndex);
        // Tags in translations are styled only when registered.
        if (isRegistered) {
            applyTagStyling(translationText, textStart, k.XmlTagStyle);
        }
    }

    /**
     * altNumber is zero-based: 0 writes Guess:, a tab, the command-key sign and 1, then a tab; 5
     * and up write two tabs, keeping the same tab count.
     */
    public void appendAlternativeTranslationTitle(int altNumber) {
        mStringBuffer.append("Guess:");
        // Only the first five guesses show a command-key shortcut
        if (altNumber < 5)
            mStringBuffer.append("\t\u2318")
                    .append(altNumber + 1);
        else
            mStringBuffer.append("\t");
        mStringBuffer.append("\t");
    }

    public void appendAlternativeTranslationContent(String altContent) {
        mAltTransStart = mStringBuffer.length();
        mStringBuffer.append(altContent).append("\n");
        addStyleFrom(k.kAltTransStyle, mAltTransStart);
    }

    /**
     * Length is measured to the current buffer end, so call this after appending the text. A null
     * style only prints a stack trace, and the entry is still recorded.
     */
    public void addStyleFrom(NSDictionary style, int startIndex) {
        if (null == style)
                (new Exception ("Style is null")).printStackTrace();

        mStyleList.add (new StyleInfo(
           style,
           startIndex,
           mStringBuffer.length() - startIndex));
    }

    public void addDiffsStyles(AttributedStringDifferences diffs) {
    }

    public void addSecondaryStyleFrom(NSDictionary style, int startIndex) {
        if (null == style)
                (new Exception ("Style is null")).printStackTrace();

        mSecondaryStyleList.add (new StyleInfo(
           style,
           startIndex,
           mStringBuffer.length() - startIndex));
    }

    /**
     * Inserts at the front, so the outermost of nested unknown inlines, recorded last, ends up
     * first and is applied before the inner ones.
     */
    public void addNestedStyleFrom(NSDictionary style, int startIndex) {
        if (null == style)
                (new Exception ("Style is null")).printStackTrace();

        mNestedStyleList.add(0, new StyleInfo(
           style,
           startIndex,
           mStringBuffer.length() - startIndex));
    }

    public boolean areTagsHighlighted() {
        return shouldHighlightTags;
    }

    public void setHighlightTags (boolean setting) {
        shouldHighlightTags = setting;
    }

    /**
     * Returns the live list, which is replaced at the next reset or render.
     */
    public ArrayList getStyleList() {
        return mStyleList;
    }

    /**
     * One attribute range in buffer offsets, taken before the file icon is inserted.
     */
    public class StyleInfo {
        // Instance data
        public int mStartIndex;
        public int mLength;
        public NSDictionary mStyle;

        // Constructor
        public StyleInfo (NSDictionary style, int startIndex, int length) {
            mStartIndex = startIndex;
            mLength = length;
            mStyle = style;
        }
    }

    }

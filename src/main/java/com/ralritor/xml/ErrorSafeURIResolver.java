package com.ralritor.xml;

import com.ralritor.lfe.utils.FileUtilities;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXException;

/**
 * Loads documents the transformer asks for (includes, imports, document()) with its own DOM
 * parser, and reports problems to a shared vault instead of throwing.
 */
public class ErrorSafeURIResolver implements URIResolver
{
    public ErrorSafeURIResolver(CombinedErrorVault inVault)
    {
        mErrorVault = inVault;
        
        mParser = new DOMParser();
        // Parse errors reach the vault through this handler rather than as thrown exceptions.
        mParser.setErrorHandler(mErrorVault);      // So we get the exceptions back
        
        // Asks the parser not to load external entities or external DTDs. A feature this parser
        // does not know is ignored and keeps its default.
        setParserFeature("http://xml.org/sax/features/external-general-entities", false);
        setParserFeature("http://xml.org/sax/features/external-parameter-entities", false);
        setParserFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    
    private void setParserFeature(String inFeature, boolean inValue)
    {
        try
        {
            mParser.setFeature(inFeature, inValue);
        }
        catch (SAXException notSupported)
        {
            //The parser doesn't know this feature.
        }
    }
    
    /**
     * Resolve the document and send back the parsed DOM node.
     *
     * @param href - document name embedded in xslt document. If it isn't an absolute
     * path, the folder of base is glued in front of it.
     * @param base primary xslt document passed into the transformer
     * FTP URI "ftp://203.0.113.4:21/dir_1/dir_2/abc.xml"
       Relative URI-> "xmlfile.xml", "xsl/stylesheet.xsl", "../images/logo.gif"
       Absolute URI -> "/usr/bin/myXSLT.xsl, "c:/MyXSLTDir/someXSLT.xsl"
       
       Important! "../xx.xsl" takes its parent folder because the href doesn't start with a '/'
       * @return Source
     */
    public Source resolve(String href,String base)
    {
        // An href starting with "/" or holding a ":" (drive letter or scheme) is used as is; any
        // other href is joined after base's folder.
        if (false == href.startsWith("/") && href.indexOf(':') < 0)
        {
            href = FileUtilities.getPathFromPathAndFilename(base) + href;
        }

        DOMSource theDOMSource = null;
        
        try
        {
            mParser.parse(href);
        }
        catch(SAXException sux) 
        {
            //This already gets shoved in the vault.
            theDOMSource = null;
        }
        catch (IOException io)
        {
            mErrorVault.addError(new CombinedDocError(io.getLocalizedMessage(),
                null, CombinedDocError.kFatalError));
            return null;    // addError doesn't set the flag checked below
        } 

        // The flag covers every fatal error the vault has recorded, including ones from earlier
        // documents. After one, every later resolve returns null.
        if (mErrorVault.hadFatalError())
        {
            theDOMSource = null;    
        }
        else
        {
            theDOMSource = new DOMSource(mParser.getDocument());
        }        
        
        return theDOMSource;
    }
    
    /**
     * Where to forward all of the parse errors.
     */
    protected CombinedErrorVault mErrorVault;
    
    /**
     * The dom parser that actually handles this all.
     */
    protected DOMParser mParser;
}

package de.velnoLia.wmsClient.request;

import de.velnoLia.wmsClient.layerTree.CapabilitiesParser;

import java.io.InputStream;
import java.util.Vector;

/**
 * Diese Klasse implementiert ein GetCapabilties Request für den WMS
 */
public class GetCapabilities extends Request {
  
    /**
     * Stays null until setTreeData is called; getTreeData hands out this same vector, not a copy.
     */
    protected Vector treeData = null;
  

    
    /** Creates a new GetCapabilities request */
    public GetCapabilities() {
	// The base constructor runs setMandatoryParameters before REQUEST is set here.
	super();
	setRequestValue("GetCapabilities");
    }

    
    /**
     *  Creates a new instance of wmsRequest<br/>
     *   commen parameters :<br/>
     *   VERSION - "1.1.1" or "1.3.0"<br/>
     *   SERVICE - "WMS" 
     *
     * @param pHost the server Host
     * @param pServiceValue the service value ("WMS").
     */
    public GetCapabilities(String pHost, String pServiceValue) {
	// VERSION is not set here; it must be set separately before the request is sent.
	this();
	setHost(pHost);
	setServiceValue(pServiceValue);	
    }
  

    /**
     * Creates a new instance of a wmsRequest (GetCapabilities) with the specified URI;
     * The user is responsible for the correct construction of the URI
     * @param pURL 
     */
    public GetCapabilities(String pURL) {
	// This constructor skips this(), so REQUEST is never set; getRequestURL sends _url unchanged
	// and ignores all parameters.
	setHost(pURL);
	_url = pURL;
    }
  

    public String getUpdateSequenceValue() {
	return this.getValue("UPDATESEQUENCE");
    }
  
  
    public void setUpdateSequenceValue(String pUpdateSequence) {
	addParameter("UPDATESEQUENCE", pUpdateSequence, false);
    }

    
    /**
     * Parses the document returned from this GetCapabilities request.
     * See the OGC WMS specification 1.1.1 and 1.3.0
     * @return the layer tree of CapabilitiesParser.constructDataTree, or an empty vector when the
     * document can't be read or parsed.
     */
    public Vector parseCapabilities() {
        Vector retVal = new Vector();
        
        try {
            InputStream contents = getRequestURL().openStream();
            Vector tree = new CapabilitiesParser(contents).constructDataTree();
            contents.close();
            if (tree != null)
                retVal = tree;
        } catch (Exception e) {
            // IOException, or NullPointerException when getRequestURL gave no URL
            System.err.println("Error on reading the Capabilities: " + e);
        }
        return retVal;
    }
  
  @Override
    protected void setMandatoryParameters() {
	mandatoryParameters = 2;
    }

    
    /**
     * Return the tree data
     * 
     * @return 
     */
    public Vector getTreeData() {
        return treeData;
    }
    
    
    /**
     * Sets the Layer tree data
     * 
     * @param pTreeData 
     */
    public void setTreeData(Vector pTreeData) {
        // A shallow copy, so later adds or removes on the caller's vector don't reach this
        // request. A null argument throws NullPointerException.
        treeData = (Vector) pTreeData.clone();
    }

    
    public String toString() {
	
	// Needs _url, which only the one-argument constructor sets.
	final String DIR_SEPARATOR = System.getProperty("file.separator");
	int startIndex = 0, endIndex = 0;
	
	if(_url.startsWith("file")) {
	    // A typed file URL has '/', a file picked in the dialog the platform's separator.
	    startIndex = Math.max(_url.lastIndexOf('/'), _url.lastIndexOf(DIR_SEPARATOR))+1;
	    endIndex = _url.length();
	}
	else {
	    startIndex = _url.indexOf("://") + 3;
	    endIndex = _url.indexOf("/", startIndex);
	    // URL without a path after the host
	    if (endIndex == -1)
		endIndex = _url.length();
	}
	
	return _url.substring(startIndex, endIndex);
    }
}

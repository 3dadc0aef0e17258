package de.velnoLia.wmsClient.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Dies ist eine Basisklasse für die Requesterzeugung zu OGC konformen Servern
 * 
 */
public abstract class Request {
    
    public final char SEPERATORQUERYSTART = '?';
    public final char SEPERATORQUERYPARAMETER = '&';
    public final char SEPERATORNAMEVALUE = '=';
    public final char SEPERATORINDIVIDUALVALUE = ',';
    public final char SPACECHARACTER = '+';
    
    protected String _url;
    /** HASH-Sammlung mit allen obligatorischen Parametern für einen Request;
     * Schlüssel ist seperate über equals-Methode
     */
    protected HashMap parametersMandatory = new HashMap();
    /** HASH-Sammlung mit allen optionalen Parametern für einen Request;
     * Schlüssel ist seperate über equals-Methode
     */
    protected HashMap parametersOptional = new HashMap();
    /** Zählt die Anzahl der obligatorischen Parameter für den Request */
    protected int mandatoryParameters;
    
    /*******************************************
     * Die Adresse des OGC Servers
     */
    private String host = null;
    
    /**
     * Basisklassenkonstrukor
     */
    protected Request() {
	// This is a virtual call made before subclass fields are initialised, so overrides may set
	// only mandatoryParameters.
	setMandatoryParameters();
    }
    
    /**
     *
     * @return
     */
    public String getHost() {
	return host;
    }
    
    /**
     * Setzt die Adresse des ermittelten OGC Servers als String.
     *
     * @param pHost
     */
    public void setHost(String pHost) {
	host = pHost;
    }
    
    
    /**
     *
     * @return
     */
    public String getVersionValue() {
	return this.getValue("VERSION");
    }
    
    
    /**
     *
     * @param pVersionValue
     */
    public void setVersionValue(String pVersionValue) {
	addParameter("VERSION", pVersionValue, true);
    }
    
    
    /**
     *
     * @return
     */
    public String getServiceValue() {
	return this.getValue("SERVICE");
    }
    
    
    public void setServiceValue(String pServiceValue) {
	addParameter("SERVICE", pServiceValue, true);
    }
    
    
    /*************
     * Gibt den Request-Wert zurück
     */
    public String getRequestValue() {
	return this.getValue("REQUEST");
    }

    protected void setRequestValue(String pRequestValue) {
	addParameter("REQUEST", pRequestValue, true);
    }
   
    public String getFormatValue() {
	return this.getValue("FORMAT");
    }
    
    public void setFormatValue(String pTypeValue) {
	addParameter("FORMAT", pTypeValue, true);
    }
    
    /************************************************************************
     * Adds a parameter 
     * to the request.<br/>
     * All new Parameters will be added to the parameters' list; 
     * existing parameters will be replaced.
     *
     * @param pName the (case insensitive) name of the parameter.
     * @param pValue the parameter value.
     * @param pMandatory if it is a mandatory parameter (true) or not (false)
     */
    protected final synchronized void addParameter(String pName, String pValue, boolean pMandatory) {
	// Removing the name from both maps keeps each name in only one map when it moves between
	// mandatory and optional. Keys are stored upper-cased and every caller here passes an
	// upper-case name.
	parametersMandatory.remove(pName);
	parametersOptional.remove(pName);
	
	if (pMandatory)
	    parametersMandatory.put(pName.toUpperCase(), pValue);
	else
	    parametersOptional.put(pName.toUpperCase(), pValue);
    }
    
    
    protected final synchronized void addParameter(String pName, String[] pValue, boolean pMandatory) {
	
	StringBuffer buffer = new StringBuffer();
	
	// Joins the values with commas, e.g. {"a","b"} gives "a,b".
	for (int i=0; i < pValue.length; i++) {
	    buffer.append(pValue[i]).append(SEPERATORINDIVIDUALVALUE);
	}
	
	// An empty array gives an empty value.
	if (pValue.length > 0)
	    buffer.deleteCharAt(buffer.length() - 1);
	
	addParameter(pName, buffer.toString(), pMandatory);
    }
    
    
    /************************************************************************
     * Returns a parameter's value.
     * @param pName the parameter's name.
     * @return the parameter's value, or "NoSuchElement" if it isn't set.
     */
    protected final synchronized String getValue(String pName) {
	// Callers that parse numbers get NumberFormatException for an unset parameter.
	String retVal = "NoSuchElement";
	
	if (parametersMandatory.containsKey(pName.toUpperCase()))
	    retVal = (String) parametersMandatory.get(pName);
	else 
	    if (parametersOptional.containsKey(pName.toUpperCase()))
		retVal = (String) parametersOptional.get(pName);
	
	return retVal;
    }
    
    
    /************************************************************************
     * Returns the getMap-Request like this :<br/> 
     * WMS-service
     * get-getparameter<br/> 
     * layers-getparameter<br/>
     * styles-getparameter<br/> 
     * SRS-getparameter<br/>
     * BBOX-getparameter<br/> 
     * width-getparameter<br/> 
     * height-getparameter
     */
    public final URL getRequestURL() {
	StringBuffer toURL = new StringBuffer();
	// A URL given to the constructor is sent unchanged and the stored parameters are ignored.
	if (_url != null)
	    toURL.append(_url);
	else {
	    if (mandatoryParameters > parametersMandatory.size()) {
		System.err.println("Incomplete request: " + parametersMandatory.size() + " of "
				   + mandatoryParameters + " mandatory parameters set");
		return null;
	    }
	    // Needs a host when no URL was given; a null host throws NullPointerException.
	    // A host that already holds a query keeps it, and the parameters follow it.
	    toURL.append(getHost());
	    if (getHost().indexOf(SEPERATORQUERYSTART) == -1)
		toURL.append(SEPERATORQUERYSTART);
	    
	    // The parameter order follows HashMap iteration, not the order they were set.
	    appendParameters(toURL, parametersMandatory);
	    appendParameters(toURL, parametersOptional);
	}
	    URL retval = null;
	try {
	    retval = new URL(toURL.toString());
	} catch (MalformedURLException ex) {
	    // Callers receive null when the built string is not a valid URL.
	    ex.printStackTrace();
	}
	return retval;
    }
    
    
    /**
     * Appends each parameter as NAME=value, separated by '&' from what stands before it;
     * spaces in a value become SPACECHARACTER.
     */
    private void appendParameters(StringBuffer toURL, HashMap parameters) {
	for (Iterator it = parameters.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry parameter = (Map.Entry) it.next();
	    char last = toURL.charAt(toURL.length() - 1);
	    if (last != SEPERATORQUERYSTART && last != SEPERATORQUERYPARAMETER)
		toURL.append(SEPERATORQUERYPARAMETER);
	    toURL.append(parameter.getKey()).append(SEPERATORNAMEVALUE)
		 .append(((String) parameter.getValue()).replace(' ', SPACECHARACTER));
	}
    }
    
    
    /**
     * For setting the number of mandatory parameters of the corresponding requests
     */
    abstract protected void setMandatoryParameters();
    
    
}

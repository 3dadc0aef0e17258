package de.velnoLia.wmsClient.request;

/**
 * Diese Klasse implementiert ein GetFeatureInfo Request für den WMS.
 * Sie ist eine direkte Ableitung eines GetMap-Requests
 */
public class GetFeatureInfo extends GetMap {
    
    /** 
     * Creates a new instance of wmsRequest
     */
    public GetFeatureInfo() {
	// The implicit GetMap constructor sets REQUEST to GetMap first; this call must come after it
	// so the value is replaced.
	setRequestValue("GetFeatureInfo");	
    }

    /**
     * Creates a new instance of wmsRequest<br>
     *  mandatory parameters :<br>
     *  QUERY_LAYERS<br>
     *  INFO_FORMAT<br>
     *  X<br>
     *  Y<br>
     *
     * @param pQueryLayers The list of layers to query on.
     * @param pInfoFormat The format in which to return the result.
     * @param pX The X position on the map to query on
     * @param pY The Y position on the map to query on
     */
    public GetFeatureInfo(String[] pQueryLayers, String pInfoFormat, int pX, int pY) {
	// Only the query parameters are set here; LAYERS, STYLES, SRS/CRS, BBOX, size and FORMAT still
	// have to be set through GetMap.
	this();
	setQueryLayers(pQueryLayers);
	setInfoFormat(pInfoFormat);
	setFeaturePosition(pX, pY);
    }
    
    public void setQueryLayers(String[] pQueryLayers) {
	addParameter("QUERY_LAYERS", pQueryLayers, true);
    }
    
    public String[] getQueryLayers() {
	// If QUERY_LAYERS is unset, this returns the single element "NoSuchElement".
	return this.getValue("QUERY_LAYERS").split(Character.toString(SEPERATORINDIVIDUALVALUE));
    }
    
    public void setInfoFormat(String pInfoFormat) {
	addParameter("INFO_FORMAT", pInfoFormat, true);
    }

    public String getInfoFormat() {
	return this.getValue("INFO_FORMAT");
    }

    public void setFeatureCount(int pFeatureCount) {
	addParameter("FEATURE_COUNT", String.valueOf(pFeatureCount), false);
    }

    public int getFeatureCount() {
	// Throws NumberFormatException if FEATURE_COUNT was never set, because getValue then returns
	// "NoSuchElement".
	return Integer.parseInt(this.getValue("FEATURE_COUNT"));
    }

    public void setFeaturePosition(int pX, int pY) {
	addParameter("X", String.valueOf(pX), true);
	addParameter("Y", String.valueOf(pY), true);
    }


    public int getX() {
	return Integer.parseInt(this.getValue("X"));
    }

    public int getY() {
	return  Integer.parseInt(this.getValue("Y"));
    }
    
    @Override
    protected void setMandatoryParameters() {
	// Called from the Request constructor, so this gives 9 + 4 = 13.
	super.setMandatoryParameters();
	mandatoryParameters += 4;
    }
}

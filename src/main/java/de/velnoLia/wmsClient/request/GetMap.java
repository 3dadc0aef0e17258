package de.velnoLia.wmsClient.request;

import java.awt.Image;
import java.awt.Point;

/**********************************************
 * Diese Klasse Implementiert einen GetMap-Request für den WMS
 * 
 'LAYERS'      => list of layers to get a map of
 'STYLES'      => styles of these layers
 'CRS' or 'SRS'        => coordinate reference system (e.g. 'EPSG:123', 'SRS:321')
 'BBOX'        => bounding box
 'WIDTH'       => width of the resulting image in pixels
 'HEIGHT'      => height of the resulting image in pixels
 'TRANSPARENT' => (optional) if the resulting map should be transparent or not
 'BGCOLOR'     => (optional) background color
 'EXCEPTION'   => (optional) exception format
 'TIME'        => (optional) time parameter
 'ELEVATION'   => (optional) elevation parameter
 */
public class GetMap extends Request {
    
    protected Image map = null;
    /**
     * False until setSrs runs, so getSrs reads SRS by default.
     */
    private boolean version130;
    
    /** 
     * Creates a new instance of wmsRequest<br/>
     *   mandatory parameters :<br/>
     *   <ul>
     *       <li>VERSION [*Version1]</li>
     *	   <li>SERVICE [*WMS]</li>
     *	   <li>LAYERS[Layer1,Layer2,...]</li>
     *	   <li>STYLES[Style1,Style2,...]</li>
     *	   <li>SRS/CRS[*Origin refering to] </li>
     *	   <li>BBOX [x_min,y_min],[x_max,y_max]</li>
     *	   <li>WIDTH[*integer] </li>
     *	   <li>HEIGHT[*integer] </li>
     *	   <li>FORMAT[*fileextension]</li>
     *   </ul>
     * */
    public GetMap() {
	setRequestValue("GetMap");	
    }
    
    
    /**
     * Creates a new instance of wmsRequest<br/>
     *  mandatory parameters :<br/>
     *  <ul>
     *      <li>LAYERS</li>
     *	    <li>STYLES</li>
     *	    <li>SRS/CRS</li>
     *	    <li>BBOX</li>
     *	    <li>WIDTH</li>
     *	    <li>HEIGHT</li>
     *	    <li>FORMAT</li>
     *  </ul>
     * <br/>
     *   (CRS parameter used if pVersion matches 1.3.0, otherwise SRS will be used)<br/>
     *   optional parameters :<br/>
     *   <ul>
     *       <li>TRANSPARENT</li>
     *	   <li>BGCOLOR</li>
     *	   <li>EXCEPTION</li>
     *	   <li>ELEVATION</li>
     *	   <li>TIME</li>
     *   </ul>
     *
     * @param pVersion the WMS spec version ("1.1.1" or "1.3.0").<br/>
     * @param pLayers an array with the names of the layers.<br/>
     * @param pStyles an array with the names of the styles for the layers.<br/>
     * @param pSrs the spatial reference system name.<br/>
     * @param pBBox the bounding box, a rectangular extent in the spatial reference system of the requested map.<br/>
     * @param pWidth the image width in pixels.<br/>
     * @param pHeight the image height in pixels.<br/>
     * @param pFormat the mime type of the requested map;<br/>
     */
    public GetMap(String pVersion, String[] pLayers, String[] pStyles, String pSrs, Point[] pBBox, int pWidth, int pHeight, String pFormat) {
	// Sets REQUEST first; VERSION and setSrs take the same pVersion so the SRS/CRS choice agrees
	// with VERSION.
	this();
	setVersionValue(pVersion);
	setLayer(pLayers);
	setStyles(pStyles);
	setSrs(pSrs, pVersion);
	setBBox(pBBox);
	setWidth(pWidth);
	setHeight(pHeight);
	setFormatValue(pFormat);
    }
    
    
    public String[] getLayers() {
	return this.getValue("LAYERS").split(Character.toString(SEPERATORINDIVIDUALVALUE));
    }
    
    
    public void setLayer(String[] pLayers) {
	addParameter("LAYERS", pLayers, true);
    }
    
    
    public String[] getStyles() {
	// Splits on the same comma used to join the array in addParameter.
	return this.getValue("STYLES").split(Character.toString(SEPERATORINDIVIDUALVALUE));
    }
    
    
    public void setStyles(String[] pStyles) {
	addParameter("STYLES", pStyles, true);
    }
    
    
    public String getSrs() {
	String retVal = null;
	if(version130)
	    retVal = getValue("CRS");
	else
	    retVal = getValue("SRS");
	return retVal;
    }
    
    
    public void setSrs(String pSrs, String pVersion) {
	
	// The whole version string must match the regular expression. "1.3.0" selects CRS; any other
	// version, such as "1.1.1", selects SRS.
	if(pVersion.matches("1.3.0")) {
	    addParameter("CRS", pSrs, true);
	    // Removing the other key means only one of SRS and CRS is ever sent, even when the version
	    // changes.
	    parametersMandatory.remove("SRS");
	    parametersOptional.remove("SRS");
	    version130 = true;
	}
	else {
	    addParameter("SRS", pSrs, true);
	    parametersMandatory.remove("CRS");
	    parametersOptional.remove("CRS");
	    version130 = false;
	}
    }
    
    
    public Point[] getBBox() {
	// If BBOX is unset, "NoSuchElement" splits into one element, so the loop is skipped and an
	// empty array is returned.
	String[] valueStr = this.getValue("BBOX").split(Character.toString(SEPERATORINDIVIDUALVALUE));
	// Values are read in pairs and an odd trailing value is dropped, e.g. "1.0,2.0,3.0,4.0" gives
	// the points (1,2) and (3,4).
	Point[] valuePoint = new Point[valueStr.length/2];
	
	if (valueStr.length/2 > 0) {
	    for (int i=0; i < valuePoint.length; i++) {
		valuePoint[i] = new Point();
		// Point.setLocation(double, double) rounds to whole numbers.
		valuePoint[i].setLocation(Double.parseDouble(valueStr[i*2]), Double.parseDouble(valueStr[i*2+1]));
	    }
	}
	
	return valuePoint;
    }
    
    
    public void setBBox(Point[] points) {
	
	StringBuffer buffer = new StringBuffer();
	
	for (int i=0; i < points.length; i++) {
	    Point tempPoint = points[i];
	    
	    // getX and getY return doubles, so (1,2) is written as "1.0,2.0".
	    buffer.append(tempPoint.getX()).append(SEPERATORINDIVIDUALVALUE).append(tempPoint.getY()).append(SEPERATORINDIVIDUALVALUE);
	}
	
	// Drops the trailing comma; an empty array gives an empty value.
	if (points.length > 0)
	    buffer.deleteCharAt(buffer.length() - 1);
	
	addParameter("BBOX", buffer.toString(), true);
    }
    
    
    public int getWidth() {
	return Integer.parseInt(this.getValue("WIDTH"));
    }
    
    
    public void setWidth(int pWidth) {
	addParameter("WIDTH", String.valueOf(pWidth), true);
    }
    
    
    public int getHeight() {
	return Integer.parseInt(this.getValue("HEIGHT"));
    }

    
    public void setHeight(int pHeight) {
	addParameter("HEIGHT", String.valueOf(pHeight), true);
    }

    
    public boolean getTransparent() {
	// An unset value, "NoSuchElement", parses to false.
	return Boolean.parseBoolean(this.getValue("TRANSPARENT"));
    }
    
    
    /**
     *
     * @param pTransparent (optional) if the resulting map should be transparent or not
     */
    public void setTransparent(boolean pTransparent) {
	addParameter("TRANSPARENT", String.valueOf(pTransparent), false);
    }
    
    
    /**
     *
     * @return (optional) background color
     */
    public String getBgColor() {
	return this.getValue("BGCOLOR");
    }
    
    
    /**
     *
     * @param pBgColor (optional) background color
     */
    public void setBgColor(String pBgColor) {
	addParameter("BGCOLOR", pBgColor, false);
    }
    
    
    /**
     * (optional) exception format
     */
    public String getException() {
	return this.getValue("EXCEPTION");
    }
    
    
    /**
     *
     * @param pException
     */
    public void setException(String pException) {
	addParameter("EXCEPTION", pException, false);
    }
    
    
    /**
     * @return (optional) time parameter
     */
    public String getTime() {
	return this.getValue("TIME");
    }
    
    
    /**
     * @param pTime
     */
    public void setTime(String pTime) {
	addParameter("TIME", pTime, false);
    }
    
    
    /**
    *
    * @return (optional) elevation parameter
    */
    public String getElevation() {
	return this.getValue("ELEVATION");
    }
    
    
    /**
    *
    * @param pElevation (optional) elevation parameter
    */
    public void setElevation(String pElevation) {
	addParameter("ELEVATION", pElevation, false);
    }
    
    
    @Override
    protected void setMandatoryParameters() {
	// One for each entry listed in the no-argument constructor's doc.
	mandatoryParameters = 9;
    }
    
    public Image getMap() {
	return map;
    }
    
    public void setMap(Image pMap) {
	map = pMap;
    }
    
    
}

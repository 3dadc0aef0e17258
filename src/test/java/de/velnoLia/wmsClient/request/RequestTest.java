/*
 * Checks the query strings that GetCapabilities, GetMap and GetFeatureInfo build. query strips a
 * required prefix and splits the rest at "&" into a set, so parameters are compared in any order.
 * map builds a complete GetMap with one empty style per layer.
 */
package de.velnoLia.wmsClient.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RequestTest {

    private static final String HOST = "http://localhost:8080/wms";

    @Test
    public void getCapabilitiesUrl() {
        GetCapabilities caps = new GetCapabilities(HOST, "WMS");
        caps.setVersionValue("1.3.0");
        assertEquals(params("REQUEST=GetCapabilities", "SERVICE=WMS", "VERSION=1.3.0"), query(caps, HOST + "?"));

        String whole = HOST + "?SERVICE=WMS&REQUEST=GetCapabilities";
        // A host string that already carries the whole request is returned unchanged.
        assertEquals(whole, new GetCapabilities(whole).getRequestURL().toString());
    }

    @Test
    public void getMap111UrlKeepsCommasInsideValues() {
        GetMap map = map("1.1.1", "roads", "rivers");
        // Two empty styles give "STYLES=,", and the two corner points give BBOX as decimals:
        // -10.0,40.0 then 10.0,60.0.
        assertEquals(params("REQUEST=GetMap", "SERVICE=WMS", "VERSION=1.1.1", "LAYERS=roads,rivers", "STYLES=,",
                            "SRS=EPSG:4326", "BBOX=-10.0,40.0,10.0,60.0", "WIDTH=400", "HEIGHT=300", "FORMAT=image/png"),
                     query(map, HOST + "?"));
    }

    @Test
    public void getMap130UrlWithOptionalParameters() {
        GetMap map = map("1.3.0", "Country Borders", "rivers");
        map.setTransparent(true);
        map.setBgColor("0xFFFFFF");
        Set<String> query = query(map, HOST + "?");
        // For 1.3.0 the projection goes in CRS. The space in a layer name is encoded as "+", while
        // the comma between layers stays.
        assertTrue(query.containsAll(params("CRS=EPSG:4326", "LAYERS=Country+Borders,rivers", "TRANSPARENT=true",
                                            "BGCOLOR=0xFFFFFF")));
        assertFalse(query.toString().contains("SRS="));
        // 12 is the ten GetMap parameters plus TRANSPARENT and BGCOLOR.
        assertEquals(12, query.size());
    }

    @Test
    public void getFeatureInfoUrlWithItsGetMapParameters() {
        // The constructor takes the query layers, info format and pixel 5,6; the GetMap part is
        // set separately below.
        GetFeatureInfo info = new GetFeatureInfo(new String[] {"roads"}, "text/plain", 5, 6);
        info.setHost(HOST);
        info.setServiceValue("WMS");
        info.setVersionValue("1.1.1");
        info.setLayer(new String[] {"roads"});
        info.setStyles(new String[] {""});
        info.setSrs("EPSG:4326", "1.1.1");
        info.setBBox(new Point[] {new Point(-10, 40), new Point(10, 60)});
        info.setWidth(400);
        info.setHeight(300);
        info.setFormatValue("image/png");
        // The ten GetMap parameters plus QUERY_LAYERS, INFO_FORMAT, X and Y, fourteen in all.
        assertEquals(params("REQUEST=GetFeatureInfo", "SERVICE=WMS", "VERSION=1.1.1", "LAYERS=roads", "STYLES=",
                            "SRS=EPSG:4326", "BBOX=-10.0,40.0,10.0,60.0", "WIDTH=400", "HEIGHT=300", "FORMAT=image/png",
                            "QUERY_LAYERS=roads", "INFO_FORMAT=text/plain", "X=5", "Y=6"),
                     query(info, HOST + "?"));
    }

    @Test
    public void hostWithAQueryKeepsIt() {
        String host = "http://localhost/cgi-bin/mapserv?map=demo.map&";
        GetMap map = map("1.1.1", "roads");
        map.setHost(host);
        // The prefix includes the host's own query, so its map parameter is not counted and the
        // ten GetMap parameters remain.
        assertEquals(10, query(map, host).size());
    }

    @Test
    public void incompleteRequestIsRejected() {
        GetFeatureInfo info = new GetFeatureInfo(new String[] {"roads"}, "text/plain", 5, 6);
        info.setHost(HOST);
        // With only the host set, the request cannot be built, so the URL is null.
        assertNull(info.getRequestURL());
    }

    private static GetMap map(String version, String... layers) {
        String[] styles = new String[layers.length];
        // One empty style per layer keeps the two arrays the same length.
        Arrays.fill(styles, "");
        GetMap map = new GetMap(version, layers, styles, "EPSG:4326",
                                new Point[] {new Point(-10, 40), new Point(10, 60)}, 400, 300, "image/png");
        map.setHost(HOST);
        map.setServiceValue("WMS");
        return map;
    }

    /** The parameters of the request's URL, which must start with the given prefix. */
    private static Set<String> query(Request request, String prefix) {
        URL url = request.getRequestURL();
        // The URL serves as the failure message, so a mismatch shows the whole URL.
        assertTrue(url.toString(), url.toString().startsWith(prefix));
        return params(url.toString().substring(prefix.length()).split("&"));
    }

    private static Set<String> params(String... params) {
        return new HashSet<>(Arrays.asList(params));
    }
}

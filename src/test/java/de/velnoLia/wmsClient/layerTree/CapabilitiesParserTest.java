/*
 * Checks CapabilitiesParser against the test resources caps111.xml, caps130.xml and exception.xml
 * by rendering each parsed tree as text. It also checks that GetCapabilities, fetching the same
 * files by file URL, yields the same tree. Input that is not a capabilities document must give
 * null.
 */
package de.velnoLia.wmsClient.layerTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.velnoLia.wmsClient.request.GetCapabilities;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

public class CapabilitiesParserTest {

    @Test
    public void version111WithExternalDtdIsReadOffline() throws Exception {
        // Basiskarte has no Name element, so its name prints as null; its two leaves follow in
        // document order.
        assertEquals("[Basiskarte=null[Strassen=roads Fluesse=rivers]]", tree(parse("caps111.xml")));
    }

    @Test
    public void version130NamespacedLayersNestInDocumentOrder() throws Exception {
        assertEquals("[Welt=null[Gewaesser=water[Seen=lakes] Strassen=roads] Country Borders=borders]",
                     tree(parse("caps130.xml")));
    }

    @Test
    public void anythingButCapabilitiesGivesNull() throws Exception {
        assertNull(parse("exception.xml"));
        // Text that is not XML fails in the DOM parser, and constructDataTree catches the failure.
        assertNull(new CapabilitiesParser(new ByteArrayInputStream("no xml".getBytes())).constructDataTree());
    }

    @Test
    public void getCapabilitiesParsesTheDocumentAtItsUrl() throws Exception {
        GetCapabilities caps = new GetCapabilities(LayerPanelTest.resource("caps130.xml").toURI().toString());
        assertEquals(tree(parse("caps130.xml")), tree(caps.parseCapabilities()));

        GetCapabilities exception = new GetCapabilities(LayerPanelTest.resource("exception.xml").toURI().toString());
        // For an exception document, parseCapabilities gives an empty Vector where the parser
        // gives null.
        assertTrue(exception.parseCapabilities().isEmpty());
    }

    private static Vector parse(String name) throws Exception {
        // try-with-resources closes the stream, because the parser does not.
        try (InputStream contents = new FileInputStream(LayerPanelTest.resource(name))) {
            return new CapabilitiesParser(contents).constructDataTree();
        }
    }

    /** Renders element 0 of a parsed tree as [Title=Name[children] ...]. */
    private static String tree(Vector rootNodes) {
        // Element 0 is the root branch without layer information, so only its children appear.
        return layers((InnerTreeNode) rootNodes.get(0));
    }

    private static String layers(InnerTreeNode branch) {
        StringBuilder text = new StringBuilder("[");
        for (Object child : branch) {
            // The length exceeds one once an entry follows the opening bracket, so spaces go only
            // between siblings.
            if (text.length() > 1)
                text.append(' ');
            LayerInformation info = ((TreeNodeInterface) child).getLayerInformation();
            text.append(info).append('=').append(info.getName());
            if (child instanceof InnerTreeNode)
                text.append(layers((InnerTreeNode) child));
        }
        return text.append(']').toString();
    }
}

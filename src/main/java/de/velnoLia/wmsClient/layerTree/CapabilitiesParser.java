/*
 * Turns a WMS capabilities stream into a tree of InnerTreeNode branches and TreeNode leaves.
 * constructDataTree parses the stream to DOM and collects the Layer elements under every
 * Capability child of the root into one root branch. addLayers then recurses into nested Layer
 * elements, and childElements and childText match direct children by local name only. Any failure,
 * or a tree with no layers, gives null.
 */
package de.velnoLia.wmsClient.layerTree;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<p><b>Klasse</b>: CapabilitiesParser<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Liest ein WMS Capabilities Dokument (1.1.1 und 1.3.0) und baut daraus den Layerbaum
 */
public class CapabilitiesParser
{
  /**
   * Read once by constructDataTree; the parser does not close it.
   */
  private InputStream contents;

  public CapabilitiesParser( InputStream contents ) {
    this.contents = contents;
  }

  /**Baut den Layerbaum
   * @return Vector mit einem <code>InnerTreeNode</code> der obersten Layer an erster Stelle,
   * oder null, wenn der Stream kein Capabilities Dokument ist
   */
  public Vector constructDataTree() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // 1.3.0 puts its elements in a namespace, so elements are matched by local name
      factory.setNamespaceAware( true );
      // 1.1.1 names an external DTD; it is not fetched
      factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
      Element root = factory.newDocumentBuilder().parse( this.contents ).getDocumentElement();

      // Root branch with no layer information. Layers from several Capability elements all collect
      // here.
      InnerTreeNode capability = new InnerTreeNode( null );
      for(Enumeration elements = childElements( root, "Capability" ).elements();elements.hasMoreElements();)
        addLayers( (Element)elements.nextElement(), capability );

      // Also true for a well-formed document without Capability or Layer elements, such as a
      // service exception; the test expects null for that.
      if( capability.isEmpty() )
        return null;

      Vector rootNodes = new Vector();
      rootNodes.add( capability );
      return rootNodes;
    }
    catch (Exception e)  {
      // Every exception, parse errors included, ends here, so the caller only sees null.
      System.err.println("Error on parsing the Capabilities: " + e);
      return null;
    }
  }

  /**Haengt die Layer unter parent an node an: Layer mit Unterlayern als Zweig, sonst als Blatt
   */
  private void addLayers( Element parent, InnerTreeNode node ) {
    for(Enumeration elements = childElements( parent, "Layer" ).elements();elements.hasMoreElements();)
    {
      Element layer = (Element)elements.nextElement();
      // Name or Title may be absent, and childText then gives null, as for Basiskarte=null in the
      // test.
      LayerInformation info = new LayerInformation( childText( layer, "Name" ), childText( layer, "Title" ) );

      InnerTreeNode branch = new InnerTreeNode( info );
      // The subtree is built first so that the choice below can depend on whether any child layers
      // were found.
      addLayers( layer, branch );

      // Example from caps130.xml: Welt holds Gewaesser and Strassen, so it is added as a branch,
      // while Country Borders holds none and becomes a leaf.
      if( branch.isEmpty() )
        node.add( new TreeNode( info ) );
      else
        node.add( branch );
    }
  }

  private Vector childElements( Element parent, String localName ) {
    Vector elements = new Vector();
    // Only direct children count, so a Layer nested inside any other element is not found.
    for( Node child = parent.getFirstChild(); child != null; child = child.getNextSibling() )
      if( child instanceof Element && localName.equals( child.getLocalName() ) )
        elements.add( child );
    return elements;
  }

  private String childText( Element parent, String localName ) {
    Vector elements = childElements( parent, localName );
    if( elements.isEmpty() )
      return null;
    // Takes the text of the first match only, with surrounding whitespace removed.
    return ((Element)elements.firstElement()).getTextContent().trim();
  }
}

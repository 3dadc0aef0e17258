/*
 * A tree branch that is itself a Vector of its child nodes and also carries the LayerInformation
 * of its layer, which is null for roots.
 */
package de.velnoLia.wmsClient.layerTree;

import java.util.Vector;

/**<p><b>Klasse</b>: InnerTreeNode<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Zweig des Layerbaums: haelt seine Kindknoten (Zweige, Blaetter oder Server-Eintraege)
 */
public class InnerTreeNode extends Vector implements TreeNodeInterface
{
  private LayerInformation layerInformation;   //null fuer Wurzeln (Serverliste, Capability)

  public InnerTreeNode( LayerInformation layerInformation ) {
    this.layerInformation = layerInformation;
  }

  public LayerInformation getLayerInformation() {
    return this.layerInformation;
  }

  /**Listentext des Zweigs, nicht der Inhalt des Vectors
   */
  public String toString() {
    // String.valueOf gives the text "null" for a root instead of throwing.
    return String.valueOf( this.layerInformation );
  }
}

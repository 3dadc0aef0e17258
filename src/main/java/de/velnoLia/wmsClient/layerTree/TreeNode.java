/*
 * A leaf of the layer tree: it wraps one LayerInformation and shows that layer's title through
 * toString.
 */
package de.velnoLia.wmsClient.layerTree;

/**<p><b>Klasse</b>: TreeNode<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Blatt des Layerbaums: ein Layer ohne Unterlayer
 */
public class TreeNode implements TreeNodeInterface
{
  private LayerInformation layerInformation;

  public TreeNode( LayerInformation layerInformation ) {
    this.layerInformation = layerInformation;
  }

  public LayerInformation getLayerInformation() {
    return this.layerInformation;
  }

  public String toString() {
    return this.layerInformation.toString();
  }
}

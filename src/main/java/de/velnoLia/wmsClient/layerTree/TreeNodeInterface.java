/*
 * Package-private contract requiring tree entries to supply their layer information.
 */
package de.velnoLia.wmsClient.layerTree;

interface TreeNodeInterface {
  public LayerInformation getLayerInformation();
}

package de.velnoLia.wmsClient.layerTree;

/**<p><b>Interface</b>: LayerSelectionListener<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Interface fuer die Layerselektion
 */
public interface LayerSelectionListener {
  /**
   * Implementations receive the LayerInformation of a layer the user chose.
   */
  public void layerSelected( LayerInformation info );
}

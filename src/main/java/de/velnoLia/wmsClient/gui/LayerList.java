/*
 * Shows each chosen layer once. A layer passed to layerSelected is appended only if the Vector
 * does not already hold it, and its row is selected either way.
 */
package de.velnoLia.wmsClient.gui;

import de.velnoLia.wmsClient.layerTree.LayerInformation;
import de.velnoLia.wmsClient.layerTree.LayerSelectionListener;

import java.awt.List;
import java.util.Vector;

/**<p><b>Klasse</b>: LayerList<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Liste der gewaehlten Layer im Hauptfenster; jeder Layer steht einmal darin
 */
public class LayerList extends List implements LayerSelectionListener
{
  private Vector layers = new Vector();   //Zeile i zeigt layers.get(i)

  public void layerSelected( LayerInformation info ) {
    // contains uses equals, which LayerInformation does not override, so only the same object
    // counts as a duplicate.
    if( !this.layers.contains( info ) ) {
      this.layers.add( info );
      add( info.toString() );
    }
    // Rows and Vector entries are added together, so indexOf gives the row. For a repeat, the
    // existing row is selected again, for example row 0.
    select( this.layers.indexOf( info ) );
  }
}

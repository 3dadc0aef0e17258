/*
 * Holds a layer's request name and display title. toString returns the title, so lists of these
 * objects show titles, and either field may be null when the capabilities lack it.
 */
package de.velnoLia.wmsClient.layerTree;

/**<p><b>Klasse</b>: LayerInformation<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Haelt Name und Titel eines Layers aus den Capabilities; die Listen zeigen den Titel
 */
public class LayerInformation
{
  private String name;    //Name fuer Requests (LAYERS)
  private String title;   //Titel fuer die Anzeige

  public LayerInformation( String name, String title ) {
    this.name = name;
    this.title = title;
  }

  public String getName() {
    return this.name;
  }

  public String toString() {
    return this.title;
  }
}

/*
 * Builds the main window: a two-column centre with the LayerPanel on the left and the chosen-layer
 * list on the right, and a status bar below. The panel receives this frame and reaches the status
 * bar and the layer list through the two getters. Closing the window ends the program.
 */
package de.velnoLia.wmsClient.gui;

import de.velnoLia.wmsClient.layerTree.LayerPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**<p><b>Klasse</b>: WmsClientFrame<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Hauptfenster: Layerauswahl (LayerPanel), gewaehlte Layer und Statusbar
 */
public class WmsClientFrame extends Frame
{
  protected Label statusBar;          //Statusbar, vom LayerPanel beschrieben
  protected LayerList layers;         //gewaehlte Layer

  public WmsClientFrame() {
    super("WMS Client");

    // The LayerPanel constructor reads the status bar, so it is created first.
    this.statusBar = new Label("Bereit");
    this.layers = new LayerList();
    LayerPanel layerPanel = new LayerPanel( this );

    // One row with two equal columns and a 5 pixel horizontal gap.
    Panel centerPane = new Panel( new GridLayout(1,2,5,0) );
    centerPane.add( layerPanel );
    centerPane.add( this.layers );

    add( centerPane, BorderLayout.CENTER );
    add( this.statusBar, BorderLayout.SOUTH );

    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e)
        {
          // Ends the whole process, not just this window; the tests dispose the frame instead.
          System.exit(0);
        }
      }
    );

    setSize(640, 480);
  }

  public Label getStatusBar() {
    return this.statusBar;
  }

  public LayerList getLayers() {
    return this.layers;
  }

  /**
   * Starts the program. LayerPanelTest calls this on the event thread to get the same window.
   */
  public static void main(String[] args) {
    new WmsClientFrame().setVisible( true );
  }
}

/*
 * Draws a raised 3D box around an image loaded from this class's own resources. A mouse press
 * followed by a release inside the box becomes one ActionEvent. The constructor loads the image
 * and turns on mouse events, processMouseEvent sets the pressed flag, and paint and
 * getPreferredSize read the image size and the border.
 */
package de.velnoLia.wmsClient.gui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**<p><b>Klasse</b>: ImageButton<br>
 * <p>
 * <b>Beschreibung</b><br>
 * Button mit einem Bild; das Bild liegt als Ressource neben dieser Klasse.
 * Name und ActionCommand sind der Bildname
 */
public class ImageButton extends Canvas
{
  /**
   * Gap in pixels on each side of the image. getPreferredSize adds it twice per axis, and paint
   * draws the image at this offset.
   */
  private static final int BORDER = 3;

  private Image image;
  private ActionListener actionListener;
  /**
   * True from a press on this button until the next release; while it is set, paint draws the box
   * sunk.
   */
  private boolean pressed;

  public ImageButton( String imageName ) {
    setName( imageName );
    try {
      // The name is resolved relative to this class's package. A read failure is rethrown
      // unchecked, so the constructor needs no throws clause.
      this.image = ImageIO.read( getClass().getResource( imageName ) );
    }
    catch (IOException e)  {
      throw new UncheckedIOException( e );
    }
    setBackground( SystemColor.control );
    // Without this mask, processMouseEvent would receive no events unless a MouseListener were
    // registered.
    enableEvents( AWTEvent.MOUSE_EVENT_MASK );
  }

  public void addActionListener( ActionListener listener ) {
    // Chains listeners. The field stays null until the first one is added, and processMouseEvent
    // checks for that before firing.
    this.actionListener = AWTEventMulticaster.add( this.actionListener, listener );
  }

  public Dimension getPreferredSize() {
    // For example, a 16 by 16 image with a border of 3 asks for 22 by 22.
    return new Dimension( this.image.getWidth(null) + 2*BORDER, this.image.getHeight(null) + 2*BORDER );
  }

  public void paint(Graphics g) {
    g.setColor( getBackground() );
    g.fill3DRect( 0, 0, getWidth(), getHeight(), !this.pressed );
    // While pressed, the image moves one pixel right and down so it looks pushed in along with the
    // sunk box.
    int offset = this.pressed ? 1 : 0;
    g.drawImage( this.image, BORDER + offset, BORDER + offset, this );
  }

  /**Druecken zeichnet den Button eingedrueckt, Loslassen ueber dem Button loest die Aktion aus
   */
  protected void processMouseEvent(MouseEvent e) {
    if( e.getID() == MouseEvent.MOUSE_PRESSED ) {
      this.pressed = true;
      repaint();
    }
    else if( e.getID() == MouseEvent.MOUSE_RELEASED && this.pressed ) {
      this.pressed = false;
      repaint();
      // A release outside the bounds only redraws the button raised and fires nothing. The action
      // command is the component name, which is the image name.
      if( contains( e.getPoint() ) && this.actionListener != null )
        this.actionListener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, getName() ) );
    }
    // Passes the event on so that registered MouseListeners still receive it.
    super.processMouseEvent(e);
  }
}

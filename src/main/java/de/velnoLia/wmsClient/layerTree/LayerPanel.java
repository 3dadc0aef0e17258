package de.velnoLia.wmsClient.layerTree;

import de.velnoLia.wmsClient.gui.ImageButton;
import de.velnoLia.wmsClient.gui.WmsClientFrame;
import de.velnoLia.wmsClient.request.GetCapabilities;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p><b>Klasse</b>: LayerPanel<br>
 * <b>BeschriebungLanguage: Deutsch</b>: Diese Klasse haelt das Layerauswahlpanel (GUI) mit Baum (Parser)-->listet Layer auf, auswaehlbar<br>
 * <b>DescriptionLanguage: English</b>: This class present the GUI (Panel) for centralize the loading and parsing WMS Capabilities<br>
 */

public class LayerPanel extends Panel implements MouseListener, ActionListener
{
  /**
   * Stack of ancestor nodes. fillServerList pushes the server root first, so firstElement() is the
   * root the add dialog writes to. Descending pushes the old parentNode and ascending pops the
   * last one.
   */
  private Vector limb;
  /**
   * Row last clicked in either list. A GetCapabilitiesWorker keeps the row of its server entry,
   * because the user may click other rows while it loads.
   */
  private int index;

  protected List parentList;             //stellt die Server Name (Titel)
  protected List childList;              //stellt Schichten oder Layer (unter den Server)
  protected InnerTreeNode parentNode;    //Menu/Suchzweig/Zweig
  protected InnerTreeNode childNode;     //Unterzweig/hervoregehendes Blatt
  protected LayerInformation lastLayer;  //Einfache wm.LayerInformation
  protected WmsClientFrame owner;        //Hauptframe
  protected Label statusBar;             //Statusbar von Hauptframe

  protected LayerSelectionListener selectionListener;

  /**Konstruktor
  *
  */
  public LayerPanel( Component owner )
  {
    super( new BorderLayout() );

    this.owner = (WmsClientFrame)owner;
    this.limb = new Vector();
    this.parentList = new List(4);
    this.childList = new List();
    // Assigned before makeLayout(), because the loading and status code reached from there writes
    // to statusBar.
    this.statusBar = this.owner.getStatusBar();

    makeLayout();
  }

  /**erzeugt das Layout mit allen Komponent
   */
  private void makeLayout() {
    //Param
    this.parentList.addMouseListener(this);
    this.parentList.setMultipleMode(false);
    this.childList.addMouseListener(this);
    this.childList.setMultipleMode(false);

    //BorderLayout
    //CenterPane
    //PlaceTheLists
    Panel listPaneGrid = new Panel( new GridLayout(2,1) );
    listPaneGrid.add(this.parentList);
    listPaneGrid.add(this.childList);

    //NorthPane
    //PlaceTheImageButtons
    ImageButton[] imgBtnList = new ImageButton[1];
    //Load Server entry Button
    imgBtnList[0] = new ImageButton("WMSServerAddDisable.png");

    Panel btnPane = new Panel( new GridLayout(1,imgBtnList.length,5,2) );
    for(int i=0;i<imgBtnList.length;i++)    {
      imgBtnList[i].addActionListener(this);
      btnPane.add(imgBtnList[i]);
    }

    Panel btnRightPane = new Panel( new FlowLayout(FlowLayout.RIGHT) );
    btnRightPane.add(btnPane);

    //place Panel from above
    add(btnRightPane,BorderLayout.NORTH);
    add(listPaneGrid,BorderLayout.CENTER);

    // Needs parentList from the constructor; fills it with the root entries read from
    // WMSServerList.txt.
    fillServerList();
  }


  /**display Capabilities Method, parses the Database Capabilities
   * <p><b>Deutsche Notizen</b><br>Die Methode muss immer von einem <code>Thread</code> durch <code>run()</code> aufgerufen werden<br>
   * @param contents The <code>InputStream</code> for read Database
   * @param index the row of the server entry in parentNode
   */
  protected void displayCaps(InputStream contents, int index) {

    this.statusBar.setText("Lese Capabilities...");
    long actualTime = System.currentTimeMillis();

    // Only server entries carry a tree. The parsed tree is cached on the entry, so a second click
    // reuses it and does not read contents at all.
    if( this.parentNode.get( index ) instanceof GetCapabilities ) {

      Vector rootNodes = ((GetCapabilities)this.parentNode.get( index )).getTreeData();

      if( rootNodes == null ) {

        rootNodes = (new CapabilitiesParser( contents )).constructDataTree();

        if( rootNodes == null ) {
          //No Parsing result
          this.statusBar.setText("Fehler beim lesen der Capabilities");
          return;
        }

        ((GetCapabilities)this.parentNode.get( index )).setTreeData( rootNodes );
      }

      //get Vector on first position
      this.childNode = (InnerTreeNode)rootNodes.elementAt(0);
      this.fillList( this.childNode, this.childList );
    }

    long millis = System.currentTimeMillis();
    // Integer division: 1500 ms shows as "1s", anything under 1000 ms as "0s".
    this.statusBar.setText("Laden beendet (" + (millis - actualTime) / 1000L + "s)");
    System.out.println( "CapabilitiesParsingTime: " + (millis - actualTime) + "ms" );
  }


  /**Fills a List
   * @param node elements
   * @param list list to fill
   */
  protected void fillList(Vector node, List list) {
    // Row i of the list is element i of node; mouseClicked relies on this to map
    // getSelectedIndex() back to the node. Prefix "+ " marks a branch, "@ " a server entry, blanks
    // a leaf.
    list.removeAll();

    for(Enumeration elements = node.elements();elements.hasMoreElements();)
    {
      Object element = elements.nextElement();

      if( element instanceof InnerTreeNode )
        list.add("+ " + element.toString());
      else if( element instanceof GetCapabilities )
        list.add("@ " + element.toString());
      else
        list.add("  " + element.toString());
    }
  }


  /**Fills List
   * fuellt Listen
   */
  protected void fillAllList() {
    this.parentList.removeAll();
    this.childList.removeAll();

    this.fillList( this.parentNode, this.parentList );
    this.fillList( this.childNode, this.childList );
  }


  /**Fill the first server entries
   */
  protected void fillServerList() {
    String text = null;
    // New root with no parent. Each line of the resource becomes one server entry, blank lines
    // included.
    this.parentNode = new InnerTreeNode( null );
    //Eigene Server einfuegen
    try {
      //Datei einlesen
      InputStream is = getClass().getResourceAsStream("WMSServerList.txt");
      // If the resource is missing, is is null and the reader fails; the catch below leaves the
      // root empty but it is still pushed and shown.
      BufferedReader in = new BufferedReader(new InputStreamReader(is));
      //Text Layout einlesen
      while ( (text = in.readLine()) != null) {
        this.parentNode.add( new GetCapabilities( text ) );
      }
      in.close();
    }
    catch (Exception e)  {
      System.err.println("Error on reading About Infos: " +e);
      this.owner.getStatusBar().setText("!..Lesefehler Serverdatei..!");
    }

    this.limb.add( this.parentNode );
    this.fillList( this.parentNode, this.parentList );
  }


  /////////////////////////////////////////////////////////////
  /************    List of Setter Methods     ****************/
  /////////////////////////////////////////////////////////////

  public void setLayerSelectionListener( LayerSelectionListener listener ) {
    this.selectionListener = listener;
  }

  /////////////////////////////////////////////////////////////
  /*************    List of Listening Methods     ************/
  /////////////////////////////////////////////////////////////

  /////////////////////////////////////////////////////////////
  /************    List of MouseListener     *****************/
  /////////////////////////////////////////////////////////////

  public void mousePressed(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {

    Object source = e.getSource();

    // A click beside the rows selects nothing, e.g. on the empty lower list before a server is loaded
    if( ((List)source).getSelectedIndex() == -1 )
      return;

    if( source.equals( this.parentList ) ) {

      //Untersuchen von selected Server Item
      this.index = this.parentList.getSelectedIndex();

      // Clicking the branch currently shown below moves one level up. Any other branch is just
      // opened in the lower list.
      if( this.parentNode.get( this.index ) instanceof InnerTreeNode ) {

        //Selektion = Vaterwurzel
        if( this.parentNode.get( this.index ).equals( this.childNode ) ) {
          //jetzt ist Childs Vater
          this.childNode = this.parentNode;
          //Vaterwurzeln, Grossvater wird eine Stufe hoeher gesetzt
          //Kind ist immer Vaterwurzel
          this.parentNode =(InnerTreeNode) this.limb.lastElement();
          // Pops the grandparent that was pushed when descending, keeping limb in step with
          // parentNode.
          this.limb.remove( this.limb.size()-1 );

          //Liste muesst refreshed werden
          this.fillAllList();
          // Re-selects the branch just left, so the upper list still shows where the user came
          // from.
          this.parentList.select( this.parentNode.indexOf( this.childNode ) );
        }
        else {
          // The upper list keeps its content and selection; only the lower list changes.
          this.childNode = (InnerTreeNode)this.parentNode.get( this.index );
          //ChildListe muesst refreshed werde,
          //selected staying
          this.childList.removeAll();
          this.fillList( (InnerTreeNode)this.parentNode.get( this.index ), this.childList );
        }
      }
      else {  //try to open for a WMSOnline Request, because its new

        if( this.parentNode.get( this.index ) instanceof GetCapabilities) {

          (new GetCapabilitiesWorker( this, ((GetCapabilities)this.parentNode.get( this.index )).getRequestURL() )).start();
        } //parent LayerInformation detect
        else {

          //select Layer in World.LayerList
          if( ((TreeNode)this.parentNode.get( this.index )).getLayerInformation().equals( this.lastLayer ) )
            this.owner.getLayers().layerSelected( this.lastLayer );

          // The layer is forwarded to the frame's layer list only when it equals the one
          // remembered here. A second click on the same entry selects it; the first click just
          // records it.
          this.lastLayer = ((TreeNode)this.parentNode.get( this.index )).getLayerInformation();
        }
      }

    } //Ende Parent Part


    if( source.equals( this.childList ) ) {

      //Untersuchen von selected Server Item
      this.index = this.childList.getSelectedIndex();

      if( this.childNode.get( this.index ) instanceof InnerTreeNode ) {
        // Push the current parent before it is overwritten, or the way back up is lost.
        this.limb.add( this.parentNode );

        //Vorgaengereintrag und Stammbaummarker
        this.parentNode = this.childNode;        //Vaterwurzel animaion Ausblick oben
        this.childNode =(InnerTreeNode) this.childNode.get( this.index );  //Kind Schau kommt unten

        this.fillAllList();
        // The clicked branch is now in the upper list at the same index it had in the lower one,
        // because the old childNode became parentNode.
        this.parentList.select( this.index );
      }
      else {  //ansonsten Leave missatge of ChildList Item

        //select Layer in World.LayerList
        if( ((TreeNode)this.childNode.get( this.index )).getLayerInformation().equals( this.lastLayer ) )
          this.owner.getLayers().layerSelected( this.lastLayer );

        // Same two-click rule as in the upper list: remember now, forward on a repeat click.
        this.lastLayer = ((TreeNode)this.childNode.get( this.index )).getLayerInformation();
      }

    } //Ende Child Part
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }


  /////////////////////////////////////////////////////////////
  /************    List of ActionListener    *****************/
  /////////////////////////////////////////////////////////////

  public void actionPerformed(ActionEvent e)
  {
    //Source oriented WmsServerAdd Button
    if(e.getSource() instanceof ImageButton) {
      // The button is recognized by its name; this string must stay equal to the one used in
      // makeLayout.
      if(((ImageButton)e.getSource()).getName().equals("WMSServerAddDisable.png") )
      {
        openWMSServerAddDialog();
      }
    }
  }

  public void openWMSServerAddDialog() {
    // Modal, so setVisible blocks until the dialog is disposed.
    Dialog addServerDialog = new WMSAddDialog( this, this.owner, "Server hinzufügen", true );
    addServerDialog.setVisible( true );
  }

  //Inner Class WMSAddDialog
  public static class WMSAddDialog extends Dialog implements ActionListener, FilenameFilter {

  	private static final long serialVersionUID = 1L;

  	WMSAddDialog dialogMyself;
    private TextField urlText, fileText;
    private Frame owner;
    private final LayerPanel layerPanel;

    public WMSAddDialog(LayerPanel parent, Frame owner, String title, boolean modal) {

      super(owner,title,modal);

      this.layerPanel = parent;

      this.dialogMyself = this;
      this.owner = owner;

      // The dialog takes the full size of the main frame.
      setSize ( owner.getSize() );

      addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent e)
          {
            dialogMyself.dispose();
          }
        }
      );

      makeLayout();
    }

    private void makeLayout() {
      this.setLayout(new BorderLayout());

      //CenterPane
      //TextFields to May Data
      Panel centerPane = new Panel(new GridLayout(4,1));
      centerPane.add( new Label("WMS-URL") );
      Panel urlPane = new Panel(new FlowLayout(FlowLayout.LEFT));
      this.urlText = new TextField(22);
      urlPane.add(this.urlText);
      centerPane.add(urlPane);

      centerPane.add( new Label("File-URL") );
      Panel filePane = new Panel(new FlowLayout(FlowLayout.LEFT));
      this.fileText = new TextField(22);
      filePane.add(this.fileText);

      //WmsServerOpen Button parsing local Files
      ImageButton imgBtn = new ImageButton("WMSServerOpenDisable.png");
      imgBtn.addActionListener(this);
      filePane.add(imgBtn);

      centerPane.add(filePane);

      add(centerPane,BorderLayout.NORTH);

      //SouthPane
      //Adds and Done Button
      Panel southPane = new Panel(new BorderLayout());
      southPane.add(new Button("Hinzufügen"),BorderLayout.WEST);
      southPane.add(new Button("Schließen"),BorderLayout.EAST);
      for(int i=0;i<southPane.getComponentCount();i++)
        ((Button)southPane.getComponents()[i]).addActionListener(this);

      add(southPane,BorderLayout.SOUTH);
    }

    //ActionListener Methods
    public void actionPerformed(ActionEvent e)
    {
      //Source oriented WmsServerOpen Button
      if(e.getSource() instanceof ImageButton) {
        if(((ImageButton)e.getSource()).getName().equals("WMSServerOpenDisable.png") )
        {
            FileDialog dialog = new FileDialog(this, "Capabilities Laden", FileDialog.LOAD);
            dialog.setFilenameFilter(this);
            dialog.show();
            // getFile() returns null when the user cancels, leaving the field unchanged.
            if( dialog.getFile() != null)
              this.fileText.setText( dialog.getDirectory()
                                 + System.getProperty("file.separator")
                                 + dialog.getFile() );
        }
      }

      //Diaog Close Button
      if(e.getActionCommand().equals("Schließen"))
        this.dispose();

      //Add Servers into The ServerList
      if(e.getActionCommand().equals("Hinzufügen"))
      {
        // Empty fields are skipped, and both fields can add an entry in one click. New servers
        // always go to the root, whatever level is shown.
        if(!this.urlText.getText().equals(""))
          ((InnerTreeNode)this.layerPanel.limb.firstElement()).add( new GetCapabilities( this.urlText.getText() ) );

        if(!this.fileText.getText().equals(""))
          ((InnerTreeNode)this.layerPanel.limb.firstElement()).add( new GetCapabilities( "file://"+this.fileText.getText() ) );

        this.urlText.setText("");
        this.fileText.setText("");

        //Fill in Layer: the level shown stays, so the rows keep matching parentNode
        this.layerPanel.fillList( this.layerPanel.parentNode, this.layerPanel.parentList );
        this.dispose();
      }
    }

    /**FilenameFilter Method
     * @see FilenameFilter#accept(File, String)
     */
    public boolean accept(File dir, String name) {
      // Case-sensitive: "caps.xml" is accepted, "caps.XML" is not.
      if(name.endsWith(".xml"))
        return true;
      else
        return false;
    }
    //End WMSAddDialog
  }



  /**<p><b>Klasse</b>: GetCapabilitiesWorker<br>
  * <p>
  * <b>Beschreibung</b><br>
  * Laedt die Capabilities von der URL oder, falls keine gueltige URL, aus einer lokalen Datei
  */
  private static class GetCapabilitiesWorker extends Thread {

    private URL _url;
    private final LayerPanel layerPanel;
    private final int index;

    public GetCapabilitiesWorker(LayerPanel parent, URL url) {
      this.layerPanel = parent;
      this._url = url;
      this.index = parent.index;
    }

    /**
     * Reports progress and failures only through the panel's status bar and the console.
     */
    public void run() {

      URLConnection connection;

      try {
        layerPanel.statusBar.setText("Verbinde mit Server...");

        connection = this._url.openConnection();
        System.out.println("CapabilitiesURL: " + this._url);
        InputStream contents = connection.getInputStream();
        layerPanel.displayCaps( contents, this.index );
        contents.close();
      }
      catch (MalformedURLException e) {
        //Try open local File
        try {
          // Falls back to reading the URL's text as a local file path.
          layerPanel.displayCaps( new FileInputStream( this._url.toString() ), this.index );
        }
        catch (FileNotFoundException e1) {
          layerPanel.statusBar.setText("!..Dateilesefehler..!");
        }

        System.err.println("keine URL-Verbindung");   }
      catch (IOException e){
        e.printStackTrace();
        layerPanel.statusBar.setText("!..Verbindungsfehler..!");
      }
      catch (Exception e)  {
        System.err.println("Error on loading the Server Capabilities: ");

        layerPanel.statusBar.setText("!..Lesefehler..!");
        e.printStackTrace();
      }
    }
 }
 //End ClassPart
}

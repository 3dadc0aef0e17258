/*
 * GUI tests that open the real main window and drive the LayerPanel through posted and dispatched
 * AWT events. They then read back the panel's two lists, the status bar and the frame's
 * chosen-layer list. Servers are either local HttpServer contexts or capabilities files from the
 * test resources. Loads run on worker threads and dialogs open asynchronously, so the helpers poll
 * with waitUntil and waitForWindow and flush the event queue with an empty invokeAndWait before
 * reading results.
 */
package de.velnoLia.wmsClient.layerTree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import de.velnoLia.wmsClient.gui.ImageButton;
import de.velnoLia.wmsClient.gui.WmsClientFrame;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The runs of the layer panel, through the frame as WmsClientFrame.main builds it (needs a display). */
public class LayerPanelTest {

    private WmsClientFrame frame;
    private LayerPanel panel;

    @Before
    public void startFrame() throws Exception {
        // main runs on the event thread as in a normal start; the frame it makes is then found
        // among all frames.
        EventQueue.invokeAndWait(() -> WmsClientFrame.main(new String[0]));
        // Earlier tests dispose their frames, so only the current one is still showing.
        for (Frame shown : Frame.getFrames())
            if (shown instanceof WmsClientFrame && shown.isShowing())
                frame = (WmsClientFrame) shown;
        // The LayerPanel is found by searching the component tree, since the frame has no getter
        // for it.
        panel = find(frame, LayerPanel.class);
    }

    @After
    public void closeFrame() throws Exception {
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void serverAddedByUrlLoadsItsTopLayers() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A latch with count 0 lets the handler answer at once.
        serve(server, "/wms", "caps130.xml", new CountDownLatch(0));
        server.start();
        try {
            int port = server.getAddress().getPort();
            addServer("http://localhost:" + port + "/wms?SERVICE=WMS&REQUEST=GetCapabilities", "");
            // A server added by URL is listed as "@ " followed by host and port.
            assertEquals("@ localhost:" + port, lastRow(panel.parentList));

            clickLastRow();
            assertEquals("Laden beendet (0s)", frame.getStatusBar().getText());
            // Branches are listed with "+ " and leaves with two leading spaces.
            assertArrayEquals(new String[] {"+ Welt", "  Country Borders"}, panel.childList.getItems());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void slowServersLoadWhileTheWindowWorksEachIntoItsOwnEntry() throws Exception {
        // Each latch holds back one server's answer until the test counts it down.
        CountDownLatch answerA = new CountDownLatch(1), answerB = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve(server, "/a", "caps130.xml", answerA);
        serve(server, "/b", "caps111.xml", answerB);
        server.start();
        try {
            addServer("http://localhost:" + server.getAddress().getPort() + "/a", "");
            addServer("http://localhost:" + server.getAddress().getPort() + "/b", "");
            int rowB = panel.parentList.getItemCount() - 1;

            click(panel.parentList, rowB - 1);
            // This status text shows that A's load has started and is blocked, so the next click
            // happens while A is still waiting.
            waitUntil(() -> frame.getStatusBar().getText().equals("Verbinde mit Server..."));
            click(panel.parentList, rowB);
            answerA.countDown();
            // Once A answers, its two top layers appear. B is then released, and its single top
            // layer must replace them, because B is the selected entry.
            waitUntil(() -> panel.childList.getItemCount() == 2);
            answerB.countDown();
            waitForLoads();
            assertArrayEquals(new String[] {"+ Basiskarte"}, panel.childList.getItems());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileChosenInTheFileDialogIsAddedAndShown() throws Exception {
        File caps = resource("caps111.xml");
        // The panel's image button opens the add dialog, and the dialog's own image button opens
        // the file dialog.
        clickImageButton(panel);
        LayerPanel.WMSAddDialog dialog = waitForWindow(LayerPanel.WMSAddDialog.class);
        clickImageButton(dialog);
        FileDialog files = waitForWindow(FileDialog.class);
        assertTrue(files.getFilenameFilter().accept(caps.getParentFile(), "caps111.xml"));
        assertFalse(files.getFilenameFilter().accept(caps.getParentFile(), "readme.txt"));

        // Setting the directory and file, then hiding the dialog on the event thread, acts as the
        // user's choice and closes it.
        EventQueue.invokeAndWait(() -> {
            files.setDirectory(caps.getParent());
            files.setFile(caps.getName());
            files.setVisible(false);
        });
        waitUntil(() -> !files.isShowing());
        // An empty task runs after all queued events, so by then the add dialog has filled its
        // file field.
        EventQueue.invokeAndWait(() -> { });
        String path = find(dialog, TextField.class, 1).getText();
        // Compared as canonical files because the dialog may write the same path in another form.
        assertEquals(caps, new File(path).getCanonicalFile());

        press(dialog, "Hinzufügen");
        // A server added from a file is listed by its file name.
        assertEquals("@ caps111.xml", lastRow(panel.parentList));
        clickLastRow();
        assertArrayEquals(new String[] {"+ Basiskarte"}, panel.childList.getItems());
    }

    @Test
    public void branchesOpenDownwardsAndLeadBackUp() throws Exception {
        addServer("", resource("caps130.xml").getPath());
        clickLastRow();
        String[] servers = panel.parentList.getItems();

        // Clicking a branch in the child list moves that level into the parent list, with the
        // branch selected, and shows the branch's children below.
        click(panel.childList, 0);
        assertArrayEquals(new String[] {"+ Welt", "  Country Borders"}, panel.parentList.getItems());
        assertEquals(0, panel.parentList.getSelectedIndex());
        assertArrayEquals(new String[] {"+ Gewaesser", "  Strassen"}, panel.childList.getItems());

        click(panel.childList, 0);
        assertArrayEquals(new String[] {"+ Gewaesser", "  Strassen"}, panel.parentList.getItems());
        assertArrayEquals(new String[] {"  Seen"}, panel.childList.getItems());

        // A click in the parent list goes back one level, and each such click restores the
        // previous pair of lists.
        click(panel.parentList, 0);
        assertArrayEquals(new String[] {"+ Welt", "  Country Borders"}, panel.parentList.getItems());
        assertArrayEquals(new String[] {"+ Gewaesser", "  Strassen"}, panel.childList.getItems());

        click(panel.parentList, 0);
        assertArrayEquals(servers, panel.parentList.getItems());
        assertArrayEquals(new String[] {"+ Welt", "  Country Borders"}, panel.childList.getItems());
    }

    @Test
    public void addingAtADeeperLevelKeepsThatLevelShown() throws Exception {
        addServer("", resource("caps130.xml").getPath());
        clickLastRow();
        click(panel.childList, 0);

        // A server added while a deeper level is shown goes into the server list without changing
        // the level on display.
        addServer("", resource("caps111.xml").getPath());
        assertArrayEquals(new String[] {"+ Welt", "  Country Borders"}, panel.parentList.getItems());
        click(panel.parentList, 0);
        assertEquals("@ caps111.xml", lastRow(panel.parentList));
    }

    @Test
    public void aLeafClickedTwiceIsChosenOnce() throws Exception {
        addServer("", resource("caps130.xml").getPath());
        clickLastRow();
        List layers = frame.getLayers();

        // The test expects the first click on a leaf to add nothing and the second to add it.
        // Further clicks neither duplicate it nor move the selection from row 0.
        click(panel.childList, 1);
        assertEquals(0, layers.getItemCount());
        click(panel.childList, 1);
        assertArrayEquals(new String[] {"Country Borders"}, layers.getItems());
        click(panel.childList, 1);
        assertArrayEquals(new String[] {"Country Borders"}, layers.getItems());
        assertEquals(0, layers.getSelectedIndex());
    }

    @Test
    public void mistakesAreReportedInTheStatusBar() throws Exception {
        int rows = panel.parentList.getItemCount();
        // An empty URL and an empty file add no row.
        addServer("", "");
        assertEquals(rows, panel.parentList.getItemCount());

        // A URL without a protocol gives the read error text.
        addServer("localhost/wms", "");
        clickLastRow();
        assertEquals("!..Lesefehler..!", frame.getStatusBar().getText());

        int closedPort;
        // The socket closes at once, so nothing listens on that port and the load gives the
        // connection error text.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        addServer("http://localhost:" + closedPort + "/wms", "");
        clickLastRow();
        assertEquals("!..Verbindungsfehler..!", frame.getStatusBar().getText());

        // An exception file parses as XML but holds no layers.
        addServer("", resource("exception.xml").getPath());
        clickLastRow();
        assertEquals("Fehler beim lesen der Capabilities", frame.getStatusBar().getText());
    }

    private void addServer(String url, String file) throws Exception {
        clickImageButton(panel);
        LayerPanel.WMSAddDialog dialog = waitForWindow(LayerPanel.WMSAddDialog.class);
        // Field 0 takes the URL and field 1 the file path.
        find(dialog, TextField.class, 0).setText(url);
        find(dialog, TextField.class, 1).setText(file);
        press(dialog, "Hinzufügen");
    }

    /** Presses a dialog button and waits until the dialog has closed. */
    private static void press(Window dialog, String label) throws Exception {
        Button button = null;
        // Loops until a label matches; find throws IndexOutOfBoundsException once the buttons run
        // out.
        for (int i = 0; button == null; i++) {
            Button candidate = find(dialog, Button.class, i);
            if (candidate.getLabel().equals(label))
                button = candidate;
        }
        // Posted to the queue like a user action, so the listener runs later on the event thread.
        post(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
        waitUntil(() -> !dialog.isShowing());
        EventQueue.invokeAndWait(() -> { });
    }

    private static void clickImageButton(Container container) {
        ImageButton button = find(container, ImageButton.class);
        // Press and release at 2,2 lie inside the button, so contains passes and the action fires.
        // Both events are posted, so callers must wait for the window they open.
        post(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        post(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    }

    private void clickLastRow() throws Exception {
        click(panel.parentList, panel.parentList.getItemCount() - 1);
        waitForLoads();
    }

    /** Waits until no capabilities are loading any more. */
    private static void waitForLoads() throws Exception {
        // Polls all live threads for one whose class is named GetCapabilitiesWorker.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                              .noneMatch(thread -> thread.getClass().getSimpleName().equals("GetCapabilitiesWorker")));
        EventQueue.invokeAndWait(() -> { });
    }

    /** Serves a capabilities file at the path, once answer is counted down (at most 5 s later). */
    private static void serve(HttpServer server, String path, String file, CountDownLatch answer) throws Exception {
        byte[] caps = Files.readAllBytes(resource(file).toPath());
        server.createContext(path, exchange -> {
            try {
                // await gives up after 5 seconds, and the response is sent either way; an
                // interrupt only restores the thread's flag.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, caps.length);
            exchange.getResponseBody().write(caps);
            exchange.close();
        });
    }

    private static void click(List list, int row) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // select alone raises no event. The dispatched click then runs the list's mouse
            // handling synchronously on the event thread, with the row already selected.
            list.select(row);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static String lastRow(List list) {
        return list.getItem(list.getItemCount() - 1);
    }

    private static void post(AWTEvent event) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    }

    private static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        // Tries 100 times with 100 ms sleeps, about 10 seconds in all, before failing.
        for (int tries = 0; tries < 100; tries++) {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing())
                    return type.cast(window);
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // Same 10 second limit; the final assert fails if the condition never became true.
        for (int tries = 0; tries < 100 && !condition.getAsBoolean(); tries++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        return find(container, type, 0);
    }

    /** The n-th component of that type below the container, in layout order. */
    private static <T extends Component> T find(Container container, Class<T> type, int n) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // Depth-first in component order, each container before its children.
        collect(container, type, found);
        return found.get(n);
    }

    private static <T extends Component> void collect(Container container, Class<T> type, java.util.List<T> found) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }

    static File resource(String name) throws Exception {
        // Resolved relative to this class's package on the test classpath; CapabilitiesParserTest
        // uses it too.
        return new File(LayerPanelTest.class.getResource(name).toURI());
    }
}

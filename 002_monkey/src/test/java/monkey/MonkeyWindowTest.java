/*
 * Starts the whole app once for the class and drives its window as a user would, with synthetic
 * mouse events, button clicks and menu items, then checks the Monkey and Sequencer behind it. A
 * local stub process stands in for the network through the JVM's HTTP proxy settings, and standard
 * output is captured so tests can read what the app prints. Every test begins from the same
 * one-row empty beat on the default kit, set by emptyBeat. The static helpers find components by
 * type, class name or text, and dispatch events on the event thread. Modal dialogs are opened with
 * invokeLater and then polled for, so the test thread is never blocked by them.
 */
package monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What Monkey Machine's window does, on the window MonkeyApp.main opens. */
public class MonkeyWindowTest {
    /**
     * The real standard output, kept so restore can put it back after the class has run.
     */
    static PrintStream out = System.out;
    /**
     * Collects everything the app prints once start has redirected output here; tests reset it
     * just before the action whose output they read.
     */
    static ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static MonkeyPanel panel;
    static Monkey monkey;
    static Sequencer sequencer;
    /**
     * The panel's own image buttons, without the up and down buttons inside the number fields; the
     * tests use index 0 as play and stop and index 1 as tap tempo.
     */
    static List<ImageButton> buttons;
    /**
     * Number fields of the panel in tree order; the tests use index 0 for the pattern number and
     * index 1 for the tempo.
     */
    static List<IntField> fields;
    static Process stub;

    @BeforeClass
    public static void start() throws Exception {
        // Binding to port 0 lets the system pick a free port; the socket is closed again so the
        // stub can listen on that port.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the stub's source file with the running JDK's own java launcher, passing it the
        // port and a directory; stderr is merged so a single read below sees either stream.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/BeatServer.java",
                String.valueOf(port), "../stubs").redirectErrorStream(true).start();
        // Blocks until the stub writes its first byte or closes its output, so the app makes no
        // requests before the stub has started.
        stub.getInputStream().read();
        // The JDK's URL connections honour these properties, so the app's HTTP requests to any
        // host go to the stub.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Redirected before main runs so the app's prints land in printed; autoflush makes each
        // println readable at once.
        System.setOut(new PrintStream(printed, true));
        MonkeyApp.main(new String[0]);
        panel = MonkeyApp.monkeyPanel;
        // The panel keeps its Monkey in a private field, so it is read by reflection.
        monkey = (Monkey) field(panel, "monkey");
        sequencer = monkey.getSequencer();
        fields = all(panel, IntField.class);
        buttons = all(panel, ImageButton.class);
        // Removes each field's own arrow buttons, so the indexes into buttons are the same
        // whatever fields the panel has.
        for (IntField field : fields)
            buttons.removeAll(all(field, ImageButton.class));
        press(buttons.get(0), 0);  // stop
    }

    @AfterClass
    public static void restore() {
        System.setOut(out);
        stub.destroy();
    }

    @Before
    public void emptyBeat() {
        // Runs before every test, so changes of kit, tempo, shuffle or cells made by one test do
        // not carry over into the next.
        monkey.setKit(monkey.getLoader().getDefaultKit());
        sequencer.importXML("<beat bpm=\"120\" shuffle=\"1.0\"><pattern><row>0000000000000000</row></pattern></beat>");
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass is not found and NoSuchFieldException is thrown.
     */
    public static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Walks the tree depth first, adding each child before its descendants, and the get(0) calls
     * rely on this order; a JMenu's items live in its popup, so they are reached through
     * getMenuComponents.
     */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    /**
     * Matches only direct children of the panel, by simple class name, and throws with the name it
     * looked for when none matches.
     */
    static Component pane(String name) {
        for (Component child : panel.getComponents())
            if (child.getClass().getSimpleName().equals(name))
                return child;
        throw new AssertionError(name);
    }

    /** A menu item, from the popups of the menu bar's labels. */
    static JMenuItem item(String text) throws Exception {
        return item(panel.getTopLevelAncestor(), text);
    }

    /**
     * Takes the first MonkeyMenu in the window; each of its components holds its popup in a
     * private field named menu. Items are matched by prefix, so a shorter text works, and the
     * first match found wins.
     */
    public static JMenuItem item(Container window, String text) throws Exception {
        MonkeyMenu menu = all(window, MonkeyMenu.class).get(0);
        for (Component label : menu.getComponents())
            for (JMenuItem item : all((JPopupMenu) field(label, "menu"), JMenuItem.class))
                if (item.getText().startsWith(text))
                    return item;
        throw new AssertionError(text);
    }

    static void mouse(Component target, int id, int x, int y, int modifiers) throws Exception {
        // invokeAndWait makes the handlers finish before the test goes on; the event has time 0,
        // click count 1 and is no popup trigger.
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(new MouseEvent(target, id, 0, modifiers, x, y, 1, false)));
    }

    static void press(Component target, int modifiers) throws Exception {
        // Point (1, 1) falls inside any component that is at least two pixels wide and high.
        mouse(target, MouseEvent.MOUSE_PRESSED, 1, 1, modifiers);
        mouse(target, MouseEvent.MOUSE_RELEASED, 1, 1, modifiers);
    }

    /**
     * Polls at most 100 times, 50 ms apart, so about five seconds, then returns without failing;
     * callers assert the condition again themselves.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
    }

    /**
     * Returns the first showing dialog with exactly this title, or null when there is none.
     */
    static JDialog showing(String title) {
        for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
                return (JDialog) window;
        return null;
    }

    /** Starts what opens a modal dialog and answers the dialog once it shows. */
    static JDialog dialog(AbstractButton opener, String title) throws Exception {
        // A modal dialog's show call blocks its caller until the dialog closes, so the click is
        // queued with invokeLater rather than waited for.
        SwingUtilities.invokeLater(opener::doClick);
        waitFor(() -> showing(title) != null);
        if (showing(title) == null)
            throw new AssertionError("no dialog " + title);
        return showing(title);
    }

    static AbstractButton button(Container dialog, String text) {
        for (AbstractButton button : all(dialog, AbstractButton.class))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError(text);
    }

    static void click(Container dialog, String text) throws Exception {
        SwingUtilities.invokeAndWait(button(dialog, text)::doClick);
    }

    /** Presses the button and answers the message it shows with OK. */
    static String message(Container dialog, String text) throws Exception {
        // Assumes the message text is the first label in the message dialog.
        JDialog message = dialog(button(dialog, text), "Message");
        String said = all(message, JLabel.class).get(0).getText();
        click(message, "OK");
        return said;
    }

    @Test
    public void playStartsAndStopRewinds() throws Exception {
        press(buttons.get(0), 0);
        // Two ticks or more shows playback has started; this waits up to about five seconds.
        waitFor(() -> sequencer.getTick() >= 2);
        assertTrue("tick " + sequencer.getTick(), sequencer.getTick() >= 2);
        press(buttons.get(0), 0);
        // The tick is checked twice, 200 ms apart, so a sequencer that rewound but kept running
        // would fail the second check.
        Thread.sleep(200);
        assertEquals(0, sequencer.getTick(), 0);
        Thread.sleep(200);
        assertEquals(0, sequencer.getTick(), 0);
    }

    @Test
    public void clickAndDragEditCellsAndRightClickRemoves() throws Exception {
        Component grid = pane("SequencerPane");
        // The grid is split into 16 steps across and 8 drum rows down; adding 2 px to a cell's
        // corner lands inside that cell.
        int w = grid.getWidth() / 16, h = grid.getHeight() / 8;
        mouse(grid, MouseEvent.MOUSE_PRESSED, 2 * w + 2, h + 2, InputEvent.BUTTON1_MASK);
        mouse(grid, MouseEvent.MOUSE_DRAGGED, 3 * w + 2, h + 2, InputEvent.BUTTON1_MASK);
        // A drag within cell (1, 3) must not change it again, and the drag to (2, 4) sets that
        // cell. Pressing on (1, 2) a second time takes it from 1 to 2, giving row 1 the values 0,
        // 0, 2, 1, 0.
        mouse(grid, MouseEvent.MOUSE_DRAGGED, 3 * w + 4, h + 4, InputEvent.BUTTON1_MASK);
        mouse(grid, MouseEvent.MOUSE_DRAGGED, 4 * w + 2, 2 * h + 2, InputEvent.BUTTON1_MASK);
        mouse(grid, MouseEvent.MOUSE_PRESSED, 2 * w + 2, h + 2, InputEvent.BUTTON1_MASK);
        assertEquals("[0, 0, 2, 1, 0]", java.util.Arrays.toString(java.util.Arrays.copyOf(sequencer.getPattern()[1], 5)));
        assertEquals(1, sequencer.getPattern()[2][4]);
        // The right button clears the cell whatever its value.
        mouse(grid, MouseEvent.MOUSE_PRESSED, 2 * w + 2, h + 2, InputEvent.BUTTON3_MASK);
        assertEquals(0, sequencer.getPattern()[1][2]);
    }

    @Test
    public void tempoFieldButtonsAndTap() throws Exception {
        JTextField bpm = all(fields.get(1), JTextField.class).get(0);
        // postActionEvent stands in for Enter in the field.
        SwingUtilities.invokeAndWait(() -> { bpm.setText("90"); bpm.postActionEvent(); });
        assertEquals(90, sequencer.getBPM());
        List<ImageButton> upDown = all(fields.get(1), ImageButton.class);
        // Up adds one and down takes one away: 90, then 91, then 89 after two presses of down.
        press(upDown.get(0), 0);
        assertEquals(91, sequencer.getBPM());
        press(upDown.get(1), 0);
        press(upDown.get(1), 0);
        assertEquals(89, sequencer.getBPM());
        // a held button repeats, on the event thread as a click does
        List<Boolean> onEventThread = new ArrayList<Boolean>();
        java.awt.event.ActionListener listener = e -> onEventThread.add(SwingUtilities.isEventDispatchThread());
        bpm.addActionListener(listener);
        mouse(upDown.get(0), MouseEvent.MOUSE_PRESSED, 1, 1, 0);
        Thread.sleep(1000);
        mouse(upDown.get(0), MouseEvent.MOUSE_RELEASED, 1, 1, 0);
        bpm.removeActionListener(listener);
        assertTrue(onEventThread.toString(), onEventThread.size() > 2 && !onEventThread.contains(false));
        // Each repeat raises the tempo by one and fires one action on the field, so the count of
        // actions is also the rise.
        assertEquals(89 + onEventThread.size(), sequencer.getBPM());
        // Two taps 500 ms apart make one beat every half second, which is 120 BPM; the delta of 4
        // around 118 allows 114 to 122 for timing slack.
        press(buttons.get(1), 0);
        Thread.sleep(500);
        press(buttons.get(1), 0);
        assertEquals(118, sequencer.getBPM(), 4);
        assertEquals(String.valueOf(sequencer.getBPM()), bpm.getText());
    }

    @Test
    public void patternFieldIsBoundedByThePatternCount() throws Exception {
        // After addPattern there are two patterns, 0 and 1, and the test goes back to pattern 0 to
        // start.
        sequencer.addPattern();
        sequencer.gotoPattern(0);
        JTextField pattern = all(fields.get(0), JTextField.class).get(0);
        ImageButton up = all(fields.get(0), ImageButton.class).get(0);
        press(up, 0);
        assertEquals(1, sequencer.getPatternTick());
        // A second up stays at 1, because pattern 1 is the last.
        press(up, 0);
        assertEquals(1, sequencer.getPatternTick());
        SwingUtilities.invokeAndWait(() -> { pattern.setText("0"); pattern.postActionEvent(); });
        assertEquals(0, sequencer.getPatternTick());
    }

    @Test
    public void knobsSetShuffleAndVolume() throws Exception {
        List<Knob> knobs = all(panel, Knob.class);
        SwingUtilities.invokeAndWait(() -> knobs.get(0).setValue(0.5f));
        // Knob 0 sets the shuffle: 0.5 on the knob gives a shuffle of 1.25.
        assertEquals(1.25f, sequencer.getShuffle(), 0.0001f);
        SwingUtilities.invokeAndWait(() -> knobs.get(1).setValue(0.3f));
        assertEquals(0.3f, (Float) field(monkey, "volume"), 0.0001f);
        // a drag under the knob's centre and back turns it a little and back, not end to end
        int m = knobs.get(1).getWidth() / 2;
        mouse(knobs.get(1), MouseEvent.MOUSE_PRESSED, m - 4, m + 10, InputEvent.BUTTON1_MASK);
        mouse(knobs.get(1), MouseEvent.MOUSE_DRAGGED, m + 4, m + 10, InputEvent.BUTTON1_MASK);
        assertEquals(0.13f, knobs.get(1).getValue(), 0.05f);
        mouse(knobs.get(1), MouseEvent.MOUSE_DRAGGED, m - 4, m + 10, InputEvent.BUTTON1_MASK);
        mouse(knobs.get(1), MouseEvent.MOUSE_RELEASED, m - 4, m + 10, InputEvent.BUTTON1_MASK);
        assertEquals(0.3f, (Float) field(monkey, "volume"), 0.0001f);
        // Puts the volume back to full so later tests do not run at a low volume.
        SwingUtilities.invokeAndWait(() -> knobs.get(1).setValue(1f));
    }

    @Test
    public void clickingADrumNamePlaysIt() throws Exception {
        Component labels = pane("LabelPane");
        // With eight rows, 9/16 of the height is the middle of row 4, which covers 8/16 to 10/16.
        // Releasing there changes drum 4's volume and leaves drum 5 at 1.
        mouse(labels, MouseEvent.MOUSE_RELEASED, 5, labels.getHeight() * 9 / 16, 0);
        assertEquals(0.5f, monkey.getKit().getDrums().get(4).getVolume(), 0);
        assertEquals(1f, monkey.getKit().getDrums().get(5).getVolume(), 0);
    }

    @Test
    public void defaultKitComesBackAndEnablesMidiExport() throws Exception {
        // A one-drum kit: MIDI export is disabled for it and the pattern shrinks to one row.
        Kit small = new Kit();
        small.addDrum(new Drum());
        small.getDrums().get(0).setName("One");
        monkey.setKit(small);
        assertFalse(item("Export MIDI").isEnabled());
        assertEquals(1, sequencer.getPattern().length);
        item("NS Kit 7 Free").doClick();
        // Picking the default kit from the menu brings back the very instance the loader holds,
        // and the pattern is widened again to its eight drums.
        assertSame(monkey.getLoader().getDefaultKit(), monkey.getKit());
        assertTrue(item("Export MIDI").isEnabled());
        assertEquals(8, sequencer.getPattern().length);
    }

    @Test
    public void exportMidiPrintsTheFileInBase64() throws Exception {
        // A note on step 4 of row 0; with resolution 4, one tick a sixteenth, it is expected at
        // tick 4 in the second event of the first track.
        sequencer.edit(0, 4);
        printed.reset();
        SwingUtilities.invokeAndWait(item("Export MIDI")::doClick);
        // The file is taken from the last printed line, so earlier output from the app does no
        // harm.
        String[] lines = printed.toString().trim().split("\n");
        Sequence midi = MidiSystem.getSequence(new ByteArrayInputStream(Base64.getDecoder().decode(lines[lines.length - 1].trim())));
        assertEquals(4, midi.getResolution());
        assertEquals(4, midi.getTracks()[0].get(1).getTick());
    }

    @Test
    public void exportAndImportText() throws Exception {
        sequencer.edit(3, 3);
        String xml = sequencer.exportXML();
        JDialog export = dialog(item("Export to text"), "Export beat to XML");
        assertEquals(xml, all(export, JTextArea.class).get(0).getText());
        SwingUtilities.invokeAndWait(export::dispose);

        // Importing the dialog's text unchanged must leave the beat as it was.
        JDialog nothing = dialog(item("Import from text"), "Import beat from XML");
        click(nothing, "Import");
        assertEquals(xml, sequencer.exportXML());
        JDialog beat = dialog(item("Import from text"), "Import beat from XML");
        // Only row 3, edited at step 3, starts with 0001, so the replace sets that row's first
        // cell to 2 and the tempo to 131.
        all(beat, JTextArea.class).get(0).setText(xml.replace("120", "131").replace("<row>0001", "<row>2001"));
        click(beat, "Import");
        assertFalse(beat.isShowing());
        assertEquals(131, sequencer.getBPM());
        assertEquals(2, sequencer.getPattern()[3][0]);
        assertEquals("131", all(fields.get(1), JTextField.class).get(0).getText());
    }

    @Test
    public void editMenu() throws Exception {
        // Puts one note at row 0, step 0; Copy is needed before Paste becomes enabled.
        sequencer.edit(0, 0);
        assertFalse(item("Paste").isEnabled());
        item("Copy").doClick();
        assertTrue(item("Paste").isEnabled());
        item("Add pattern").doClick();
        assertEquals(2, sequencer.getPatterns().size());
        item("Paste").doClick();
        assertEquals(1, sequencer.getPattern()[0][0]);
        item("Clear pattern").doClick();
        assertEquals(0, sequencer.getPattern()[0][0]);
        item("Randomize").doClick();
        assertTrue(SequencerTest.notes(sequencer.getPattern()) > 0);
        // Removing the added pattern goes back to the first, which still has its note, so Cut has
        // something to take and Paste can bring it back.
        item("Remove pattern").doClick();
        assertEquals(1, sequencer.getPatterns().size());
        item("Cut").doClick();
        assertEquals(0, sequencer.getPattern()[0][0]);
        item("Paste").doClick();
        assertEquals(1, sequencer.getPattern()[0][0]);

        JDialog length = dialog(item("Pattern length"), "Pattern length");
        // Shortening the pattern to 12 steps keeps cell (0, 0), which still fits.
        all(length, JSlider.class).get(0).setValue(12);
        click(length, "OK");
        assertEquals(12, sequencer.getPattern()[0].length);
        assertEquals(1, sequencer.getPattern()[0][0]);
    }

    @Test
    public void aboutShowsAndExitAsksFirst() throws Exception {
        JDialog about = dialog(item("About"), "About Monkey Machine");
        assertEquals(500, about.getContentPane().getComponent(0).getWidth());
        SwingUtilities.invokeAndWait(about::dispose);
        JDialog exit = dialog(item("Exit"), "Confirm exit");
        // Choosing No must leave the window open.
        click(exit, "No");
        assertTrue(panel.isShowing());
    }

    @Test
    public void uploadListAndDownloadABeat() throws Exception {
        sequencer.edit(5, 7);
        String xml = sequencer.exportXML();
        JDialog upload = dialog(item("Upload"), "Upload beat");
        List<JTextField> names = all(upload, JTextField.class);
        // A two-letter name is refused with a message starting "You must fill"; a longer name is
        // accepted.
        names.get(0).setText("ab");
        names.get(1).setText("Tester");
        assertTrue(message(upload, "Save").startsWith("You must fill"));
        names.get(0).setText("Second beat");
        assertTrue(message(upload, "Save").startsWith("Beat uploaded"));
        waitFor(() -> !upload.isShowing());
        assertFalse(upload.isShowing());

        sequencer.clear();
        JDialog download = dialog(item("Download"), "Download beat");
        JTable beats = all(download, JTable.class).get(0);
        // The list comes from the stub: one beat with name, author, style and tempo in the first
        // four columns.
        assertEquals(1, beats.getRowCount());
        assertEquals("Second beat Tester Rock 120", beats.getValueAt(0, 0) + " " + beats.getValueAt(0, 1) + " "
                + beats.getValueAt(0, 2) + " " + beats.getValueAt(0, 3));
        // Load with no row chosen only shows a warning and leaves the cleared beat alone.
        assertTrue(message(download, "Load").startsWith("Choose a beat"));
        assertEquals(0, sequencer.getPattern()[5][7]);
        beats.setRowSelectionInterval(0, 0);
        click(download, "Load");
        assertFalse(download.isShowing());
        assertEquals(xml, sequencer.exportXML());
    }

    @Test
    public void downloadedKitsAreCachedAndRowsFollowThem() throws Exception {
        // Loading a kit over the network shows a modal "Loading..." dialog, so the click is queued
        // rather than waited for.
        SwingUtilities.invokeLater(item("TR808909")::doClick);
        waitFor(() -> "TR808909".equals(monkey.getKit().getName()));
        waitFor(() -> showing("Loading...") == null);
        assertEquals(null, showing("Loading..."));
        // The downloaded kit has ten drums, so the pattern gets ten rows; MIDI export is off for
        // it.
        assertEquals(10, sequencer.getPattern().length);
        assertEquals("TR808909.h2drumkit", sequencer.getKit().getFilename());
        assertFalse(item("Export MIDI").isEnabled());
        Kit downloaded = monkey.getKit();
        item("NS Kit 7 Free").doClick();
        printed.reset();
        // The second pick comes from the cache, so it can run with invokeAndWait, returns the same
        // Kit and prints the cache message.
        SwingUtilities.invokeAndWait(item("TR808909")::doClick);
        assertSame(downloaded, monkey.getKit());
        assertTrue(printed.toString().contains("Was in the cache!"));

        // A kit that cannot be loaded shows a message; the loading dialog is closed and the kit in
        // use stays the same.
        JDialog missing = dialog(item("Classic-626"), "Message");
        assertTrue(all(missing, JLabel.class).get(0).getText().startsWith("Couldn't load Classic-626"));
        click(missing, "OK");
        assertEquals(null, showing("Loading..."));
        assertSame(downloaded, monkey.getKit());
    }

    @Test
    public void helpShowsThePageAndPostAnswersNullWithoutAHost() throws Exception {
        JDialog help = dialog(item("Help"), "Help");
        // the page is read before the dialog shows, not while it is laid out
        assertTrue(all(help, JEditorPane.class).get(0).getText().contains("Shuffle"));
        SwingUtilities.invokeAndWait(help::dispose);
        // Both calls must return null rather than throw.
        assertEquals(null, StyleHTTPIO.post(new String[] { "name", "beat" }, "http://localhost:1/put.php"));
        assertEquals(null, StyleHTTPIO.get("http://uploads.example/get.php?id=99"));
    }
}

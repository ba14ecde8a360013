/*
 * Tests the four Jython modules through one shared interpreter, started after tile.main sets
 * Jython up. Setup writes two blank PNGs into a temp folder. It starts a local HTTP server that
 * serves that folder, plus one soundbank path taken from the user's home. It then binds both roots
 * into Python as folder and http, imports the modules, and defines Panel. Each test executes
 * Python and compares the string form of evaluated lists, so expected values are written as Python
 * reprs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.python.core.PyException;
import org.python.util.PythonInterpreter;

import com.sun.net.httpserver.HttpServer;

/** The four modules as Jython loads them, started the way their own main starts Jython. */
public class ModulesTest {
    /**
     * Shared by every test, so names such as t and m persist between tests; each test assigns what
     * it reads before reading it.
     */
    static PythonInterpreter python;
    static HttpServer server;
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        // Jython is set up by tile's main before the interpreter is created, matching how the
        // modules start themselves.
        tile.main(new String[0]);
        python = new PythonInterpreter();
        dir = Files.createTempDirectory("modules").toFile();
        new File(dir, "img").mkdir();
        // The image sizes are the w and h the tile tests read back; changing them changes every
        // expected position.
        ImageIO.write(new BufferedImage(24, 60, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "img/r8.png"));
        ImageIO.write(new BufferedImage(33, 41, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "img/note.png"));
        // Port 0 lets the system pick a free port, which the http binding reads back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request path is resolved under the temp folder, except one soundbank path, which
            // is answered with the soundbank file under the user's home gervill folder.
            File file = path.equals("/static/MFC/soundbank-deluxe.gm")
                ? new File(System.getProperty("user.home"), ".gervill/soundbank-emg.sf2") : new File(dir, path);
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Both roots end in a slash; the instrument test uses http[:-1] where the root is wanted
        // without it.
        python.set("folder", dir.getPath() + "/");
        python.set("http", "http://localhost:" + server.getAddress().getPort() + "/");
        // Panel mixes MFCInstrument with JPanel and ActionListener so an instance can be handed to
        // a JComboBox as its listener.
        python.exec("import tile, pyld, debug, mfcinstrument\n"
            + "from java.lang import System\n"
            + "from java.awt.event import ActionListener\n"
            + "from javax.swing import JPanel, JComboBox\n"
            + "gervill = System.getProperty('user.home') + '/.gervill/'\n"
            + "class Panel(mfcinstrument.MFCInstrument, JPanel, ActionListener): pass\n");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static String eval(String expression) {
        // Results are compared as their string form, so a Python list is checked as its printed
        // repr.
        return python.eval(expression).toString();
    }

    @Test
    public void tileReadsAFolderAndCentresOnItsPoint() {
        python.exec("t = tile.Tile(folder, 'img/', 'note.png', 4, 100, 50)");
        // For note.png (33x41) the halves are 16 and 20, so at (100, 50) the corner is 100-16 = 84
        // and 50-20 = 30.
        assertEquals("[33, 41, 16, 20, 84, 30, 0, '']", eval("[t.w, t.h, t.w2, t.h2, t.x, t.y, t.amrest, t.ly]"));
        python.exec("t.SetCenter((200, 100))");
        // Centring on (200, 100) moves the corner to 200-16 = 184 and 100-20 = 80.
        assertEquals("[200, 100, 184, 80]", eval("[t.xc, t.yc, t.x, t.y]"));
    }

    @Test
    public void tileOverHttpMarksARest() {
        python.exec("t = tile.Tile(http, 'img/', 'r8.png', 1, 100, 50)");
        // For r8.png (24x60) the corner is 100-12 = 88 and 50-30 = 20, and this name is the one
        // marked as a rest.
        assertEquals("[24, 60, 88, 20, 1, 'r']", eval("[t.w, t.h, t.x, t.y, t.amrest, t.ly]"));
    }

    @Test
    public void pyldDefaultsAreNotShared() {
        // Appending to a's RH while b's stays empty shows that each Pyld gets its own list.
        python.exec("a = pyld.Pyld('h/'); b = pyld.Pyld('h/'); a.RH.append(1)");
        assertEquals("[60, ['4', '4'], [1], [], [], 'img/', ['notehead-0.png'], 'h/']",
            eval("[a.midi, a.tempo, a.RH, a.LH, b.RH, a.img_dir, a.image_names, a.hostname]"));
    }

    @Test
    public void debugPanelAppendsReadOnlyLines() {
        python.exec("d = debug.DebugPanel(); d.append('one'); d.append('two')");
        assertEquals("DEBUG OUTPUT:\none\ntwo", eval("d.editor.getText()"));
        assertEquals("0", eval("d.editor.isEditable()"));
    }

    @Test
    public void instrumentChosenFromAComboBoxLoadsIt() {
        // Selecting the last item fires actionPerformed on m through the registered listener.
        python.exec("m = Panel('keys', gervill, [], 1)\n"
            + "box = JComboBox(m.instlist)\n"
            + "box.addActionListener(m)\n"
            + "box.setSelectedIndex(len(m.instlist) - 1)\n");
        python.exec("ins = m.instruments[len(m.instlist) - 1].getPatch()");
        // The bank and program m recorded must be those of the patch at the chosen index.
        assertEquals(eval("[ins.getBank(), ins.getProgram()]"), eval("[m.bank, m.program]"));
        assertEquals(eval("ins.getProgram()"), eval("m.keyboardChannel.getProgram()"));
        assertTrue(Integer.parseInt(eval("len(m.instlist)")) > 100);
    }

    @Test
    public void instrumentOverHttpNamesTheSameInstruments() {
        // Over HTTP the instrument names match the local soundbank's, but no keyboard channel is
        // set.
        python.exec("h = Panel('keys', http[:-1], [], 1); l = Panel('keys', gervill, [], 1)");
        assertEquals(eval("l.instlist"), eval("h.instlist"));
        assertEquals("None", eval("h.keyboardChannel"));
    }

    @Test
    public void unknownInstrumentNameRaises() {
        // Box and Event supply only getSource and getSelectedItem, enough for actionPerformed to
        // read a name that is not in the list.
        python.exec("m = Panel('keys', gervill, [], 1)\n"
            + "class Box:\n    def getSelectedItem(self): return 'no such instrument'\n"
            + "class Event:\n    def getSource(self): return Box()\n");
        try {
            python.exec("m.actionPerformed(Event())");
            fail("an unknown name was loaded");
        } catch (PyException e) {
            // The exception text is passed as the message so a failing assertion shows what was
            // raised.
            assertTrue(e.toString(), e.toString().contains("ValueError"));
        }
    }

    @Test
    public void withoutMidiActiveCBTogglesAndClearsOnDeactivation() {
        // With the last argument 0, neither synth nor instlist is set. activeCB first turns ACTIVE
        // off and clears the highlights, then turns it back on and keeps the new entry.
        python.exec("m = Panel('keys', gervill, ['red'], 0)\n"
            + "m.hilighted.extend([1, 2]); m.registerCB('callback')\n");
        assertEquals("[0, 0, 'callback']", eval("[hasattr(m, 'synth'), hasattr(m, 'instlist'), m.cpCB]"));
        python.exec("m.activeCB(None)");
        assertEquals("[0, []]", eval("[m.ACTIVE, m.hilighted]"));
        python.exec("m.hilighted.append(3); m.activeCB(None)");
        assertEquals("[1, [3]]", eval("[m.ACTIVE, m.hilighted]"));
    }

    @Test
    public void eachModuleRunsAsAProgram() throws Exception {
        // Passes as long as none of the four mains throws.
        tile.main(new String[0]);
        pyld.main(new String[0]);
        debug.main(new String[0]);
        mfcinstrument.main(new String[0]);
    }
}

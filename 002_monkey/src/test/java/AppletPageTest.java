/*
 * Runs MonkeyApplet inside AppletPage while capturing System.out, where the page's showDocument
 * calls are printed. The test sets one cell, clicks Export MIDI, and decodes the Base64 MIDI file
 * from the printed javascript URL. It then clicks Exit and checks that the page closed, the frame
 * was disposed and the audio line was closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;

import org.junit.Test;

import monkey.Monkey;
import monkey.MonkeyApplet;
import monkey.MonkeyWindowTest;

/** MonkeyApplet in the stand-in for its web page. */
public class AppletPageTest {
    @Test
    public void exportMidiReachesThePageAndExitClosesIt() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every printed line visible in the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            AppletPage.acceptJavascriptUrls();
            AppletPage page = new AppletPage(new MonkeyApplet());
            Monkey monkey = (Monkey) MonkeyWindowTest.field(MonkeyApplet.monkeyPanel, "monkey");
            // Sets row 1, step 2 to a plain note, so the exported track holds a single note.
            monkey.getSequencer().edit(1, 2);
            // invokeAndWait runs the click on the event thread and returns only once it has been
            // handled.
            SwingUtilities.invokeAndWait(MonkeyWindowTest.item(page.frame, "Export MIDI")::doClick);
            Matcher midi = Pattern.compile("showDocument javascript:downloadMidi\\('([^']*)'\\)").matcher(printed.toString());
            assertTrue(printed.toString(), midi.find());
            Track track = MidiSystem.getSequence(new ByteArrayInputStream(Base64.getDecoder().decode(midi.group(1)))).getTracks()[0];
            // Event 0 is the tempo meta event; at one tick per step, step 2 lands at tick 2.
            assertEquals(2, track.get(1).getTick());
            // The note number is the one the kit maps to row 1's drum.
            assertEquals(38, ((ShortMessage) track.get(1).getMessage()).getData1());

            SwingUtilities.invokeAndWait(MonkeyWindowTest.item(page.frame, "Exit")::doClick);
            assertTrue(printed.toString().contains("showDocument javascript:window.close()"));
            assertFalse(page.frame.isDisplayable());
            // The line is a static field, so it is read reflectively with a null target.
            Field line = Monkey.class.getDeclaredField("line");
            line.setAccessible(true);
            assertFalse(((SourceDataLine) line.get(null)).isOpen());
        } finally {
            // Restored in finally so later tests print normally even if an assertion fails.
            System.setOut(out);
        }
    }
}

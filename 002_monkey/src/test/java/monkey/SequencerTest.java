/*
 * Drives a Sequencer without sound, one audio frame per tick call, through a Kit whose noteOn logs
 * "frame:row:velocity" instead of playing. A listener logs every pattern, style and kit event, so
 * the tests can check both what plays and when listeners are told. JUnit builds a new instance for
 * each test, so each one starts with a fresh three-drum kit and a new sequencer. The tests cover
 * timing at tempo and with shuffle, moving between patterns, cell and pattern editing, length and
 * kit changes, XML round trips and MIDI export.
 */
package monkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Before;
import org.junit.Test;

public class SequencerTest {
    /** Notes the sequencer plays, as "frame:row:velocity". */
    List<String> played = new ArrayList<String>();
    /**
     * Listener calls in order, as "pattern N", "style" or "kit N" with the drum count.
     */
    List<String> events = new ArrayList<String>();
    /**
     * Number of frames run so far; run moves it on after each tick, so a note played during the
     * tick of frame i is logged with i.
     */
    int frame;
    Kit kit = new Kit() {
        public void noteOn(int note, int velocity) {
            played.add(frame + ":" + note + ":" + velocity);
        }
    };
    Sequencer sequencer;

    @Before
    public void setUp() {
        for (int i = 0; i < 3; i++)
            kit.addDrum(new Drum());
        // null is passed as the first constructor argument; the tests use only tick, which plays
        // through the kit.
        sequencer = new Sequencer(null, kit);
        sequencer.addSequencerListener(new SequencerListener() {
            public void patternChanged(byte[][] pattern) {
                events.add("pattern " + sequencer.getPatternTick());
            }
            public void styleChanged() {
                events.add("style");
            }
            public void kitChanged(Kit kit) {
                events.add("kit " + kit.getDrums().size());
            }
        });
    }

    /** The cells of the pattern that play. */
    static int notes(byte[][] pattern) {
        int notes = 0;
        for (byte[] row : pattern)
            for (byte cell : row)
                notes += cell != 0 ? 1 : 0;
        return notes;
    }

    /**
     * Advances frame in step with each tick, so the log carries the frame of each note.
     */
    void run(int frames) {
        for (int i = 0; i < frames; i++, frame++)
            sequencer.tick();
    }

    @Test
    public void playsEachStepsNotesAtTheTempo() {
        // Each edit moves a cell one step through 0, 1, 2 and back to 0, so editing (2, 1) twice
        // leaves it at 2, the accented velocity.
        sequencer.edit(0, 0);
        sequencer.edit(2, 1);
        sequencer.edit(2, 1);
        sequencer.edit(1, 15);
        events.clear();
        // Step 1 starts at 5512.5 and so first plays on frame 5513. Step 15 starts at 82687.5,
        // giving 82688, and the wrap at 88200 plays step 0 again. The extra frame takes in that
        // wrap.
        run(44100 * 2 + 1);
        // 120 BPM: a sixteenth is 5512.5 frames, a pattern of 16 two seconds.
        assertEquals(List.of("0:0:1", "5513:2:2", "82688:1:1", "88200:0:1"), played);
        // Only the wrap back to pattern 0 fires an event; the edits were cleared from the log
        // before the run.
        assertEquals(List.of("pattern 0"), events);
        assertEquals(0.0, sequencer.getTick(), 0.01);
    }

    @Test
    public void shuffleLengthensTheFirstStepOfAPair() {
        // A shuffle of 1.5 makes the first sixteenth of each pair 1.5 times as long and the second
        // 0.5 times as long.
        sequencer.setShuffle(1.5f);
        sequencer.setBPM(60);
        for (int col = 0; col < 3; col++)
            sequencer.edit(0, col);
        run(44100);
        // 60 BPM: 11025 frames a sixteenth, 16537.5 then 5512.5 with the shuffle.
        assertEquals(List.of("0:0:1", "16538:0:1", "22050:0:1"), played);
        // 44100 frames cover two pairs, 4 sixteenths, so the tick ends at 4.0.
        assertEquals(4.0, sequencer.getTick(), 0.001);
    }

    @Test
    public void goesOnToTheNextPatternAndBackToTheFirst() {
        sequencer.addPattern();
        // addPattern has moved to pattern 1, so only it becomes four steps long and the note goes
        // into it.
        sequencer.changePatternLength(sequencer.getPattern(), 4);
        sequencer.edit(1, 0);
        sequencer.gotoPattern(0);
        // Pattern 2 does not exist, and the sequencer stays on pattern 0.
        sequencer.gotoPattern(2);
        assertEquals(0, sequencer.getPatternTick());
        events.clear();
        run(44100 * 3 + 1);
        // Pattern 0 is empty and lasts 88200 frames, so pattern 1's note plays at that frame.
        // After its four steps, 22050 frames, the sequencer goes back to pattern 0.
        assertEquals(List.of("88200:1:1"), played);
        assertEquals(List.of("pattern 1", "pattern 0"), events);
    }

    @Test
    public void editsTheCurrentPattern() {
        sequencer.edit(0, 3);
        assertEquals(1, sequencer.getPattern()[0][3]);
        sequencer.edit(0, 3);
        sequencer.edit(0, 3);
        assertEquals(0, sequencer.getPattern()[0][3]);
        sequencer.edit(1, 2);
        // remove clears the cell whatever its value.
        sequencer.remove(1, 2);
        assertEquals(0, sequencer.getPattern()[1][2]);
        sequencer.randomize();
        byte[][] random = sequencer.getPattern();
        assertTrue(notes(random) > 0);
        for (byte[] row : random)
            for (byte cell : row)
                assertTrue(cell >= 0 && cell <= 2);
        byte[] first = random[0].clone();
        // cut empties the pattern and keeps the rows for paste into the new pattern.
        sequencer.cut();
        assertEquals(0, notes(sequencer.getPattern()));
        sequencer.addPattern();
        assertEquals(1, sequencer.getPatternTick());
        sequencer.paste();
        assertArrayEquals(first, sequencer.getPattern()[0]);
        sequencer.clear();
        assertArrayEquals(new byte[16], sequencer.getPattern()[0]);
        // Edits, cut, addPattern, paste and clear each notify the listener, so at least nine
        // events are logged.
        assertTrue(events.size() >= 9);
    }

    @Test
    public void removesPatternsButNotTheLast() {
        sequencer.addPattern();
        sequencer.addPattern();
        sequencer.edit(0, 0);
        sequencer.gotoPattern(1);
        // Removing pattern 1 leaves the note-holding pattern, formerly index 2, as the current
        // one.
        sequencer.removePattern();
        assertEquals(2, sequencer.getPatterns().size());
        assertEquals(1, sequencer.getPattern()[0][0]);
        // The third call finds one pattern left and keeps it.
        sequencer.removePattern();
        sequencer.removePattern();
        assertEquals(1, sequencer.getPatterns().size());
        assertEquals(0, sequencer.getPatternTick());
    }

    @Test
    public void lengthAndKitChangesKeepTheCellsThatFit() {
        sequencer.edit(2, 3);
        sequencer.edit(0, 12);
        // Shortening to 8 steps drops step 12 and keeps step 3.
        sequencer.changePatternLength(sequencer.getPattern(), 8);
        assertEquals(8, sequencer.getPattern()[0].length);
        assertEquals(1, sequencer.getPattern()[2][3]);
        Kit small = new Kit();
        small.addDrum(new Drum());
        small.addDrum(new Drum());
        events.clear();
        sequencer.setKit(small);
        assertSame(small, sequencer.getKit());
        assertEquals(2, sequencer.getPattern().length);
        // The kit event comes before the pattern event, and the pattern now has one row per drum
        // of the new kit.
        assertEquals(List.of("kit 2", "pattern 0"), events);
        sequencer.setKit(kit);
        assertEquals(3, sequencer.getPattern().length);
        // Row 2 was cut off by the two-drum kit, so it comes back empty.
        assertEquals(0, sequencer.getPattern()[2][3]);
    }

    @Test
    public void importsWhatItExportsAndKeepsTheBeatOnBadText() {
        sequencer.edit(1, 5);
        sequencer.addPattern();
        sequencer.changePatternLength(sequencer.getPattern(), 12);
        sequencer.edit(2, 11);
        sequencer.setBPM(97);
        sequencer.setShuffle(1.25f);
        String xml = sequencer.exportXML();

        Sequencer other = new Sequencer(null, kit);
        // The other sequencer has two patterns before the import, so the test also shows that the
        // import replaces them and starts at pattern 0.
        other.addPattern();
        other.importXML(xml);
        assertEquals(xml, other.exportXML());
        assertEquals(0, other.getPatternTick());
        assertEquals(97, other.getBPM());
        assertEquals(1.25f, other.getShuffle(), 0);

        events.clear();
        // Empty text, text that is not XML, a beat without patterns and a row holding a 9 must
        // each leave the beat unchanged and fire no event.
        for (String bad : new String[] { "", "not xml", "<beat bpm=\"90\" shuffle=\"1\"></beat>",
                xml.replace("<row>00000000000", "<row>00000900000") }) {
            sequencer.importXML(bad);
            assertEquals(xml, sequencer.exportXML());
        }
        assertEquals(List.of(), events);
        // Adds a fourth row to each pattern; the import is taken and fires one style event, and
        // the pattern still has the kit's three rows.
        sequencer.importXML(xml.replace("  </pattern>", "    <row>1111</row>\n  </pattern>"));
        assertEquals(List.of("style"), events);
        assertEquals(3, sequencer.getPattern().length);
    }

    @Test
    public void exportsTheBeatAsAMidiFile() throws Exception {
        Kit drums = new HydrogenLoader().getDefaultKit();
        Sequencer midi = new Sequencer(null, drums);
        midi.setBPM(100);
        midi.edit(0, 0);
        midi.edit(2, 6);
        midi.edit(2, 6);
        midi.addPattern();
        midi.changePatternLength(midi.getPattern(), 8);
        midi.edit(7, 1);
        Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(midi.toMidi()));
        // Resolution 4 means one tick a sixteenth, so step 6 is tick 6, and pattern 1's step 1
        // comes after pattern 0's 16 steps, at tick 17.
        assertEquals(4, sequence.getResolution());
        Track track = sequence.getTracks()[0];
        List<String> notes = new ArrayList<String>();
        for (int i = 0; i < track.size(); i++) {
            MidiEvent event = track.get(i);
            if (event.getMessage() instanceof ShortMessage) {
                ShortMessage note = (ShortMessage) event.getMessage();
                if (note.getCommand() == ShortMessage.NOTE_ON)
                    notes.add(event.getTick() + ":" + note.getChannel() + ":" + note.getData1() + ":" + note.getData2());
            } else if (((MetaMessage) event.getMessage()).getType() == 0x51) {
                byte[] data = ((MetaMessage) event.getMessage()).getData();
                // The tempo meta event holds microseconds per quarter note in three bytes:
                // 60,000,000 / 100 BPM = 600000.
                assertEquals(600000, ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
            }
        }
        // kick, closed hat accented, then the crash in the second pattern
        assertEquals(List.of("0:9:36:64", "6:9:42:127", "17:9:49:64"), notes);
    }
}

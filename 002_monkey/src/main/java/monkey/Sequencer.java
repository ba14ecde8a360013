/*
 * Holds a beat as a list of patterns, plus a play position made of pattern index, step, frame
 * count and a played flag. tick() advances that position one audio frame at a time and plays each
 * step's nonzero cells on the kit once, at the step's first frame. Edits and position changes
 * happen under the object's lock, and listeners are notified afterwards, outside it. fit() copies
 * a pattern to a new size keeping the overlap; paste, kit changes and import use it to match rows
 * to the kit's drum count. exportXML, importXML and toMidi serialise the whole beat.
 */
package monkey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Step sequencer. A beat is a list of patterns; a pattern is byte[rows][steps], one row per drum
 * of the kit, and a cell is 0 (off), 1 (a note) or 2 (an accented note). A step is a sixteenth
 * note; tick() is called once per audio frame and plays each step's notes on the kit.
 */
public class Sequencer
{
    /**
     * Frames per second used to turn the tempo into frames per step.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Width of a new pattern; imported or resized patterns may have other widths.
     */
    private static final int STEPS = 16;

    private Kit kit;
    private List<byte[][]> patterns = new ArrayList<byte[][]>();
    /**
     * Copy-on-write lets notifications iterate without holding the lock while listeners are added.
     */
    private final List<SequencerListener> listeners = new CopyOnWriteArrayList<SequencerListener>();
    private final Random random = new Random();
    /**
     * Holds its own copy, so edits after copy() do not reach it.
     */
    private byte[][] clipboard;

    private int bpm = 120;
    /**
     * 1.0 gives even sixteenths; steps alternate between shuffle and 2 - shuffle times a
     * sixteenth.
     */
    private float shuffle = 1.0f;

    /** The current pattern's index, the step within it and the frames played of that step. */
    private int patternTick;
    /**
     * Step within the current pattern; tick resets it when it is past the pattern's width.
     */
    private int step;
    /**
     * Kept as a double so the fractional part of a step length carries into the next step.
     */
    private double frame;
    /**
     * Ensures a step's notes fire once, on the first tick of that step.
     */
    private boolean stepPlayed;

    /**
     * Starts with one empty pattern, one row per drum of the kit.
     */
    public Sequencer(Monkey monkey, Kit kit)
    {
        this.kit = kit;
        patterns.add(new byte[kit.getDrums().size()][STEPS]);
    }

    /**
     * Frames in the current step: a sixteenth at the tempo, the first of each pair lengthened by
     * the shuffle and the second shortened by as much.
     */
    private double stepLength()
    {
        // At 120 bpm a sixteenth is 44100*60/120/4 = 5512.5 frames. With shuffle 1.2, even steps
        // last 6615 frames and odd steps 4410, so a pair still takes 11025.
        double sixteenth = SAMPLE_RATE * 60.0 / bpm / 4;
        return step % 2 == 0 ? sixteenth * shuffle : sixteenth * (2 - shuffle);
    }

    public void tick()
    {
        boolean nextPattern = false;
        synchronized (this)
        {
            byte[][] pattern = patterns.get(patternTick);
            // Catches a step left beyond the width after a switch to a narrower pattern.
            if (step >= pattern[0].length)
                step = 0;
            if (!stepPlayed)
            {
                for (int row = 0; row < pattern.length; row++)
                {
                    if (pattern[row][step] != 0)
                        kit.noteOn(row, pattern[row][step]);
                }
                stepPlayed = true;
            }
            double length = stepLength();
            // Subtracting the length keeps the remainder, so 5512.5-frame steps alternate between
            // 5513 and 5512 ticks.
            if (++frame >= length)
            {
                frame -= length;
                stepPlayed = false;
                if (++step >= pattern[0].length)
                {
                    step = 0;
                    // After the last pattern, playback wraps to the first.
                    patternTick = (patternTick + 1) % patterns.size();
                    nextPattern = true;
                }
            }
        }
        // Listeners are called only after the lock is released.
        if (nextPattern)
            firePatternChanged();
    }

    /**
     * The position within the current pattern, in steps.
     */
    public synchronized double getTick()
    {
        // The fraction is capped at 1 so the position never runs ahead of the step; frame 2756.25
        // of 5512.5 at step 3 gives 3.5.
        return step + Math.min(frame / stepLength(), 1.0);
    }

    public synchronized byte[][] getPattern()
    {
        return patterns.get(patternTick);
    }

    public List<byte[][]> getPatterns()
    {
        // Returns the list itself; importXML replaces the list object, so a list obtained earlier
        // no longer reflects the beat after an import.
        return patterns;
    }

    public int getPatternTick()
    {
        return patternTick;
    }

    public int getBPM()
    {
        return bpm;
    }

    public void setBPM(int bpm)
    {
        this.bpm = bpm;
    }

    public float getShuffle()
    {
        return shuffle;
    }

    public void setShuffle(float shuffle)
    {
        this.shuffle = shuffle;
    }

    public Kit getKit()
    {
        return kit;
    }

    public void addSequencerListener(SequencerListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Cycles the cell 0, 1, 2, 0.
     */
    public void edit(int row, int col)
    {
        synchronized (this)
        {
            byte[][] pattern = getPattern();
            // A cell at 2 becomes (2+1) % 3 = 0.
            pattern[row][col] = (byte) ((pattern[row][col] + 1) % 3);
        }
        firePatternChanged();
    }

    public void remove(int row, int col)
    {
        // Sets the cell to off whatever its value was.
        getPattern()[row][col] = 0;
        firePatternChanged();
    }

    public void rewind()
    {
        synchronized (this)
        {
            // The next tick plays step 0 of the first pattern from its first frame.
            patternTick = 0;
            step = 0;
            frame = 0;
            stepPlayed = false;
        }
        firePatternChanged();
    }

    public void clear()
    {
        for (byte[] row : getPattern())
            Arrays.fill(row, (byte) 0);
        firePatternChanged();
    }

    public void gotoPattern(int index)
    {
        synchronized (this)
        {
            // An index out of range changes nothing and sends no notification.
            if (index < 0 || index >= patterns.size())
                return;
            // Step and frame are kept, so playback continues at the same step of the new pattern.
            patternTick = index;
        }
        firePatternChanged();
    }

    public void cut()
    {
        copy();
        clear();
    }

    public void copy()
    {
        byte[][] pattern = getPattern();
        // Copies at the same size so the clipboard is independent of the pattern.
        clipboard = fit(pattern, pattern.length, pattern[0].length);
    }

    public void paste()
    {
        if (clipboard == null)
            return;
        synchronized (this)
        {
            // Rows are fitted to the current kit's drum count and columns kept. fit makes a new
            // array, so the clipboard can be pasted again unchanged.
            patterns.set(patternTick, fit(clipboard, kit.getDrums().size(), clipboard[0].length));
        }
        firePatternChanged();
    }

    public void randomize()
    {
        for (byte[] row : getPattern())
        {
            for (int col = 0; col < row.length; col++)
                row[col] = (byte) random.nextInt(3);
        }
        firePatternChanged();
    }

    public void addPattern()
    {
        synchronized (this)
        {
            patterns.add(new byte[kit.getDrums().size()][STEPS]);
            // The new pattern becomes the current one.
            patternTick = patterns.size() - 1;
        }
        firePatternChanged();
    }

    public void removePattern()
    {
        synchronized (this)
        {
            // The last remaining pattern is never removed.
            if (patterns.size() == 1)
                return;
            patterns.remove(patternTick);
            // Removing index 2 of three patterns leaves two, so the current index becomes min(2,
            // 1) = 1.
            patternTick = Math.min(patternTick, patterns.size() - 1);
        }
        firePatternChanged();
    }

    /**
     * Replaces the given pattern with one of the new length, keeping the cells that fit.
     */
    public void changePatternLength(byte[][] pattern, int length)
    {
        synchronized (this)
        {
            // Arrays compare by identity, so only the exact array held in the list is found; a
            // copy is ignored.
            int index = patterns.indexOf(pattern);
            if (index < 0)
                return;
            patterns.set(index, fit(pattern, pattern.length, length));
        }
        firePatternChanged();
    }

    /**
     * Switches the kit and fits every pattern's rows to its drum count.
     */
    public void setKit(Kit kit)
    {
        synchronized (this)
        {
            // Each pattern keeps its width, and its rows are cut or padded with empty rows to the
            // new drum count.
            this.kit = kit;
            for (int i = 0; i < patterns.size(); i++)
                patterns.set(i, fit(patterns.get(i), kit.getDrums().size(), patterns.get(i)[0].length));
        }
        // kitChanged reaches listeners before patternChanged.
        for (SequencerListener listener : listeners)
            listener.kitChanged(kit);
        firePatternChanged();
    }

    /**
     * A copy of the pattern with the given size, holding the cells that fit.
     */
    private static byte[][] fit(byte[][] pattern, int rows, int cols)
    {
        // Always builds a new array, even at the same size. Cells outside the old size start at 0.
        byte[][] fitted = new byte[rows][cols];
        for (int row = 0; row < Math.min(rows, pattern.length); row++)
            System.arraycopy(pattern[row], 0, fitted[row], 0, Math.min(cols, pattern[row].length));
        return fitted;
    }

    private void firePatternChanged()
    {
        // getPattern takes the lock; listeners are then called without it.
        byte[][] pattern = getPattern();
        for (SequencerListener listener : listeners)
            listener.patternChanged(pattern);
    }

    /**
     * The beat as XML: tempo, shuffle and each pattern's rows, one digit a cell.
     */
    public synchronized String exportXML()
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<beat bpm=\"").append(bpm).append("\" shuffle=\"").append(shuffle).append("\">\n");
        for (byte[][] pattern : patterns)
        {
            xml.append("  <pattern>\n");
            for (byte[] row : pattern)
            {
                xml.append("    <row>");
                // Each byte is appended as a decimal digit, 0, 1 or 2.
                for (byte cell : row)
                    xml.append(cell);
                xml.append("</row>\n");
            }
            xml.append("  </pattern>\n");
        }
        return xml.append("</beat>\n").toString();
    }

    /**
     * Replaces the beat with the one in the XML, rows fitted to the kit. Text that is not such XML
     * leaves the beat as it was.
     */
    public void importXML(String text)
    {
        try
        {
            Element beat = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
            // Everything is parsed into locals first, so any failure leaves the current beat
            // untouched. A missing attribute reads as an empty string and fails parsing.
            int newBpm = Integer.parseInt(beat.getAttribute("bpm"));
            float newShuffle = Float.parseFloat(beat.getAttribute("shuffle"));
            List<byte[][]> newPatterns = new ArrayList<byte[][]>();
            NodeList patternNodes = beat.getElementsByTagName("pattern");
            for (int i = 0; i < patternNodes.getLength(); i++)
            {
                NodeList rows = ((Element) patternNodes.item(i)).getElementsByTagName("row");
                byte[][] pattern = new byte[rows.getLength()][];
                for (int row = 0; row < pattern.length; row++)
                {
                    String cells = rows.item(row).getTextContent().trim();
                    pattern[row] = new byte[cells.length()];
                    for (int col = 0; col < cells.length(); col++)
                    {
                        // Characters 0, 1 and 2 map to those values; any other character gives -1
                        // and rejects the text.
                        pattern[row][col] = (byte) "012".indexOf(cells.charAt(col));
                        if (pattern[row][col] < 0)
                            throw new IllegalArgumentException("Not a cell: " + cells.charAt(col));
                    }
                }
                // The first row sets the width used by fit; shorter rows are padded with zeros and
                // longer ones cut.
                if (pattern.length == 0 || pattern[0].length == 0)
                    throw new IllegalArgumentException("Empty pattern");
                newPatterns.add(fit(pattern, kit.getDrums().size(), pattern[0].length));
            }
            if (newPatterns.isEmpty())
                throw new IllegalArgumentException("No patterns");
            // The whole beat and the position are swapped under the lock, so tick never sees a
            // half-imported beat.
            synchronized (this)
            {
                bpm = newBpm;
                shuffle = newShuffle;
                patterns = newPatterns;
                patternTick = 0;
                step = 0;
                frame = 0;
                stepPlayed = false;
            }
        }
        catch (Exception e)
        {
            System.out.println("Couldn't import the beat: " + e);
            return;
        }
        // An import reports styleChanged rather than patternChanged.
        for (SequencerListener listener : listeners)
            listener.styleChanged();
    }

    /**
     * The whole beat as a standard MIDI file: four steps a beat, drums on channel 10, each row
     * played as the General MIDI note the kit maps to that row's drum.
     */
    public synchronized byte[] toMidi() throws IOException
    {
        try
        {
            // Four ticks per quarter note makes one tick per sixteenth step.
            Sequence sequence = new Sequence(Sequence.PPQ, 4);
            Track track = sequence.createTrack();
            // At 120 bpm this is 500000 microseconds per quarter, written as three big-endian
            // bytes.
            int microseconds = 60000000 / bpm;
            byte[] tempo = { (byte) (microseconds >> 16), (byte) (microseconds >> 8), (byte) microseconds };
            track.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));
            int[] notes = new int[kit.getDrums().size()];
            for (int row = 0; row < notes.length; row++)
            {
                // The loop keeps the highest note mapped to the row's drum; a row with no mapped
                // note stays -1 and is skipped.
                notes[row] = -1;
                for (int note = 0; note < kit.map.length; note++)
                {
                    if (kit.map[note] == kit.getDrums().get(row))
                        notes[row] = note;
                }
            }
            long start = 0;
            for (byte[][] pattern : patterns)
            {
                for (int row = 0; row < pattern.length; row++)
                {
                    for (int col = 0; col < pattern[row].length; col++)
                    {
                        if (pattern[row][col] == 0 || notes[row] < 0)
                            continue;
                        // Accented cells (2) play at velocity 127 and plain cells at 64.
                        int velocity = pattern[row][col] == 2 ? 127 : 64;
                        // Channel index 9 is MIDI channel 10. Each note ends one tick, that is one
                        // step, later.
                        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 9, notes[row], velocity), start + col));
                        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 9, notes[row], 0), start + col + 1));
                    }
                }
                // Patterns are laid end to end at their own widths; after two 16-step patterns the
                // next one starts at tick 32.
                start += pattern[0].length;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Written as a type 0 file, with the single track.
            MidiSystem.write(sequence, 0, out);
            return out.toByteArray();
        }
        catch (InvalidMidiDataException e)
        {
            // MIDI data errors are reported as IOException, the method's declared failure.
            throw new IOException(e);
        }
    }
}

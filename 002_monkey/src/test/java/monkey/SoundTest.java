/*
 * Checks the sound side of the app: the default kit is read once, and a Kit plays by velocity and
 * mutes within its groups, measured as peaks of the samples that tick returns. A Drum built from
 * in-memory WAV layers keeps each voice's channel count when it is retriggered. A Channel plays
 * the frames that OggLoader decodes. The last test checks what monkey.Test.main prints.
 */
package monkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class SoundTest {
    @Test
    public void defaultKitIsReadFromTheJarOnce() {
        HydrogenLoader loader = new HydrogenLoader();
        Kit kit = loader.getDefaultKit();
        // A second call must return the same instance, so the kit is loaded only once.
        assertSame(kit, loader.getDefaultKit());
        assertEquals("NS Kit 7 Free", kit.getName());
        assertEquals("NS_Kit_7_Free.h2drumkit", kit.getFilename());
        assertEquals(8, kit.getDrums().size());
        assertEquals("Kick", kit.getDrums().get(0).getName());
        // Drums 2 and 3 share a positive mute group, which
        // kitPlaysANoteAtItsVelocityAndMutesItsGroup relies on; map[36] points at drum 0.
        assertEquals(kit.getDrums().get(2).getMuteGroup(), kit.getDrums().get(3).getMuteGroup());
        assertTrue(kit.getDrums().get(3).getMuteGroup() > 0);
        assertSame(kit.getDrums().get(0), kit.map[36]);
    }

    @Test
    public void kitPlaysANoteAtItsVelocityAndMutesItsGroup() {
        Kit kit = new HydrogenLoader().getDefaultKit();
        kit.noteOn(3, 1);
        // Velocity 1 gives half the peak of velocity 2, 0.4 against 0.8; 7000 frames cover the
        // hit's loudest part.
        float half = peak(kit, 7000);
        kit.noteOn(3, 2);
        float full = peak(kit, 7000);
        assertEquals(0.8f, full, 0.02f);
        assertEquals(full / 2, half, 0.02f);
        kit.noteOn(3, 2);
        // Starts the open hat at full velocity and lets it run 100 frames before the closed hat
        // comes in.
        peak(kit, 100);
        kit.noteOn(2, 1);
        // the open hat was cut by the closed one: what sounds is the closed hat alone
        assertEquals(0.4f, peak(kit, 2000), 0.02f);
        peak(kit, 7000);
        // After 7000 more frames the closed hat has ended and the kit is silent.
        assertEquals(0f, peak(kit, 100), 0f);
    }

    /** A WAV file of the given 16-bit values, read as a Sample. */
    static Sample wav(int channels, short... values) throws Exception {
        // 16-bit signed little-endian PCM at 44100 Hz; the frame count is the number of values
        // divided by the channels.
        ByteBuffer pcm = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short value : values)
            pcm.putShort(value);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), new AudioFormat(44100, 16, channels, true, false),
                values.length / channels), AudioFileFormat.Type.WAVE, file);
        return new Sample(file.toByteArray());
    }

    @Test
    public void aRetriggeredVoiceKeepsItsOwnChannelCount() throws Exception {
        short[] ramp = new short[100];
        short[] pair = new short[200];
        for (int i = 0; i < 100; i++) {
            ramp[i] = (short) (i * 100);
            pair[2 * i] = 1000;
            pair[2 * i + 1] = -1000;
        }
        Drum drum = new Drum();
        // The mono layer covers velocities 0 to 0.5 and the stereo one 0.5 to 1, so noteOn(1) and
        // noteOn(2) start different layers.
        drum.addLayer(wav(1, ramp), 0, 0.5f);
        drum.addLayer(wav(2, pair), 0.5f, 1);
        drum.noteOn(1);
        for (int i = 0; i < 10; i++)
            drum.tick();
        drum.noteOn(2);
        for (int i = 0; i < 4; i++)
            drum.tick();
        // the mono hit goes on from its 15th frame, in both channels, under the stereo one
        assertArrayEquals(new float[] { 2400 / 32768f, 400 / 32768f }, drum.tick(), 1e-6f);
        drum.noteOn(1);
        // Retriggering the mono voice restarts it at frame 0, whose value is 0, so only the stereo
        // layer's 1000 and -1000 are heard.
        assertArrayEquals(new float[] { 1000 / 32768f, -1000 / 32768f }, drum.tick(), 1e-6f);
    }

    /**
     * Largest absolute value of the left channel over the given number of ticks.
     */
    static float peak(Kit kit, int frames) {
        float peak = 0;
        for (int i = 0; i < frames; i++)
            peak = Math.max(peak, Math.abs(kit.tick()[0]));
        return peak;
    }

    @Test
    public void channelPlaysEitherOfItsOggSamples() {
        float[] first = OggLoader.load("samples/test1.ogg", Channel.class);
        float[] second = OggLoader.load("samples/test2.ogg", Channel.class);
        assertTrue(first.length > 4000);
        Channel channel = new Channel("test");
        // Velocity 1 starts the second sample and velocity 0 the first; each getSample call
        // returns one stereo frame.
        channel.noteOn((byte) 1);
        assertArrayEquals(new float[] { second[0], second[1] }, channel.getSample(), 0);
        channel.noteOn((byte) 0);
        float[] frames = new float[first.length];
        for (int i = 0; i < frames.length; i += 2)
            System.arraycopy(channel.getSample(), 0, frames, i, 2);
        assertArrayEquals(java.util.Arrays.copyOf(first, first.length - 2), java.util.Arrays.copyOf(frames, first.length - 2), 0);
        // Once the sample has run out, the channel gives silence.
        assertArrayEquals(new float[] { 0, 0 }, channel.getSample(), 0);
        // a sample whose file ends within a few Ogg pages is decoded as well
        float[] tone = OggLoader.load("samples/short1.ogg", Channel.class);
        assertTrue(tone.length >= 2 * 13230); // 0.3 s of stereo
        channel = new Channel("short");
        channel.noteOn((byte) 0);
        float peak = 0;
        for (int i = 0; i < tone.length; i += 2)
            peak = Math.max(peak, channel.getSample()[0]);
        assertEquals(0.5f, peak, 0.05f);
    }

    @Test
    public void testPrintsFoo() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected only around main, and the finally block puts it back even if main
        // throws.
        System.setOut(new PrintStream(printed));
        try {
            monkey.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("foo", printed.toString().trim());
    }
}

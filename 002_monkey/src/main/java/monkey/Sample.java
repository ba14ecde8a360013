package monkey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * One sound file's audio as 16-bit signed little-endian PCM.
 */
public class Sample
{
    private byte[] data;
    private AudioFormat format;

    public Sample(byte[] file) throws IOException, UnsupportedAudioFileException
    {
        // vorbisspi stops at the end of its input before decoding the Ogg pages it has already
        // read, which for a short file is all of them; zeros after the file keep it reading
        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(Arrays.copyOf(file, file.length + 8192)));
        AudioFormat base = in.getFormat();
        format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, base.getSampleRate(), 16,
                base.getChannels(), base.getChannels() * 2, base.getSampleRate(), false);
        data = AudioSystem.getAudioInputStream(format, in).readAllBytes();
    }

    public byte[] getData()
    {
        return data;
    }

    public AudioFormat getAudioFormat()
    {
        return format;
    }
}

package monkey;

import java.io.ByteArrayInputStream;
import java.io.IOException;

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
        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(file));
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

package monkey;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Decodes an Ogg Vorbis resource, found relative to the given class, into interleaved float
 * samples in -1..1.
 */
public class OggLoader
{
    public static float[] load(String path, Class c)
    {
        try
        {
            AudioInputStream ogg = AudioSystem.getAudioInputStream(new BufferedInputStream(c.getResourceAsStream(path)));
            AudioFormat base = ogg.getFormat();
            AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, base.getSampleRate(), 16,
                    base.getChannels(), base.getChannels() * 2, base.getSampleRate(), false);
            byte[] data = AudioSystem.getAudioInputStream(pcm, ogg).readAllBytes();
            float[] samples = new float[data.length / 2];
            for (int i = 0; i < samples.length; i++)
                samples[i] = ((data[2 * i + 1] << 8) | (data[2 * i] & 0xFF)) / 32768.0f;
            return samples;
        }
        catch (Exception e)
        {
            System.out.println("Couldn't load " + path + ": " + e);
            return new float[0];
        }
    }
}

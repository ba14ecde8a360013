package monkey;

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
            byte[] data = new Sample(ByteArrayLoader.load(path, c)).getData();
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

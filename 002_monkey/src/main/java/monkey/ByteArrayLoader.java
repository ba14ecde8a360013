package monkey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource, found relative to the given class, into a byte array.
 */
public class ByteArrayLoader
{
    public static byte[] load(String path, Class c)
    {
        try (InputStream in = c.getResourceAsStream(path))
        {
            return in.readAllBytes();
        }
        catch (IOException | NullPointerException e)
        {
            System.out.println("Couldn't load " + path + ": " + e);
            return new byte[0];
        }
    }
}

/*
 * Declares a single callback, bufferFilled, which takes no arguments and returns nothing.
 */
package monkey;

public interface BufferListener
{
  public void bufferFilled();

}

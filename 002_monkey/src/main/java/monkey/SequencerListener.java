package monkey;

/**
 * Receives the sequencer's changes: the pattern shown, the whole beat (style) and the kit.
 */
public interface SequencerListener
{
    public void patternChanged(byte[][] pattern);

    public void styleChanged();

    public void kitChanged(Kit kit);

    public default void popLoadingDialog()
    {
    }

    public default void closeLoadingDialog()
    {
    }
}

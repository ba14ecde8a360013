package monkey;

/**
 * Represents an application that can be exited.
 */
public interface Exitable
{
    /**
     * Called when the application performs operations
     * before it exits.
     */
    public void exit();
}

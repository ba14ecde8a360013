package monkey;

/**
 * A Graphical User Interface for an application.
 * Allows the application to perform actions upon
 * the exporting of MIDI files and the exiting of
 * an application.
 */
public interface Application
{
    /**
     * Saves a MIDI file in the specified location.
     * @param   filename    The filename to save the
     *      MIDI file as.
     */
    public void saveMidi(String filename);
    
    /**
     * Performs operations before the application quits
     * and then quits the application.
     */
    public void exit();
}

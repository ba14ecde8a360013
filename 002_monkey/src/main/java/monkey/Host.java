/*
 * Declares style export and import by filename, plus exit.
 */
package monkey;

public interface Host
{
    public void exportStyle( String filename );

    public void importStyle( String filename );

    public void exit();
}

/*
 * Empty Swing component whose constructor takes a kit and does nothing with it.
 */
package monkey;

import javax.swing.JComponent;

public class MidiDownloadPane extends JComponent
{
 public MidiDownloadPane(Kit kit)
 {
 }
}

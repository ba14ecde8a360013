/*
 * Runs the same drum machine inside a browser applet. init builds the Monkey, the menu and the
 * panel at 512 by 352. Browser actions go through JavaScript URLs handed to the applet context:
 * exit closes the window, and saveMidi passes the encoded MIDI to the page's downloadMidi
 * function. destroy ends the audio line.
 */
package monkey;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class MonkeyApplet extends JApplet implements Application
{
 private static Monkey monkey;
 public static MonkeyPanel monkeyPanel; // change to private?
 private static Container c;
 public static int width = 512, height = 352;
 private static JFrame frame;

 public void init()
 {
  monkey = new Monkey();

  try
  {
   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
   // java LAF
   // or system LAF
   // or motif LAF
   // or GTK LAF
  }
  catch (Exception exc)
  {
  }

  monkeyPanel = new MonkeyPanel(monkey);
  monkeyPanel.setPreferredSize(new Dimension(width, height));

  MonkeyMenu menu = new MonkeyMenu(monkey, monkeyPanel,this);

  c = getContentPane();
  c.setPreferredSize(new Dimension(width, height));
  c.setLayout(new BorderLayout());
  c.add(menu, BorderLayout.NORTH);
  c.add(monkeyPanel, BorderLayout.CENTER);

  monkey.getSequencer().addSequencerListener(monkeyPanel);

  menu.getExit().addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
     try
     {
     	// A malformed URL is ignored and leaves the window open.
     	getAppletContext().showDocument(new URL("javascript:window.close()"));
     }
     catch (MalformedURLException me)
     {
     }
   }
  });

 }

 public void exit()
 {
  try
  {
  	getAppletContext().showDocument(new URL("javascript:window.close()"));
  }
  catch (MalformedURLException me)
  {
  }
 }

 public void destroy()
 {
  // Shuts down the audio loop and line when the browser unloads the applet.
  monkey.end();
 }

 public void saveMidi(String encoded)
 {
  try
  {
   // The encoded text is spliced into the call as a single-quoted JavaScript string argument.
   getAppletContext().showDocument(new URL("javascript:downloadMidi('" + encoded + "')"));
  }
  catch (MalformedURLException me)
  {
   me.printStackTrace();
  }
 }
}

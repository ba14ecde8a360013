/*
 * Starts the drum machine as a desktop program. main creates the Monkey, whose audio starts at
 * once, and then builds a resizable frame with the menu above the panel. The panel becomes a
 * sequencer listener only after the frame is shown, and the menu's exit item asks for confirmation
 * before ending the process.
 */
package monkey;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MonkeyApp implements Application
{
 private static Monkey monkey;
 public static MonkeyPanel monkeyPanel; // change to private?
 private static Container c;
 private static JFrame frame;

 public static final int WIDTH = 600, HEIGHT = 390;

 public static void main(String[] args)
 {
  monkey = new Monkey();

  try
  {
   // A failure to set the system look and feel is ignored, and Swing's default stays.
   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); // java
   // LAF
   // or
   // system
   // LAF
   // or
   // motif
   // LAF
   // or
   // GTK
   // LAF
  }
  catch (Exception exc)
  {
  }

  frame = new JFrame("Monkey Machine");
  frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  frame.setResizable(true);

  // TODO Try to get rid of the monkeyPanel being static
  monkeyPanel = new MonkeyPanel(monkey);
  monkeyPanel.setPreferredSize(new Dimension(MonkeyApp.WIDTH, MonkeyApp.HEIGHT));

  // A fresh MonkeyApp serves as the Application through which the menu reaches exit and saveMidi.
  MonkeyMenu menu = new MonkeyMenu(monkey, monkeyPanel, new MonkeyApp());

  c = frame.getContentPane();
  c.setLayout(new BorderLayout());
  c.add(menu, BorderLayout.NORTH);
  c.add(monkeyPanel, BorderLayout.CENTER);

  frame.pack();
  frame.setVisible(true);

  monkey.getSequencer().addSequencerListener(monkeyPanel);

  menu.getExit().addActionListener(new ActionListener()
  {
   @Override
   public void actionPerformed(ActionEvent e)
   {
    int choice = JOptionPane.showConfirmDialog(frame, "Going already?", "Confirm exit", JOptionPane.YES_NO_OPTION);
    if (choice == JOptionPane.YES_OPTION)
     System.exit(0);
   }
  });
 }

 @Override
 public void exit()
 {
 }

 @Override
 public void saveMidi(String encoded)
 {
  // The desktop build prints the encoded MIDI to standard output.
  System.out.println(encoded);
 }
}

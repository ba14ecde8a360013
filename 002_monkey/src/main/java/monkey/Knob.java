/*
 * Draws a rotary control whose value runs from 0 to 1 over a 270 degree arc, and lets the mouse
 * turn it. Pressing records the pointer's angle around the centre. Each drag step then adds the
 * angle turned since the last event to the value. setValue clamps the value, moves the indicator,
 * repaints and notifies change listeners. The static drag field marks the one knob being dragged
 * across all instances, so other knobs skip hover highlighting meanwhile.
 */
package monkey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class Knob extends JComponent
{
 /**
  * The arc starts at 225 degrees and sweeps 270 degrees clockwise, so value 0 sits at lower left
  * and value 1 at -45 degrees, lower right.
  */
 private final static float START = 225, LENGTH = 270, PI = 3.1415f;
 private final static float START_ANGLE = START / 180 * PI, LENGTH_ANGLE = LENGTH / 180 * PI;
 private final static float DRAG_RES = .01f, MULTIP = 180/PI;

 private String actionCommand;

 private float size, middle;

 private static final Dimension PREF_SIZE = new Dimension(27, 27);
 private ChangeEvent changeEvent = null;
 private EventListenerList listenerList = new EventListenerList();

 private float angle = START_ANGLE, val;
 private int dragpos = -1;
 private float startVal, lastAng;
 private boolean hover = false;
 /**
  * Shared by every Knob: it is set on press and cleared on release, and it keeps hover and the
  * highlight ring on the knob under drag only.
  */
 private static Knob drag = null;
 private final Knob myself = this;

 public Knob()
 {
  Toolkit.getDefaultToolkit();

  setPreferredSize(PREF_SIZE);
  setMaximumSize(PREF_SIZE);
  setMinimumSize(PREF_SIZE);

  addMouseListener(new MouseAdapter()
  {
   @Override
   public void mousePressed(MouseEvent e)
   {
    dragpos = e.getX() + e.getY();
    startVal = val;
    drag = myself;

    float xpos = middle - e.getX(), ypos = middle - e.getY();
    // Pointer angle around the centre at press time; each drag step measures its turn against
    // this.
    lastAng = (float) Math.atan2(xpos, ypos);
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
    drag = null;
    repaint();
   }

   @Override
   public void mouseClicked(MouseEvent e)
   {
   }

   @Override
   public void mouseEntered(MouseEvent e)
   {
    if (drag == null)
    {
     hover = true;
     repaint();
    }
   }

   @Override
   public void mouseExited(MouseEvent e)
   {
    hover = false;
    if (drag == null)
     repaint();
   }
  });

  addMouseMotionListener(new MouseMotionAdapter()
  {
   @SuppressWarnings("synthetic-access")
   @Override
   public void mouseDragged(MouseEvent me)
   {
    float xpos = middle - me.getX(), ypos = middle - me.getY();
    float angle = (float) Math.atan2(xpos, ypos);
    float diff = lastAng - angle;
    // Passing below the centre makes atan2 jump by a whole turn; the step taken is the short way.
    if (diff > Math.PI)
     diff -= 2 * Math.PI;
    else if (diff < -Math.PI)
     diff += 2 * Math.PI;
    // The value moves by the swept angle over 270 degrees, so a quarter turn of about 1.571
    // radians adds 1/3, and setValue clamps any overshoot at the ends.
    setValue(getValue() + diff / LENGTH_ANGLE);

    lastAng = angle;
   }
  });
 }

 public float getValue()
 {
  return val;
 }

 /**
  * Uses the same clamp and mapping as setValue but fires no change event, so code can move the
  * knob without echoing to listeners.
  */
 public void setAngle(float val)
 {
  if (val < 0)
   val = 0;
  if (val > 1)
   val = 1;
  this.val = val;

  // Example: val 0.5 gives 225 - 135 = 90 degrees, straight up.
  angle = START_ANGLE - LENGTH_ANGLE * val;

  repaint();
 }

 public void setValue(float val)
 {
  if (val < 0)
   val = 0;
  if (val > 1)
   val = 1;
  this.val = val;
  angle = START_ANGLE - LENGTH_ANGLE * val;
  repaint();
  fireChangeEvent();
 }

 public void setActionCommand(String command)
 {
  actionCommand = command;
 }

 public String getActionCommand(String command)
 {
  return actionCommand;
 }

 public void addChangeListener(ChangeListener cl)
 {
  listenerList.add(ChangeListener.class, cl);
 }

 public void removeChangeListener(ChangeListener cl)
 {
  listenerList.remove(ChangeListener.class, cl);
 }

 protected void fireChangeEvent()
 {
  Object[] listeners = listenerList.getListenerList();
  // The listener list holds class and listener pairs, and walking it from the end calls
  // later-added listeners first. One ChangeEvent is created lazily and reused.
  for (int i = listeners.length - 2; i >= 0; i -= 2)
  {
   if (listeners[i] == ChangeListener.class)
   {
    if (changeEvent == null)
     changeEvent = new ChangeEvent(this);
    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
   }
  }
 }

 @Override
 public void paintComponent(Graphics g)
 {
  super.paintComponent(g);
  int width = getWidth(), height = getHeight();
  // The mouse handlers read size and middle, so they follow the last painted size; before the
  // first paint both are 0.
  size = Math.min(width, height);
  middle = size * .5f;

  Graphics2D g2d = (Graphics2D) g;
  g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
  g2d.setPaint(Color.WHITE);

  g2d.drawImage(ImageLibrary.knob, 0, 0, null);

  // Hovering and dragging gfx
  if (hover || (drag == this))
  {
   Color startColor = new Color(252, 210, 121), endColor = new Color(229, 151, 0);
   // Cyclic gradient that repeats every 30 pixels down the ring.
   GradientPaint gradient = new GradientPaint(0, 0, startColor, 0, 30, endColor, true);
   g2d.setStroke(new BasicStroke(2.0f));
   g2d.setPaint(gradient);
   Ellipse2D ellipse = new Ellipse2D.Double(2, 1, size - 4, size - 4);
   g2d.draw(ellipse);
   g2d.setStroke(new BasicStroke(1.0f));
  }

  // Knob position
  g2d.setPaint(Color.WHITE);

  // The indicator centre lies a quarter of size from the middle at the current angle; y is
  // subtracted because screen y grows downward.
  float x1 = middle + (float) (size * .25f * Math.cos(angle));
  float y1 = middle - (float) (size * .25f * Math.sin(angle));

  float pw = ImageLibrary.knob_indicator.getWidth(null);
  g2d.drawImage(ImageLibrary.knob_indicator, (int) (x1 - pw * .5), (int) (y1 - pw * .5), this);
 }
}

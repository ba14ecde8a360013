/*
 * Draws a Swing button from supplied images. It shows one of three backgrounds, chosen by the
 * pressed and hover flags that its own mouse listener sets, and centres a label image on top.
 * Registered ActionListeners get the set command as soon as the mouse goes down. The preferred
 * size is the size of the background image.
 */
package monkey;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ImageButton
extends JComponent
{
    private Image buttonImage;
    private Image hoverImage;
    private Image pressedImage;
    private Image labelImage;
    private boolean hover;
    private boolean pressed;
    private List<ActionListener> actionListeners;
    private String command;

    public ImageButton( Image labelImage,
            Image buttonImage,
            Image pressedImage,
            Image hoverImage )
    {
	this.labelImage = labelImage;
	this.buttonImage = buttonImage;
	this.hoverImage = hoverImage;
	this.pressedImage = pressedImage;
	actionListeners = new ArrayList<ActionListener>();
	hover = false;
	pressed = false;

	this.setPreferredSize( new Dimension( buttonImage.getWidth( this ),
		    buttonImage.getHeight( this ) ) );

	addMouseListener( new MouseListener()
		{
		    public void mouseClicked( MouseEvent e )
		    {
			// Don't need to listen to these events
		    }
		    public void mousePressed( MouseEvent e )
		    {
			pressed = true;
			repaint();
			// Notify the listeners
			for( ActionListener al : actionListeners )
			{
			    // Listeners fire on press, not on release. The event's source is the anonymous
			    // mouse listener rather than the button, because this refers to the inner class.
			    al.actionPerformed( new ActionEvent( this,
				    ActionEvent.ACTION_PERFORMED,
				    command ) );
			}
		    }
		    public void mouseReleased( MouseEvent e )
		    {
			pressed = false;
			repaint();
		    }
		    public void mouseEntered( MouseEvent e )
		    {
			hover = true;
			repaint();
		    }
		    public void mouseExited( MouseEvent e )
		    {
			hover = false;
			// Leaving the button also clears pressed, so dragging off it does not leave it drawn
			// pressed.
			pressed = false;
			repaint();
		    }

		} );
    }

    public void setIcon( Image icon )
    {
	labelImage = icon;
	this.repaint();
    }

    public void addActionListener( ActionListener al )
    {
	actionListeners.add( al );
    }

    public void removeActionListener( ActionListener al )
    {
	actionListeners.remove( al );
    }

    public void setActionCommand( String command )
    {
	this.command = command;
    }

    public void paintComponent( Graphics g )
    {
	if( pressed )
	{
	    g.drawImage( pressedImage, 0, 0, this );
	}
	else if( hover )
	{
	    g.drawImage( hoverImage, 0, 0, this );
	}
	else
	{
	    g.drawImage( buttonImage, 0, 0, this );
	}
	// Centres the label. For example, a 40-pixel-wide button with a 16-pixel label gives 20 - 8 =
	// 12, and the label is then drawn one pixel right and down.
	int offsetX = ( this.getWidth() / 2 ) - ( labelImage.getWidth( this )
		/ 2 );
	int offsetY = ( this.getHeight() / 2 ) - ( labelImage.getHeight( this )
		/ 2 );

	Graphics2D g2d = ( Graphics2D ) g;
	// The composite is set after the background is drawn, so when the button is disabled only the
	// label appears at half opacity.
	if( !this.isEnabled() )
	{
	    g2d.setComposite( AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER,
			0.5f ) );
	}

	g.drawImage( labelImage, offsetX + 1, offsetY + 1, this );
    }
}

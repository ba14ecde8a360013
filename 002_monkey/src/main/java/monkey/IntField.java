/*
 * Provides an integer entry field made of a digits-only text field and a stacked pair of increment
 * and decrement buttons. setValue, setMin and setMax keep the buttons enabled or disabled
 * according to the bounds, which default to 0 to 999. Holding a button repeats the step on a timer
 * whose interval shrinks. Every accepted step posts an action event to the listeners added through
 * addActionListener.
 */
package monkey;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Integer input field with increment and decrement buttons.
 * Only allows numbers to be entered.
 */
public class IntField
extends JComponent
implements FocusListener
{
    private JTextField number;
    private AddSubField addsubfield;
    private int max;
    private int min;

    public IntField( String value, int cols )
    {
        max = 999;
        min = 0;

        // Draws the field background image before the normal painting; setOpaque(false) lets the
        // image show through the text area.
        number = new JTextField( "", cols )
        {
            // Background image
            public void paintComponent( Graphics g )
            {
                g.drawImage( ImageLibrary.field_background, 0, 0, this );
                super.paintComponent( g );
            }
        };
        number.setForeground( Color.WHITE );
        number.setOpaque( false );
        number.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
        // The filtering document must be installed before setText, so the initial value passes
        // through it. A value containing any non-digit leaves the field empty.
        number.setDocument( new NumberDocument() );
        number.setText( value );
        number.addFocusListener( this );
        addsubfield = new AddSubField();
        this.setLayout( new FlowLayout() );
        this.add( number );
        this.add( addsubfield );
    }

    /**
     * Reports the inner text field's focus rather than this container's.
     */
    public boolean hasFocus()
    {
        return number.hasFocus();
    }

    /**
     * The buttons are repainted on focus changes; pressing them does nothing while the text field
     * has focus.
     */
    public void focusGained( FocusEvent e )
    {
        addsubfield.repaint();
    }

    public void focusLost( FocusEvent e )
    {
        addsubfield.repaint();
    }

    public void addActionListener( ActionListener l )
    {
        number.addActionListener( l );
    }

    public void setActionCommand( String command )
    {
        number.setActionCommand( command );
    }

    public int getValue()
    {
        // Throws NumberFormatException if the text is empty or too large for an int. Negative
        // values cannot arise, because the document accepts digits only.
        return Integer.parseInt( number.getText() );
    }

    /**
     * An out-of-range value leaves the text unchanged but still updates the buttons. For example,
     * with bounds 0 to 999, setValue(1000) keeps the old text, disables increment and enables
     * decrement.
     */
    public void setValue( int value )
    {
        if( value >= min && value <= max )
        {
            number.setText( Integer.toString( value ) );
        }
        if( value <= min )
        {
            addsubfield.sub.setEnabled( false );
        }
        else
        {
            addsubfield.sub.setEnabled( true );
        }
        if( value >= max )
        {
            addsubfield.add.setEnabled( false );
        }
        else
        {
            addsubfield.add.setEnabled( true );
        }
        this.repaint();
    }

    public void setMax( int value )
    {
        // The increment button is disabled only when the current value equals the new maximum
        // exactly.
        max = value;
        if( getValue() == value )
        {
            addsubfield.add.setEnabled( false );
        }
        else
        {
            addsubfield.add.setEnabled( true );
        }
    }

    public void setMin( int value )
    {
        // The decrement button is disabled only when the current value equals the new minimum
        // exactly.
        min = value;
        if( getValue() == value )
        {
            addsubfield.sub.setEnabled( false );
        }
        else
        {
            addsubfield.sub.setEnabled( true );
        }
    }

    private class NumberDocument
    extends PlainDocument
    {
        /**
         * Rejects the whole insertion if any character is not a digit, so pasting "12a" inserts
         * nothing.
         */
        public void insertString( int pos, String str, AttributeSet set )
        {
            for( int i = 0; i < str.length(); i++ )
            {
                if( !Character.isDigit( str.charAt( i ) ) )
                {
                    return;
                }
            }
            try
            {
                super.insertString( pos, str, set );
            }
            catch( BadLocationException e )
            {}
        }
    }

    /**
     * Holds the two step buttons. A press performs one step and schedules a PressTask, which
     * repeats the same operation until the mouse is released.
     */
    private class AddSubField
    extends JComponent
    implements MouseListener
    {
        private boolean pressed;
        protected ImageButton add;
        protected ImageButton sub;
        private final static int ADD = 0;
        private final static int SUB = 1;
        private int operation;
        private Timer timer;
        /**
         * Milliseconds before the next repeat. It starts at 300 and is reset to 300 on each
         * release.
         */
        private int delay = 300;

        public AddSubField()
        {
            operation = ADD;
            this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
            // A daemon thread, so a discarded field's timer keeps no JVM alive.
            timer = new Timer( true );
            add = new ImageButton( ImageLibrary.up_icon,
                    ImageLibrary.up,
                    ImageLibrary.up_pressed,
                    ImageLibrary.up_hover );
            add.setOpaque( false );
            add.addMouseListener( this );
            sub = new ImageButton( ImageLibrary.down_icon,
                    ImageLibrary.down,
                    ImageLibrary.down_pressed,
                    ImageLibrary.down_hover );
            sub.setOpaque( false );
            sub.addMouseListener( this );        
            this.add( add );
            this.add( Box.createRigidArea( new Dimension( 0, 1 ) ) );
            this.add( sub );
        }

        /**
         * Records the operation so PressTask repeats it. postActionEvent then notifies the field's
         * listeners, just as pressing Enter would.
         */
        public void add()
        {
            operation = ADD;
            int newnumber = Integer.parseInt( number.getText() ) + 1;
            if( newnumber <= max )
            {
                setValue( newnumber );
                number.postActionEvent();
            }
        }

        public void sub()
        {
            operation = SUB;
            int newnumber = Integer.parseInt( number.getText() ) - 1;
            if( newnumber >= min )
            {
                setValue( newnumber );
                number.postActionEvent();
            }
        }

        public void mousePressed( MouseEvent e )
        {
            // Clicks are ignored while the text field has focus.
            if( !number.hasFocus() )
            {
                pressed = true;
                if( e.getSource() == add )
                {
                    add();
                }
                else
                {
                    sub();
                }
                timer.schedule( new PressTask(), delay );
            }
        }

        public void mouseEntered( MouseEvent e )
        {}

        public void mouseExited( MouseEvent e )
        {}

        public void mouseReleased( MouseEvent e )
        {
            pressed = false;
            // Clearing pressed stops the chain, because the next PressTask finds it false and
            // schedules nothing.
            delay = 300;
        }

        public void mouseClicked( MouseEvent e )
        {}

        // Repeats the last operation while the button is held, speeding up each time
        class PressTask
        extends TimerTask
        {
            /**
             * Called on the java.util.Timer background thread, it hands itself to the Swing event
             * thread, where the field, its listeners, pressed and delay are used.
             */
            public void run()
            {
                if( !SwingUtilities.isEventDispatchThread() )
                {
                    SwingUtilities.invokeLater( this );
                    return;
                }
                if( pressed )
                {
                    if( operation == ADD )
                    {
                        add();
                    }
                    if( operation == SUB )
                    {
                        sub();
                    }
                    timer.schedule( new PressTask(), delay );
                    // Repeat intervals run 300, 300, 225, 168, 126, 94, 70, 52, 39, then stay at
                    // the floor of 30 ms.
                    delay = ( int ) ( delay * 0.75 );
                    if( delay < 30 )
                    {
                        delay = 30;
                    }
                }
            }
        }
    }
}

/*
 * Loads every interface image once, on first use of the class. The static block reads each file's
 * bytes through ByteArrayLoader, turns them into an Image with the default Toolkit, and registers
 * each image with one MediaTracker. It then blocks until all of them are loaded, so components
 * such as ImageButton and IntField can ask for sizes and draw at once. The images are exposed as
 * shared public static final fields.
 */
package monkey;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * Loads the images from resources into instances of the class <code>Image</code>.
 */
public class ImageLibrary
{
    /**
     * The symbol to represent playing.
     */
    public static final Image play;
    
    /**
     * The symbol to represent stopping.
     */
    public static final Image stop;
    
    /**
     * The symbol to represent tapping.
     */
    public static final Image tap;
    
    /**
     * The symbol to represent opening.
     */
    public static final Image open;
    
    /**
     * The symbol to represent saving.
     */
    public static final Image save;
    
    /**
     * The symbol to represent quiting the application.
     */
    public static final Image exit;
    
    /**
     * The symbol to represent cutting.
     */
    public static final Image cut;
    
    /**
     * The symbol to represent copying.
     */
    public static final Image copy;
    
    /**
     * The symbol to represent pasting.
     */
    public static final Image paste;
    
    /**
     * The symbol to represent adding.
     */
    public static final Image add;
    
    /**
     * The symbol to represent deleting.
     */
    public static final Image delete;
    
    /**
     * The symbol to represent clearing. 
     */
    public static final Image clear;
    
    /**
     * The text images used for labels. 
     */
    public static final Image labels;
    
    /**
     * The knob image.
     */
    public static final Image knob;
    
    /**
     * The indicator on the knob to show its position.
     */
    public static final Image knob_indicator;
    
    /**
     * The standard button image. 
     */
    public static final Image button;
    
    /**
     * The standard button image when hovered. 
     */
    public static final Image button_hover;
    
    /**
     * The standard button image when pressed. 
     */
    public static final Image button_pressed;
    
    /**
     * Menu background image. 
     */
    public static final Image menu_background;
    
    /**
     * Background for text fields. 
     */
    public static final Image field_background;
    
    /**
     * About image. 
     */
    public static final Image about;
    
    /**
     * Information image. 
     */
    public static final Image info;
    
    /**
     * Star images; star1 to star3 are loaded from star0.png to star2.png.
     */
    public static final Image star1;
    public static final Image star2;
    public static final Image star3;
    /**
     * Gradient images loaded from the toolbar, menubar and footer gradient files.
     */
    public static final Image toolbar_gradient;
    public static final Image menubar_gradient;
    public static final Image footer_gradient;
    
    /**
     * The logo image.
     */
    public static final Image logo;
    
    /**
     * Background, hover, pressed and icon images for IntField's increment button, which passes
     * them to ImageButton with the icon as its label.
     */
    public static final Image up;
    public static final Image up_hover;
    public static final Image up_pressed;
    public static final Image up_icon;
    
    /**
     * The matching image set for IntField's decrement button.
     */
    public static final Image down;
    public static final Image down_hover;
    public static final Image down_pressed;
    public static final Image down_icon;
    
    /**
     * The loading gif.
     */
    public static final Image loading;
    
    /**
     * Runs once during class initialisation. Any first reference to one of these fields waits here
     * until loading finishes.
     */
    static
    {
        // MediaTracker needs a Component to observe loading; an empty Container serves because
        // nothing is shown.
        MediaTracker tracker = new MediaTracker( new Container() );
        // A throwaway instance supplies the Class passed to ByteArrayLoader with each resource
        // path.
        ImageLibrary library = new ImageLibrary();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        // Toolkit.createImage returns before decoding finishes. Registering each image with the
        // tracker is what lets waitForAll force the decoding before this block ends.
        play = toolkit.createImage( ByteArrayLoader.load( "gfx/play.png", library.getClass() ));
        // Every image shares tracker ID 0, so one waitForAll covers them all. A new image that is
        // not added to the tracker may still be loading when it is first drawn.
        tracker.addImage( play, 0 );
        stop = toolkit.createImage( ByteArrayLoader.load( "gfx/stop.png", library.getClass() ));
        tracker.addImage( stop, 0 );
        tap = toolkit.createImage( ByteArrayLoader.load( "gfx/tap.png", library.getClass() ));
        tracker.addImage( tap, 0 );
        // Field names follow the action rather than the file. For example, open comes from
        // document-open.png, add from document-new.png and exit from system-log-out.png.
        open = toolkit.createImage( ByteArrayLoader.load( "gfx/document-open.png", library.getClass() ));
        tracker.addImage( open, 0 );
        save = toolkit.createImage( ByteArrayLoader.load( "gfx/document-save-as.png", library.getClass() ));
        tracker.addImage( save, 0 );
        exit = toolkit.createImage( ByteArrayLoader.load( "gfx/system-log-out.png", library.getClass() ));
        tracker.addImage( exit, 0 );
        cut = toolkit.createImage( ByteArrayLoader.load( "gfx/edit-cut.png", library.getClass() ));
        tracker.addImage( cut, 0 );
        copy = toolkit.createImage( ByteArrayLoader.load( "gfx/edit-copy.png", library.getClass() ));
        tracker.addImage( copy, 0 );
        paste = toolkit.createImage( ByteArrayLoader.load( "gfx/edit-paste.png", library.getClass() ));
        tracker.addImage( paste, 0 );
        add = toolkit.createImage( ByteArrayLoader.load( "gfx/document-new.png", library.getClass() ));
        tracker.addImage( add, 0 );
        delete = toolkit.createImage( ByteArrayLoader.load( "gfx/edit-delete.png", library.getClass() ));
        tracker.addImage( delete, 0 );
        clear = toolkit.createImage( ByteArrayLoader.load( "gfx/edit-clear.png", library.getClass() ));
        tracker.addImage( clear, 0 );
        // A single image holding the text used for labels.
        labels = toolkit.createImage( ByteArrayLoader.load( "gfx/labels.png", library.getClass() ));
        tracker.addImage( labels, 0 );
        // knob and knob_indicator are separate images, so the indicator can be drawn over the knob
        // at any position.
        knob = toolkit.createImage( ByteArrayLoader.load( "gfx/knob.png", library.getClass() ));
        tracker.addImage( knob, 0 );
        knob_indicator = toolkit.createImage( ByteArrayLoader.load( "gfx/knob-indicator.png", library.getClass() ));
        tracker.addImage( knob_indicator, 0 );
        // button, button_pressed and button_hover are the three backgrounds ImageButton switches
        // between using its pressed and hover flags.
        button = toolkit.createImage( ByteArrayLoader.load( "gfx/button.png", library.getClass() ));
        tracker.addImage( button, 0 );
	button_pressed = toolkit.createImage( ByteArrayLoader.load( "gfx/button-pressed.png", library.getClass() ));
        tracker.addImage( button_pressed, 0 );
	button_hover = toolkit.createImage( ByteArrayLoader.load( "gfx/button-hover.png", library.getClass() ));
        tracker.addImage( button_hover, 0 );
	menu_background = toolkit.createImage( ByteArrayLoader.load( "gfx/menu-background.png", library.getClass() ));
        tracker.addImage( menu_background, 0 );
	field_background = toolkit.createImage( ByteArrayLoader.load( "gfx/field-background.png", library.getClass() ));
        tracker.addImage( field_background, 0 );
	about = toolkit.createImage( ByteArrayLoader.load( "gfx/about.png", library.getClass() ));
        tracker.addImage( about, 0 );
	// info is read from the JPEG about.jpg, while about above comes from about.png.
	info = toolkit.createImage( ByteArrayLoader.load( "gfx/about.jpg", library.getClass() ));
        tracker.addImage( info, 0 );
        // Load images for the star icons.
	star1 = toolkit.createImage( ByteArrayLoader.load( "gfx/star0.png", library.getClass() ));
        tracker.addImage( star1, 0 );
	star2 = toolkit.createImage( ByteArrayLoader.load( "gfx/star1.png", library.getClass() ));
        tracker.addImage( star2, 0 );
	star3 = toolkit.createImage( ByteArrayLoader.load( "gfx/star2.png", library.getClass() ));
        tracker.addImage( star3, 0 );
        // Load images for the gradients.
	toolbar_gradient = toolkit.createImage( ByteArrayLoader.load( "gfx/toolbar-gradient.png", library.getClass() ));
        tracker.addImage( toolbar_gradient, 0 );
	menubar_gradient = toolkit.createImage( ByteArrayLoader.load( "gfx/menubar-gradient.png", library.getClass() ));
        tracker.addImage( menubar_gradient, 0 );
	footer_gradient = toolkit.createImage( ByteArrayLoader.load( "gfx/footer-gradient.png", library.getClass() ));
        tracker.addImage( footer_gradient, 0 );
        // Load image for the logo.
	logo = toolkit.createImage( ByteArrayLoader.load( "gfx/monkeylogo.png", library.getClass() ));
        tracker.addImage( logo, 0 );
        // Load images used for the integer field
	up = toolkit.createImage( ByteArrayLoader.load( "gfx/up.png", library.getClass() ));
        tracker.addImage( up, 0 );
	up_hover = toolkit.createImage( ByteArrayLoader.load( "gfx/up-hover.png", library.getClass() ));
        tracker.addImage( up_hover, 0 );
	up_pressed = toolkit.createImage( ByteArrayLoader.load( "gfx/up-pressed.png", library.getClass() ));
        tracker.addImage( up_pressed, 0 );
	up_icon = toolkit.createImage( ByteArrayLoader.load( "gfx/up-icon.png", library.getClass() ));
        tracker.addImage( up_icon, 0 );
	down = toolkit.createImage( ByteArrayLoader.load( "gfx/down.png", library.getClass() ));
        tracker.addImage( down, 0 );
	down_hover = toolkit.createImage( ByteArrayLoader.load( "gfx/down-hover.png", library.getClass() ));
        tracker.addImage( down_hover, 0 );
	down_pressed = toolkit.createImage( ByteArrayLoader.load( "gfx/down-pressed.png", library.getClass() ));
        tracker.addImage( down_pressed, 0 );
	down_icon = toolkit.createImage( ByteArrayLoader.load( "gfx/down-icon.png", library.getClass() ));
        tracker.addImage( down_icon, 0 );
        
	loading = toolkit.createImage( ByteArrayLoader.load( "gfx/loading.gif", library.getClass() ));
        tracker.addImage( loading, 0 );
        
        // Block the thread until all images are loaded.
        try
        {
            // Until loading completes, Image.getWidth can return -1. ImageButton's preferred size
            // and its label centring depend on real sizes.
            tracker.waitForAll();
        }
        catch( InterruptedException e )
        {
            // An interrupt only prints the exception. The class still finishes initialising, so
            // some images may not be fully loaded when first drawn.
            System.err.println( e );
        }
    }
}

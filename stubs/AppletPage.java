/*
 * Stand-in for the web page that hosts MonkeyApplet through the Java plug-in, doing the page's
 * part and no more: it lets the JDK accept javascript: URLs, gives the applet its AppletStub and
 * AppletContext, calls init() and start() and shows it in a Frame. showDocument prints the URL it
 * is given (javascript:downloadMidi('<base64>') for File > Export MIDI file), and
 * javascript:window.close() closes the page. Closing the page calls stop() and destroy().
 *
 * Usage: java -cp 002_monkey/target/monkey-machine.jar stubs/AppletPage.java
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

@SuppressWarnings("removal")
public class AppletPage implements AppletStub, AppletContext {
    final Applet applet;
    final Frame frame = new Frame("Monkey Machine");

    public static void main(String[] args) {
        acceptJavascriptUrls();
        new AppletPage(new monkey.MonkeyApplet()).frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    /** A browser runs javascript: URLs itself; here the JDK only has to accept them. */
    static void acceptJavascriptUrls() {
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                throw new IOException("javascript: URLs are run by the page");
            }
        });
    }

    AppletPage(Applet applet) {
        this.applet = applet;
        applet.setStub(this);
        applet.init();
        applet.start();
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }

    void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
        if (url.toString().equals("javascript:window.close()"))
            close();
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public boolean isActive() {
        return frame.isDisplayable();
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        return AppletPage.class.getProtectionDomain().getCodeSource().getLocation();
    }

    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        frame.pack();
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showStatus(String status) {
        System.out.println("status " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}

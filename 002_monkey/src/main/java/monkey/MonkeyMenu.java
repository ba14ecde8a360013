/*
 * Builds the application's custom menu bar: a painted strip holding three clickable labels that
 * each pop up a File, Edit or Help menu. Most items send their action command to actionPerformed,
 * which either calls the sequencer reached through the Monkey object or opens a modal dialog
 * through createModalDialog. The shared field d holds the current dialog, so buttons inside it and
 * the kit-loading thread can close it. Drum kits load on a background thread and are kept in
 * kitCache, and a sequencer listener enables MIDI export only while the default kit is active.
 */
package monkey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import net.iharder.Base64;

/**
 * The component is its own ActionListener for every item whose action command is one of the string
 * constants below; kit items and the MIDI item use their own listeners instead.
 */
public class MonkeyMenu
    extends JComponent
    implements ActionListener
{
    /**
     * These labels double as action commands. actionPerformed compares commands by reference, so
     * an item must be given these same constants for its branch to run.
     */
    public final static String UPLOAD = "Upload beat...";
    public final static String DOWNLOAD = "Download beat...";    
    public final static String EXPORT = "Export to text...";    
    public final static String IMPORT = "Import from text...";
    public final static String EXIT = "Exit";
    public final static String LENGTH = "Pattern length";
    public final static String CUT = "Cut pattern";
    public final static String COPY = "Copy pattern";
    public final static String PASTE = "Paste pattern";
    public final static String ADD = "Add pattern";
    public final static String REMOVE_P = "Remove pattern";    
    public final static String CLEAR = "Clear pattern";
    public final static String RANDOMIZE = "Randomize pattern";
    public final static String HELP = "Help";
    public final static String ABOUT = "About";    

    /**
     * Receives the Base64-encoded MIDI data from the export item.
     */
    private Application app;
    private final Monkey monkey;
    /**
     * Repainted at the end of every actionPerformed call.
     */
    private final MonkeyPanel monkeyPanel;

    public MonkeyMenu(Monkey _monkey,
                      MonkeyPanel _monkeyPanel,
                      Application _app)
    {
        app = _app;
        monkey = _monkey;
        monkeyPanel = _monkeyPanel;
        // The listener reads item_midi when a kit change arrives, not when it is registered, so
        // the field only has to be set by the time an event fires.
        monkey.getSequencer().addSequencerListener(new SequencerListener() {
                public void patternChanged(byte[][] pattern) {}
                public void styleChanged() {}
                public void kitChanged(Kit kit) {
                    // Kits are compared by reference: only the exact object the loader returns as
                    // its default enables MIDI export; any other kit, including every downloaded
                    // one, disables it.
                    if(kit != monkey.getLoader().getDefaultKit()) {
                        item_midi.setEnabled(false);
                    } else {
                        item_midi.setEnabled(true);
                    }
                }
            });
        // Left-aligned flow places the File, Edit and Help labels in the order they are added.
        setLayout(new FlowLayout(FlowLayout.LEFT));
        // The cache must exist before the kit items are clicked, since their listeners read it.
        kitCache = new HashMap<String,Kit>();

        // The 50-pixel left inset starts the labels to the right of the logo, which paintComponent
        // draws at x 10.
        setBorder(new EmptyBorder(5,50,0,0));
        setPreferredSize(new Dimension(200,40));

        JPopupMenu menu_File = new JPopupMenu();
        MonkeyMenuItem fileMenu = new MonkeyMenuItem("  File", menu_File);
        fileMenu.setForeground(Color.WHITE);
        add(fileMenu);

        JMenu kitMenu = new JMenu("Drum kit");

             
        // The default kit bypasses both the cache and the loading dialog and takes the loader's
        // default kit directly.
        JMenuItem defaultKitMenuItem = new JMenuItem("NS Kit 7 Free");
        defaultKitMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    monkey.setKit(monkey.getLoader().getDefaultKit());
                }
            });

        kitMenu.add(defaultKitMenuItem);
        // Label and file name are the same here; the file name is both the cache key and the last
        // part of the download URL.
        kitMenu.add(createKitItem("Classic-808.h2drumkit", "Classic-808.h2drumkit"));
        kitMenu.add(createKitItem("Classic-626.h2drumkit", "Classic-626.h2drumkit"));
        kitMenu.add(createKitItem("TR808909.h2drumkit", "TR808909.h2drumkit"));
        kitMenu.add(createKitItem("Boss_DR-110.h2drumkit", "Boss_DR-110.h2drumkit"));
        kitMenu.add(createKitItem("HipHop-1.h2drumkit", "HipHop-1.h2drumkit"));
        kitMenu.add(createKitItem("HipHop-2.h2drumkit", "HipHop-2.h2drumkit"));
        kitMenu.add(createKitItem("Millo_MultiLayered3.h2drumkit", "Millo_MultiLayered3.h2drumkit"));
        kitMenu.add(createKitItem("TD-7kit.h2drumkit", "TD-7kit.h2drumkit"));
        kitMenu.add(createKitItem("VariBreaks.h2drumkit", "VariBreaks.h2drumkit"));
        kitMenu.add(createKitItem("3355606kit.h2drumkit", "3355606kit.h2drumkit"));
        kitMenu.add(createKitItem("ElectricEmpireKit.h2drumkit", "ElectricEmpireKit.h2drumkit"));
        kitMenu.add(createKitItem("ErnysPercussion.h2drumkit", "ErnysPercussion.h2drumkit"));
        kitMenu.add(createKitItem("Synthie-1.h2drumkit", "Synthie-1.h2drumkit"));
        kitMenu.add(createKitItem("Techno-1.h2drumkit", "Techno-1.h2drumkit"));
        kitMenu.add(createKitItem("ColomboAcousticDrumkit.h2drumkit", "ColomboAcousticDrumkit.h2drumkit"));
        kitMenu.add(createKitItem("EasternHop-1.h2drumkit", "EasternHop-1.h2drumkit"));

        menu_File.add(kitMenu);

        menu_File.add(new JSeparator());
        
        
        JMenuItem item_DOWNLOAD = new JMenuItem(DOWNLOAD, new ImageIcon(ImageLibrary.open));
        item_DOWNLOAD.setMnemonic(KeyEvent.VK_D);
        item_DOWNLOAD.addActionListener(this);
        item_DOWNLOAD.setActionCommand(DOWNLOAD);
        menu_File.add(item_DOWNLOAD);
        
        JMenuItem item_UPLOAD = new JMenuItem(UPLOAD, new ImageIcon(ImageLibrary.save));
        item_UPLOAD.setMnemonic(KeyEvent.VK_U);
        item_UPLOAD.addActionListener(this);
        item_UPLOAD.setActionCommand(UPLOAD);
        menu_File.add(item_UPLOAD);

        menu_File.add(new JSeparator());

        // Kept in a field so the kit listener above can enable or disable it.
        item_midi = new JMenuItem("Export MIDI file");
        menu_File.add(item_midi);
        item_midi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The sequence is Base64-encoded before it is handed to the application.
                        // On IOException nothing is saved and the user is told.
                        byte[] midiData = monkey.getSequencer().toMidi();
                        String encoded = Base64.encodeBytes(midiData);
                        app.saveMidi(encoded);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(SwingUtilities.getRoot(MonkeyMenu.this),
                            "Couldn't export the MIDI file: " + ex.getMessage());
                    }
                }
            });
            
        JMenuItem item_import = new JMenuItem(IMPORT, new ImageIcon(ImageLibrary.open));
        item_import.setMnemonic(KeyEvent.VK_I);
        item_import.addActionListener(this);
        item_import.setActionCommand(IMPORT);
        menu_File.add(item_import);
        
        JMenuItem item_export = new JMenuItem(EXPORT, new ImageIcon(ImageLibrary.save));
        item_export.setMnemonic(KeyEvent.VK_E);
        item_export.addActionListener(this);
        item_export.setActionCommand(EXPORT);
        menu_File.add(item_export);

        menu_File.add(new JSeparator());

        // No listener is attached to Exit in this class; getExit hands the item out.
        item_Exit = new JMenuItem(EXIT, new ImageIcon(ImageLibrary.exit));
        item_Exit.setMnemonic(KeyEvent.VK_X);
        item_Exit.setActionCommand(EXIT);
        menu_File.add(item_Exit);


        // EDIT MENU
        
        JPopupMenu menu_Edit = new JPopupMenu();
        MonkeyMenuItem editMenu = new MonkeyMenuItem("  Edit", menu_Edit);
        editMenu.setForeground(Color.WHITE);
        add(editMenu);
        
        JMenuItem item_Cut = new JMenuItem(CUT, new ImageIcon(ImageLibrary.cut));
        item_Cut.setMnemonic(KeyEvent.VK_C);
        item_Cut.addActionListener(this);
        item_Cut.setActionCommand(CUT);
        menu_Edit.add(item_Cut);
        
        JMenuItem item_Copy = new JMenuItem(COPY, new ImageIcon(ImageLibrary.copy));
        item_Copy.setMnemonic(KeyEvent.VK_O);
        item_Copy.addActionListener(this);
        item_Copy.setActionCommand(COPY);
        menu_Edit.add(item_Copy);
        
        item_Paste = new JMenuItem(PASTE, new ImageIcon(ImageLibrary.paste));
        item_Paste.setMnemonic(KeyEvent.VK_P);
        item_Paste.addActionListener(this);
        item_Paste.setActionCommand(PASTE);
        // Paste starts disabled and is enabled by the Cut and Copy branches of actionPerformed, so
        // it cannot be used before something has been cut or copied.
        item_Paste.setEnabled(false);
        menu_Edit.add(item_Paste);
        
        menu_Edit.add(new JSeparator());

        JMenuItem item_Add = new JMenuItem(ADD, new ImageIcon(ImageLibrary.add));
        item_Add.setMnemonic(KeyEvent.VK_A);
        item_Add.addActionListener(this);
        item_Add.setActionCommand(ADD);
        menu_Edit.add(item_Add);

        JMenuItem item_Remove_P = new JMenuItem(REMOVE_P, new ImageIcon(ImageLibrary.delete));
        item_Remove_P.setMnemonic(KeyEvent.VK_R);
        item_Remove_P.addActionListener(this);
        item_Remove_P.setActionCommand(REMOVE_P);
        menu_Edit.add(item_Remove_P);

        menu_Edit.add(new JSeparator());

        JMenuItem item_Clear = new JMenuItem(CLEAR, new ImageIcon(ImageLibrary.clear));
        item_Clear.setMnemonic(KeyEvent.VK_L);
        item_Clear.addActionListener(this);
        item_Clear.setActionCommand(CLEAR);
        menu_Edit.add(item_Clear);

        JMenuItem item_Randomize = new JMenuItem(RANDOMIZE);
        item_Randomize.setMnemonic(KeyEvent.VK_N);
        item_Randomize.addActionListener(this);
        item_Randomize.setActionCommand(RANDOMIZE);
        menu_Edit.add(item_Randomize);

        menu_Edit.add(new JSeparator());

        // Opens the slider dialog handled in the LENGTH branch of actionPerformed.
        JMenuItem item_TimeSig = new JMenuItem(LENGTH);
        item_TimeSig.setMnemonic(KeyEvent.VK_L);
        item_TimeSig.addActionListener(this);
        item_TimeSig.setActionCommand(LENGTH);
        menu_Edit.add(item_TimeSig);
        
        // HELP MENU
        JPopupMenu menu_About = new JPopupMenu();
        MonkeyMenuItem aboutMenu = new MonkeyMenuItem("  Help", menu_About);
        aboutMenu.setForeground(Color.WHITE);
        add(aboutMenu);
        
        JMenuItem item_Help = new JMenuItem(HELP);
        item_Help.setMnemonic(KeyEvent.VK_H);
        item_Help.addActionListener(this);
        item_Help.setActionCommand(HELP);
        menu_About.add(item_Help);

        menu_About.add(new JSeparator());

        JMenuItem item_About = new JMenuItem(ABOUT + " Monkey Machine", new ImageIcon(ImageLibrary.about));
        item_About.setMnemonic(KeyEvent.VK_A);
        item_About.addActionListener(this);
        item_About.setActionCommand(ABOUT);
        menu_About.add(item_About);
    }

    /**
     * Maps a kit file name to its loaded Kit. Entries are added on the loader thread only after a
     * successful load and read on the event thread on later clicks, so a failed load leaves no
     * entry and the next click tries again.
     */
    private HashMap<String,Kit> kitCache;
    
    /**
     * Builds one menu item for a downloadable kit. A cached kit is applied at once; otherwise a
     * loader thread fetches it while a modal "Loading" dialog blocks this handler until the thread
     * disposes it.
     */
    private JMenuItem createKitItem(final String name, final String filename) {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Cache hit: the kit is applied immediately and no dialog or thread is
                        // created.
                        if(kitCache.containsKey(filename)) {
                            System.out.println("Was in the cache!");
                            monkey.setKit(kitCache.get(filename));
                        } else {
                            JPanel jp = new JPanel();
                            jp.setBackground(Color.WHITE);
                            jp.setLayout(new FlowLayout());
                            JLabel loading = new JLabel("Loading " + name + "...");
                            loading.setIcon(new ImageIcon(ImageLibrary.loading));
                            jp.add(loading);
                            // The load runs off the event thread so the modal dialog can be shown
                            // and painted while the download is in progress.
                            Thread thread = new Thread() {
                                    public void run() {
                                        Kit kit = null;
                                        try {
                                            // The URL is built by appending the file name to a
                                            // fixed kit directory.
                                            kit = monkey.getLoader().load("http://beats.example/monkey/kits/" + filename);
                                        } catch (Exception ex) {
                                            // On failure the kit is neither cached nor applied;
                                            // the dialog closes and the user is told.
                                            ex.printStackTrace();
                                            SwingUtilities.invokeLater(new Runnable() {
                                                    public void run() {
                                                        d.dispose();
                                                        JOptionPane.showMessageDialog(SwingUtilities.getRoot(MonkeyMenu.this),
                                                            "Couldn't load " + name + ". Please try again later.");
                                                    }
                                                });
                                            // Returning here skips the caching and setKit below.
                                            return;
                                        }
                                        // The kit is cached before it is applied, so a repeat
                                        // click on this item hits the cache even while this thread
                                        // is still finishing.
                                        kitCache.put(filename, kit);
                                        monkey.setKit(kit);
                                        // Disposing the dialog releases the blocked setVisible
                                        // call in createModalDialog. It runs on the event thread,
                                        // which gets to it only once the dialog is showing, even
                                        // when the load ends before the dialog exists.
                                        SwingUtilities.invokeLater(new Runnable() {
                                                public void run() { d.dispose(); }
                                            });
                                    }
                                };
                            thread.start();
                            // This call does not return until the dialog is disposed, so the
                            // item's handler stays inside it for the whole load.
                            createModalDialog(jp, "Loading...");
                        }
                    } catch (Exception ex) {
                        // Exceptions from building or showing the dialog are only printed; the kit
                        // is not changed.
                        ex.printStackTrace();
                    }
                }
            });
        return item;
    }

    /**
     * Stretches a one-pixel-wide column of the gradient image over the whole component, so the bar
     * fills any width: at 800 by 40 pixels that single column is scaled to 800 by 40. The logo is
     * then drawn unscaled on top at (10, 8).
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.drawImage(ImageLibrary.menubar_gradient,
                      0,0,
                      getWidth(), getHeight(),
                      0,0,
                      1,ImageLibrary.menubar_gradient.getHeight(null),
                      null);
        g2d.drawImage(ImageLibrary.logo,
                      10,8,null);
    }

    private JMenuItem item_Paste;
    private JMenuItem item_Exit;
    private JMenuItem item_midi;

    /**
     * Returns the Exit item so code outside this class can attach its behaviour.
     */
    public JMenuItem getExit() { return item_Exit; }
    /**
     * Kept in a field so the OK listener of the length dialog can read the slider created by the
     * same call.
     */
    private JSlider slider;

    /**
     * Text area of the import dialog, kept in a field for the Import button's listener; the export
     * branch uses a local of the same name.
     */
    private JTextArea style;
    /**
     * Holds the most recently opened dialog; each createModalDialog call replaces it, and the
     * loader thread and dialog buttons close whatever it holds when they run.
     */
    private JDialog d;
    private Toolkit toolkit = Toolkit.getDefaultToolkit();
    
    /**
     * Opens panel in a modal dialog owned by this component's root window, centred on the screen.
     * Because the dialog is modal, setVisible blocks the caller until the dialog is disposed, by
     * its close button or by code that disposes d.
     */
    private void createModalDialog(final JComponent panel,
                                   final String title) {
        d = new JDialog((Frame)SwingUtilities.getRoot(this),title,true);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        d.add(panel,BorderLayout.CENTER);
        Dimension dim = toolkit.getScreenSize();
        // Centring uses the screen size and the dialog's preferred size: on a 1920 by 1080 screen
        // with a 500 by 333 preferred size, x = 960 - 250 = 710 and y = 540 - 166.5, truncated to
        // 373.
        int x=(int)(dim.getWidth()*.5-d.getPreferredSize().width*.5);
        int y=(int)(dim.getHeight()*.5-d.getPreferredSize().height*.5);
        d.setLocation(x,y);
        d.pack();
        d.setVisible(true);
    }


    /**
     * Dispatches on the action command. Every if is tested in turn rather than as an else chain,
     * and branches that open dialogs return only after the dialog closes.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == UPLOAD) {
            createModalDialog(new StyleSavePanel(monkey.getSequencer()),
                              "Upload beat");
                             
        }
        if (e.getActionCommand() == DOWNLOAD) {
            createModalDialog(new StyleLoaderPanel(monkey),
                              "Download beat");
        }        
        if (e.getActionCommand() == EXPORT) {
            JPanel jp = new JPanel();
            jp.setLayout(new BorderLayout());
            jp.add(new JLabel("Tip: use CTRL-A to select all and CTRL-C to copy the selection to clipboard."),
                   BorderLayout.NORTH);
            // The exported XML is shown read-only; the user copies it out with the keyboard as the
            // tip label says.
            JTextArea style = new JTextArea(monkey.getSequencer().exportXML());
            style.setEditable(false);
            style.setPreferredSize(new Dimension(640,480));
            jp.add(style,BorderLayout.CENTER);
            
            createModalDialog(jp, "Export beat to XML");
        }
        if (e.getActionCommand() == IMPORT) {
            JPanel jp = new JPanel();
            jp.setLayout(new BorderLayout());
            jp.add(new JLabel("Paste the exported data to the text area below and click 'Import'."),
                   BorderLayout.NORTH);
            style = new JTextArea();
            style.setEditable(true);
            style.setPreferredSize(new Dimension(640,480));
            jp.add(style,BorderLayout.CENTER);
            JButton importButton = new JButton("Import");
            importButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The root of d is the dialog itself, so the Import button closes its own
                        // dialog after handing the text to the sequencer.
                        monkey.getSequencer().importXML(style.getText());
                        Component c = SwingUtilities.getRoot(d);
                        JDialog jd = (JDialog)c;
                        jd.dispose();
                    }
                });
            jp.add(importButton,BorderLayout.SOUTH);
            
            createModalDialog(jp, "Import beat from XML");
        }

        if (e.getActionCommand() == LENGTH) {
            JPanel jp = new JPanel();
            jp.setLayout(new BorderLayout());
            // Range 0 to 32 with a start value of 16; snapping to ticks with a minor spacing of 1
            // keeps the value a whole number of steps.
            slider = new JSlider(0,32,16);
            slider.setMajorTickSpacing(4);
            slider.setMinorTickSpacing(1);
            slider.setPaintTicks(true);
            slider.setPaintLabels(true);
            slider.setSnapToTicks(true);
            jp.add(slider,BorderLayout.CENTER);
            Container c = new Container();
            c.setLayout(new FlowLayout(FlowLayout.RIGHT));
            JButton ok = new JButton("OK");
            ok.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int length = slider.getValue();
                        if(length < 1) {
                            // A pattern is at least one step long.
                            length = 1;
                        }
                        // Only the currently selected pattern gets the new length.
                        monkey.getSequencer().changePatternLength(monkey.getSequencer().getPattern(),length);
                        Component c = SwingUtilities.getRoot(d);
                        JDialog jd = (JDialog)c;
                        jd.dispose();
                    }
                });
            c.add(ok);
            jp.add(c,BorderLayout.SOUTH);
     
            createModalDialog(jp, "Pattern length");
        }

        if (e.getActionCommand() == CUT) {
            // Cut and Copy both enable Paste, since after either one there is something to paste.
            monkey.getSequencer().cut();
            item_Paste.setEnabled(true);
        }
        if (e.getActionCommand() == COPY) {
            monkey.getSequencer().copy();
            item_Paste.setEnabled(true);
        }
        if (e.getActionCommand() == PASTE) {
            monkey.getSequencer().paste();
        }
        if (e.getActionCommand() == CLEAR) {
            monkey.getSequencer().clear();
        }
        if (e.getActionCommand() == RANDOMIZE) {
            monkey.getSequencer().randomize();
        }
        if (e.getActionCommand() == ADD) {
            monkey.getSequencer().addPattern();
        }
        if (e.getActionCommand() == REMOVE_P) {
            monkey.getSequencer().removePattern();
        }
        // Loads the help page into a read-only HTML pane inside a scroll pane of 500 by 333.
        if (e.getActionCommand() == HELP) {
            try {
                JEditorPane jta = new JEditorPane();
                // The page is read in full before the dialog lays it out; left loading on a
                // background thread, it raced the layout, which could throw or hang.
                jta.setEditorKit(new HTMLEditorKit() {
                        public Document createDefaultDocument() {
                            AbstractDocument doc = (AbstractDocument)super.createDefaultDocument();
                            doc.setAsynchronousLoadPriority(-1);
                            return doc;
                        }
                    });
                jta.setPage("http://beats.example/monkey/help.html");
                jta.setEditable(false);
                JScrollPane jsp = new JScrollPane(jta);
                jsp.setPreferredSize(new Dimension(500,333));

                createModalDialog(jsp, "Help");
            } catch (IOException ex) {
                // The help page could not be loaded; no dialog is shown.
            }
        }
        if (e.getActionCommand() == ABOUT) {
            // The panel draws only the info image at its origin and does not call super, so it
            // paints no background of its own.
            JPanel jp = new JPanel() {
                    public void paintComponent(Graphics g) {
                        g.drawImage(ImageLibrary.info,0,0,null);
                    }
                };
            jp.setPreferredSize(new Dimension(500,333));
            createModalDialog(jp, ABOUT + " Monkey Machine");
        }
        // Runs after every command; for dialog branches this happens only after the modal dialog
        // has closed.
        monkeyPanel.repaint();
    }

    /**
     * A label that acts as a menu header: pressing it shows its popup just below, and while the
     * mouse is over it a background image is painted behind its text.
     */
    private class MonkeyMenuItem extends JLabel {
        /**
         * Lets the listener pass the label as the popup's invoker, because this inside the
         * anonymous listener refers to the listener.
         */
        private MonkeyMenuItem me = this;
        private JPopupMenu menu;
        private boolean hover;

        public MonkeyMenuItem(final String label, final JPopupMenu _menu) {
            super(label);
            menu = _menu;
            addMouseListener(new MouseListener() {

                    public void mouseClicked(MouseEvent e) {}

                    public void mousePressed(MouseEvent e) {
                        // The popup opens at the label's left edge, one label height down, so it
                        // appears directly under the header.
                        menu.show(me,0,getHeight());
                    }

                    public void mouseReleased(MouseEvent e) {}

                    public void mouseEntered(MouseEvent e) {
                        hover = true;
                        repaint();
                    }

                    public void mouseExited(MouseEvent e) {
                        hover = false;
                        repaint();
                    }
                    
                });
            // The label is sized to the hover background image, so the highlight covers it
            // exactly.
            setPreferredSize(new Dimension(ImageLibrary.menu_background.getWidth(null),
                                           ImageLibrary.menu_background.getHeight(null)));
        }

        public void paintComponent(Graphics g) {
            // The background is drawn first and super.paintComponent afterwards, so the label text
            // appears on top of the highlight.
            if(hover) {
                g.drawImage(ImageLibrary.menu_background,
                            0,0,
                            this);
            }
            super.paintComponent(g);
        }
    }
}

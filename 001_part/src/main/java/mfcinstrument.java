/*
 * Defines, for the Jython runtime, a module that builds a Python class called MFCInstrument around
 * a Java Sound synthesizer. The class loads a soundbank from a URL or a local file, keeps its
 * instruments and their names, and on a combo-box selection loads the chosen instrument and sends
 * a bank/program change. Either main or moduleDictInit runs the module's main code object. That
 * code imports the Java packages, sets DEBUG, and creates the class through defineClass. Each
 * class method is a code object whose function index is routed by call_function to one of the
 * static methods below. The shared constants and code objects are built lazily by the first
 * getMain call.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.imp;

public class mfcinstrument {
    static String[] jpy$mainProperties = new String[] {
        "python.modules.builtin", "exceptions:org.python.core.exceptions"};
    static String[] jpy$proxyProperties = new String[] {
        "python.modules.builtin", "exceptions:org.python.core.exceptions",
        "python.options.showJavaExceptions", "true"};
    /**
     * Entries alternate between a package name and either null or a comma-separated list of class
     * names, so the array always has an even length; runMain passes it to the runtime along with
     * the properties.
     */
    static String[] jpy$packages = new String[] {
        "javax.swing.tree", null, "java.awt.color", null, "javax.swing.filechooser", null, "javax.imageio", "ImageWriter,ImageReadParam,IIOParam,ImageWriteParam,ImageReader,IIOImage,IIOParamController,ImageTranscoder,ImageTypeSpecifier,ImageIO,IIOException", "javax.swing.undo", null, "java.io", "InterruptedIOException,ByteArrayInputStream,FilterWriter,StreamCorruptedException,DataOutput,BufferedInputStream,FileDescriptor,OutputStream,IOException,ByteArrayOutputStream,LineNumberReader,Console,CharArrayReader,ObjectInputStream,ObjectStreamConstants,BufferedReader,ObjectInputValidation,Reader,PrintStream,OptionalDataException,FilenameFilter,FileWriter,InputStreamReader,FileReader,InputStream,UTFDataFormatException,ObjectStreamClass,SerializablePermission,Flushable,UnsupportedEncodingException,DataInput,PipedWriter,StringBufferInputStream,StringReader,SequenceInputStream,FileInputStream,File,StringWriter,FileNotFoundException,WriteAbortedException,ObjectOutputStream,DataInputStream,StreamTokenizer,FileOutputStream,PushbackReader,RandomAccessFile,Externalizable,FilterReader,InvalidObjectException,OutputStreamWriter,EOFException,PipedReader,CharConversionException,ObjectStreamException,BufferedOutputStream,SyncFailedException,ObjectInput,PushbackInputStream,BufferedWriter,ObjectOutput,PrintWriter,LineNumberInputStream,IOError,DataOutputStream,NotActiveException,FileFilter,PipedOutputStream,PipedInputStream,FilterInputStream,Closeable,NotSerializableException,FilePermission,InvalidClassException,Writer,Serializable,ObjectStreamField,CharArrayWriter,FilterOutputStream", "java.awt.peer", null, "javax.imageio.event", null, "java.awt.dnd", null, "javax.swing.text", null, "java.awt.geom", null, "javax.swing.table", null, "java.awt.print", null, "javax.swing.plaf", null, "javax.swing.colorchooser", null, "javax.swing.border", null, "javax.imageio.stream", null, "javax.imageio.metadata", null, "java.awt.datatransfer", null, "javax.imageio.spi", null, "javax.sound.midi", "MidiEvent,MetaEventListener,MetaMessage,MidiChannel,SoundbankResource,ShortMessage,Instrument,Receiver,MidiDevice,Patch,SysexMessage,Track,Sequence,Sequencer,InvalidMidiDataException,MidiDeviceReceiver,MidiDeviceTransmitter,MidiUnavailableException,Transmitter,VoiceStatus,MidiMessage,MidiFileFormat,MidiSystem,ControllerEventListener,Soundbank,Synthesizer", "java.awt.event", null, "javax.sound.midi.spi", null, "java.awt", "RenderingHints,Cursor,RadialGradientPaint,Window,GridLayout,Dialog,MenuContainer,MediaTracker,BufferCapabilities,Robot,Paint,Menu,Composite,Button,SystemTray,HeadlessException,MenuBar,ScrollPaneAdjustable,Canvas,AWTError,AWTKeyStroke,Checkbox,GraphicsEnvironment,FlowLayout,FileDialog,Polygon,GraphicsDevice,PrintJob,TextComponent,Font,Shape,SecondaryLoop,Container,MouseInfo,Graphics2D,TexturePaint,AlphaComposite,ItemSelectable,PrintGraphics,Point,PageAttributes,Choice,LayoutManager2,AWTEventMulticaster,CheckboxGroup,AWTException,Image,AWTEvent,GraphicsConfiguration,ComponentOrientation,List,GraphicsConfigTemplate,Rectangle,Dimension,Desktop,ContainerOrderFocusTraversalPolicy,CompositeContext,Frame,Component,GridBagLayout,LayoutManager,EventQueue,KeyEventDispatcher,SplashScreen,Insets,GradientPaint,GridBagLayoutInfo,SystemColor,Graphics,DefaultKeyboardFocusManager,AWTPermission,TrayIcon,ScrollPane,PopupMenu,BasicStroke,DefaultFocusTraversalPolicy,JobAttributes,MenuComponent,FocusTraversalPolicy,TextArea,ActiveEvent,KeyboardFocusManager,Color,FontFormatException,Scrollbar,DisplayMode,Toolkit,MenuShortcut,ImageCapabilities,MultipleGradientPaint,Label,Transparency,CheckboxMenuItem,Adjustable,PointerInfo,LinearGradientPaint,FontMetrics,GridBagConstraints,Stroke,BorderLayout,IllegalComponentStateException,TextField,KeyEventPostProcessor,MenuItem,CardLayout,Event,PaintContext,Panel", "java.awt.image", null, "javax.swing", "UIManager,JMenu,JSplitPane,KeyStroke,ProgressMonitor,ActionMap,JLayer,InputVerifier,JOptionPane,ListSelectionModel,JToolBar,PopupFactory,JList,SortOrder,JApplet,JPasswordField,DefaultFocusManager,ViewportLayout,ImageIcon,ListCellRenderer,LayoutFocusTraversalPolicy,UnsupportedLookAndFeelException,ComboBoxEditor,JTree,JFormattedTextField,AbstractSpinnerModel,DefaultListCellRenderer,JScrollPane,JEditorPane,JButton,JInternalFrame,SwingConstants,JColorChooser,CellRendererPane,JDesktopPane,JRootPane,RowSorter,RowFilter,AbstractListModel,JMenuBar,OverlayLayout,JTabbedPane,DefaultComboBoxModel,Spring,AbstractCellEditor,ScrollPaneConstants,Icon,JTextPane,ButtonModel,RepaintManager,SpinnerNumberModel,DebugGraphics,JPanel,JTable,SortingFocusTraversalPolicy,ButtonGroup,JWindow,JComponent,BoundedRangeModel,Scrollable,JSeparator,Timer,JProgressBar,JCheckBoxMenuItem,DefaultRowSorter,Renderer,JLayeredPane,CellEditor,LookAndFeel,TransferHandler,JDialog,JFileChooser,ListModel,DefaultListModel,JRadioButtonMenuItem,SwingWorker,SizeRequirements,JToggleButton,SpinnerDateModel,ComponentInputMap,SizeSequence,JLabel,DesktopManager,DefaultDesktopManager,JRadioButton,AbstractButton,DefaultListSelectionModel,LayoutStyle,SpinnerModel,BorderFactory,JMenuItem,Popup,JCheckBox,FocusManager,JViewport,ToolTipManager,DefaultButtonModel,JTextArea,JSpinner,JSlider,AbstractAction,DefaultCellEditor,ScrollPaneLayout,Action,DefaultBoundedRangeModel,MenuSelectionManager,WindowConstants,JComboBox,GroupLayout,SwingUtilities,ProgressMonitorInputStream,MutableComboBoxModel,DropMode,JTextField,MenuElement,DefaultSingleSelectionModel,RootPaneContainer,JToolTip,SpringLayout,Painter,SingleSelectionModel,InputMap,GrayFilter,UIDefaults,BoxLayout,InternalFrameFocusTraversalPolicy,JScrollBar,JFrame,Box,JPopupMenu,ComboBoxModel,SpinnerListModel", "org.python.core", null, "java.lang", null, "java.util", null, "java.awt.im", null, "java.net", "Authenticator,URLDecoder,SocketException,ResponseCache,ProtocolException,DatagramSocketImpl,JarURLConnection,BindException,URLClassLoader,URL,URI,HttpRetryException,NoRouteToHostException,ConnectException,MulticastSocket,Proxy,SocketOptions,DatagramSocketImplFactory,Inet6Address,StandardProtocolFamily,CookiePolicy,CacheRequest,PasswordAuthentication,UnknownHostException,NetPermission,SecureCacheResponse,SocketTimeoutException,SocketImpl,UnknownServiceException,URLEncoder,Inet4Address,URISyntaxException,SocketPermission,ServerSocket,FileNameMap,InetAddress,PortUnreachableException,URLStreamHandler,HttpCookie,URLConnection,Socket,ContentHandler,InetSocketAddress,NetworkInterface,CacheResponse,ProtocolFamily,DatagramSocket,IDN,StandardSocketOptions,URLStreamHandlerFactory,CookieHandler,SocketImplFactory,SocketOption,CookieManager,DatagramPacket,ContentHandlerFactory,InterfaceAddress,MalformedURLException,SocketAddress,HttpURLConnection,ProxySelector,CookieStore", "javax.swing.event", null, "java.awt.font", null, "javax.imageio.plugins", null};
    
    /**
     * Setting __name__ before running the main code matters because the same dict serves as both
     * globals and locals. Every setlocal in moduleMain, such as DEBUG or MFCInstrument, therefore
     * lands directly in this module dict.
     */
    public static void moduleDictInit(PyObject dict) {
        dict.__setitem__("__name__", new PyString("mfcinstrument"));
        Py.runCode(new _PyInner().getMain(), dict, dict);
    }
    
    /**
     * Shifts the command-line arguments right by one so the module name sits at position zero, as
     * a Python argv expects. For example, args ["-v"] becomes ["mfcinstrument", "-v"].
     */
    public static void main(String[] args) throws Exception {
        String[] argsWithName = new String[args.length+1];
        argsWithName[0] = "mfcinstrument";
        System.arraycopy(args, 0, argsWithName, 1, args.length);
        
        // Besides the packages and properties, this passes the names of the modules the program is
        // run with.
        Py.runMain(_PyInner.class, argsWithName, jpy$packages, 
                   jpy$mainProperties, "", new String[] {
                   "UserDict", "tile", "javashell", "string", "popen2", 
                   "mfcinstrument", "scroll_tab", "threading", "keyboard", 
                   "repr", "atexit", "sre", "scroll_staff", "StringIO", 
                   "copy_reg", "debug", "random", "getopt", "MFC", 
                   "sre_parse", "sre_compile", "music", "help", "traceback", 
                   "sre_constants", "pyld", "javapath", "gstaff", "re", 
                   "spot", "warnings", "stat", "linecache", "c5panel", 
                   "javaos", "guitar", "copy", "orch"});
    }
    
    /**
     * Serves as the function table behind every code object in this module: the runtime calls
     * call_function with the index stored in a code object, and the matching static method runs
     * with that call's frame.
     */
    public static class _PyInner extends PyFunctionTable implements PyRunnable {
        /**
         * These fields are filled only by initConstants and are null until getMain has run once.
         */
        private static PyObject moduleDoc;
        private static PyObject zero;
        private static PyObject seven;
        private static PyObject httpPrefix;
        private static PyObject deluxeSoundbankPath;
        private static PyObject emgSoundbankName;
        private static PyObject activeCBName;
        private static PyObject instrumentCBName;
        private static PyObject loadingText;
        private static PyObject doneText;
        private static PyObject sourceFileName;
        private static PyFunctionTable funcTable;
        private static PyCode initCode;
        private static PyCode registerCBCode;
        private static PyCode clearHilightedCode;
        private static PyCode activeCBCode;
        private static PyCode actionPerformedCode;
        private static PyCode instrumentCBCode;
        private static PyCode defineClassCode;
        private static PyCode mainCode;
        
        /**
         * The second argument of each newCode call lists the local variable names. A name's
         * position in that list is the slot number the matching method uses with getlocal and
         * setlocal. The first number is how many of those names are parameters, and the integer
         * after funcTable is the case that call_function dispatches on.
         */
        private static void initConstants() {
            moduleDoc = Py.newString("\n**********************************************************\n\n    Organization    :Example Software | Software@theLimit\n\n    Website         :www.vendor.example\n\n    Author          :Jane Doe\n\n    Email           :author@vendor.example\n\n    Copyright       :(C) 2006-2011 Example Software\n\n    License         :GPLv3\n\n***********************************************************\n");
            zero = Py.newInteger(0);
            seven = Py.newInteger(7);
            httpPrefix = Py.newString("http://");
            deluxeSoundbankPath = Py.newString("/static/MFC/soundbank-deluxe.gm");
            emgSoundbankName = Py.newString("soundbank-emg.sf2");
            activeCBName = Py.newString("activeCB");
            instrumentCBName = Py.newString("mfcinstrument.instrumentCB");
            loadingText = Py.newString("loading: ");
            doneText = Py.newString("done.");
            sourceFileName = Py.newString("/Users/developer/A2011/MFC-3.5/mfcinstrument.py");
            funcTable = new _PyInner();
            // Five parameters (self, name, hostname, hilight_colors, INITIALIZE_MIDI); the
            // remaining names are locals. So slot 5 is instruments, 6 is inst, 7 is idx, 8 is e
            // and 9 is instlist.
            initCode = Py.newCode(5, new String[] {
                "self", "name", "hostname", "hilight_colors", "INITIALIZE_MIDI", "instruments", "inst", "idx", "e", "instlist"
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "__init__", false, false, funcTable, 0, null, null, 0, 17);
            registerCBCode = Py.newCode(2, new String[] {
                "self", "cpCB"
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "registerCB", false, false, funcTable, 1, null, null, 0, 17);
            clearHilightedCode = Py.newCode(1, new String[] {
                "self"
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "clear_hilighted", false, false, funcTable, 2, null, null, 0, 17);
            activeCBCode = Py.newCode(2, new String[] {
                "self", "e"
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "activeCB", false, false, funcTable, 3, null, null, 0, 17);
            actionPerformedCode = Py.newCode(2, new String[] {
                "self", "e"
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "actionPerformed", false, false, funcTable, 4, null, null, 0, 17);
            // Two parameters, self and the event. In instrumentCB, slots 2 to 7 hold name, cmc,
            // program, bank, c and idx.
            instrumentCBCode = Py.newCode(2, new String[] {
                "self", "e", "name", "cmc", "program", "bank", "c", "idx"
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "instrumentCB", false, false, funcTable, 5, null, null, 0, 17);
            defineClassCode = Py.newCode(0, new String[] {
                
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "MFCInstrument", false, false, funcTable, 6, null, null, 0, 16);
            mainCode = Py.newCode(0, new String[] {
                
            }, "/Users/developer/A2011/MFC-3.5/mfcinstrument.py", "main", false, false, funcTable, 7, null, null, 0, 16);
        }
        
        /**
         * Uses mainCode as the sign that initialization has happened, so the constants are built
         * only on the first call. Later calls return the same code object.
         */
        public PyCode getMain() {
            if (mainCode == null) {
                initConstants();
            }
            return mainCode;
        }
        
        /**
         * Each case number must equal the function index given to the matching newCode call in
         * initConstants. An index outside 0 to 7 returns null.
         */
        public PyObject call_function(int index, PyFrame frame) {
            switch (index){
                case 0:
                return init(frame);
                case 1:
                return registerCB(frame);
                case 2:
                return clearHilighted(frame);
                case 3:
                return activeCB(frame);
                case 4:
                return actionPerformed(frame);
                case 5:
                return instrumentCB(frame);
                case 6:
                return defineClass(frame);
                case 7:
                return moduleMain(frame);
                default:
                return null;
            }
        }
        
        /**
         * Stores the plain attributes first, so every instance has name, hostname, hilight_colors,
         * an empty hilighted list, ACTIVE true and keyboardChannel None, even when no MIDI setup
         * follows.
         */
        private static PyObject init(PyFrame frame) {
            frame.getlocal(0).__setattr__("name", frame.getlocal(1));
            if (frame.getglobal("DEBUG").__nonzero__()) {
                Py.println(Py.None, frame.getlocal(0).__getattr__("name"));
            }
            frame.getlocal(0).__setattr__("hostname", frame.getlocal(2));
            frame.getlocal(0).__setattr__("hilight_colors", frame.getlocal(3));
            frame.getlocal(0).__setattr__("hilighted", new PyList(new PyObject[] {
                
            }));
            frame.getlocal(0).__setattr__("cpCB", frame.getglobal("None"));
            frame.getlocal(0).__setattr__("cp", frame.getglobal("None"));
            frame.getlocal(0).__setattr__("orch", frame.getglobal("None"));
            frame.getlocal(0).__setattr__("ACTIVE", frame.getglobal("True"));
            frame.getlocal(0).__setattr__("keyboardChannel", frame.getglobal("None"));
            // If INITIALIZE_MIDI is false, the method returns here and synth, rcv, sb,
            // instruments, instlist, bank and program are never set. instrumentCB reads those, so
            // it only works on instances created with a true fourth argument.
            if (frame.getlocal(4).__not__().__nonzero__()) {
                return Py.None;
            }
            frame.getlocal(0).__setattr__("synth", frame.getglobal("MidiSystem").__getattr__("getSynthesizer").__call__());
            // The synthesizer is opened only if it is not already open.
            if (frame.getlocal(0).__getattr__("synth").invoke("isOpen").__not__().__nonzero__()) {
                frame.getlocal(0).__getattr__("synth").invoke("open");
            }
            frame.getlocal(0).__setattr__("rcv", frame.getlocal(0).__getattr__("synth").invoke("getReceiver"));
            frame.getlocal(0).__setattr__("keyboardChannel", frame.getglobal("None"));
            frame.getlocal(0).__setattr__("channelNo", zero);
            if (frame.getlocal(2).__getslice__(zero, seven, null)._eq(httpPrefix).__nonzero__()) {
                frame.getlocal(0).__setattr__("sb", frame.getglobal("MidiSystem").__getattr__("getSoundbank").__call__(frame.getglobal("URL").__call__(frame.getlocal(2)._add(deluxeSoundbankPath))));
            } else {
                frame.getlocal(0).__setattr__("sb", frame.getglobal("MidiSystem").__getattr__("getSoundbank").__call__(frame.getglobal("File").__call__(frame.getlocal(2)._add(emgSoundbankName))));
                // keyboardChannel is looked up only in the file branch, so after a URL load it
                // stays None and instrumentCB skips its program changes. If getChannels fails or
                // has no first element, the error is printed and keyboardChannel stays None.
                try {
                    frame.getlocal(0).__setattr__("keyboardChannel", frame.getlocal(0).__getattr__("synth").invoke("getChannels").__getitem__(zero));
                } catch (Throwable ex) {
                    PyException pyEx = Py.setException(ex, frame);
                    // Only exceptions matching Python's Exception are caught; anything else is
                    // rethrown unchanged.
                    if (!Py.matchException(pyEx, frame.getglobal("Exception"))) {
                        throw pyEx;
                    }
                    frame.setlocal(8, pyEx.value);
                    Py.println(Py.None, frame.getlocal(8));
                }
            }
            frame.setlocal(5, frame.getlocal(0).__getattr__("sb").invoke("getInstruments"));
            frame.setlocal(9, new PyList(new PyObject[] {
                
            }));
            // Walks the instruments by index and appends each name. instlist[i] is then the name
            // of instruments[i], which is the pairing instrumentCB depends on when it maps a
            // selected name back to an instrument.
            PyObject iter = frame.getglobal("range").__call__(frame.getglobal("len").__call__(frame.getlocal(5))).__iter__();
            PyObject item;
            while ((item = iter.__iternext__()) != null) {
                frame.setlocal(7, item);
                frame.setlocal(6, frame.getlocal(5).__getitem__(frame.getlocal(7)));
                frame.getlocal(9).invoke("append", frame.getlocal(6).invoke("getName"));
            }
            frame.getlocal(0).__setattr__("instruments", frame.getlocal(5));
            frame.getlocal(0).__setattr__("instlist", frame.getlocal(9));
            // bank and program start as the first instrument's patch. A soundbank with no
            // instruments raises IndexError here, after instruments and instlist have already been
            // stored.
            frame.getlocal(0).__setattr__("bank", frame.getlocal(0).__getattr__("instruments").__getitem__(zero).invoke("getPatch").invoke("getBank"));
            frame.getlocal(0).__setattr__("program", frame.getlocal(0).__getattr__("instruments").__getitem__(zero).invoke("getPatch").invoke("getProgram"));
            return Py.None;
        }
        
        /**
         * Only stores the callback. Nothing in this class calls cpCB afterwards.
         */
        private static PyObject registerCB(PyFrame frame) {
            frame.getlocal(0).__setattr__("cpCB", frame.getlocal(1));
            return Py.None;
        }
        
        /**
         * Empties the list in place by popping until its length is zero, rather than assigning a
         * new list. Any other holder of the same list object therefore sees it cleared too.
         */
        private static PyObject clearHilighted(PyFrame frame) {
            while (frame.getglobal("len").__call__(frame.getlocal(0).__getattr__("hilighted")).__nonzero__()) {
                frame.getlocal(0).__getattr__("hilighted").invoke("pop");
            }
            return Py.None;
        }
        
        /**
         * Toggles ACTIVE. Only the switch from active to inactive clears the highlights and calls
         * updateUI on the instance; switching back on changes just the flag.
         */
        private static PyObject activeCB(PyFrame frame) {
            if (frame.getglobal("DEBUG").__nonzero__()) {
                Py.printComma(Py.None, frame.getlocal(0).__getattr__("name"));
                Py.println(Py.None, activeCBName);
            }
            if (frame.getlocal(0).__getattr__("ACTIVE").__nonzero__()) {
                frame.getlocal(0).__setattr__("ACTIVE", frame.getglobal("False"));
                frame.getlocal(0).invoke("clear_hilighted");
                frame.getlocal(0).invoke("updateUI");
            } else {
                frame.getlocal(0).__setattr__("ACTIVE", frame.getglobal("True"));
            }
            return Py.None;
        }
        
        /**
         * Bears the method name Swing uses for action events and forwards the event unchanged to
         * instrumentCB, so an instance can handle a combo box's action events.
         */
        private static PyObject actionPerformed(PyFrame frame) {
            frame.getlocal(0).invoke("instrumentCB", frame.getlocal(1));
            return Py.None;
        }
        
        /**
         * The event source must offer getSelectedItem. Its selected value must be one of the names
         * in instlist, otherwise list.index raises ValueError.
         */
        private static PyObject instrumentCB(PyFrame frame) {
            if (frame.getglobal("DEBUG").__nonzero__()) {
                Py.println(Py.None, instrumentCBName);
            }
            frame.setlocal(2, frame.getlocal(1).invoke("getSource").invoke("getSelectedItem"));
            // list.index returns the first match. If two instruments share a name, selecting that
            // name always loads the earlier one.
            frame.setlocal(7, frame.getlocal(0).__getattr__("instlist").invoke("index", frame.getlocal(2)));
            if (frame.getglobal("DEBUG").__nonzero__()) {
                Py.printComma(Py.None, loadingText);
                Py.println(Py.None, frame.getlocal(0).__getattr__("instruments").__getitem__(frame.getlocal(7)));
            }
            // The instrument is loaded into the synthesizer before the program change is sent, so
            // the bank and program chosen below are available on the channel.
            frame.getlocal(0).__getattr__("synth").invoke("loadInstrument", frame.getlocal(0).__getattr__("instruments").__getitem__(frame.getlocal(7)));
            frame.setlocal(5, frame.getlocal(0).__getattr__("instruments").__getitem__(frame.getlocal(7)).invoke("getPatch").invoke("getBank"));
            frame.setlocal(4, frame.getlocal(0).__getattr__("instruments").__getitem__(frame.getlocal(7)).invoke("getPatch").invoke("getProgram"));
            frame.getlocal(0).__setattr__("bank", frame.getlocal(5));
            frame.getlocal(0).__setattr__("program", frame.getlocal(4));
            // Program changes are sent only when init stored a keyboardChannel (file-loaded
            // soundbank with channels present). In that case the change goes to channel zero of
            // the synthesizer and then to keyboardChannel. Either way, the instance's bank and
            // program have already been updated above.
            if (frame.getlocal(0).__getattr__("keyboardChannel").__nonzero__()) {
                frame.setlocal(6, frame.getlocal(0).__getattr__("synth").invoke("getChannels"));
                frame.setlocal(3, frame.getlocal(6).__getitem__(zero));
                frame.getlocal(3).invoke("programChange", frame.getlocal(5), frame.getlocal(4));
                frame.getlocal(0).__getattr__("keyboardChannel").invoke("programChange", frame.getlocal(5), frame.getlocal(4));
            }
            if (frame.getglobal("DEBUG").__nonzero__()) {
                Py.println(Py.None, doneText);
            }
            return Py.None;
        }
        
        /**
         * Runs as the class body. Each method becomes a function over the module globals with an
         * empty defaults array, so every parameter must be passed; for example, __init__ needs
         * name, hostname, hilight_colors and INITIALIZE_MIDI. The returned locals dict becomes the
         * class namespace.
         */
        private static PyObject defineClass(PyFrame frame) {
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {
                
            }, initCode));
            frame.setlocal("registerCB", new PyFunction(frame.f_globals, new PyObject[] {
                
            }, registerCBCode));
            frame.setlocal("clear_hilighted", new PyFunction(frame.f_globals, new PyObject[] {
                
            }, clearHilightedCode));
            frame.setlocal("activeCB", new PyFunction(frame.f_globals, new PyObject[] {
                
            }, activeCBCode));
            frame.setlocal("actionPerformed", new PyFunction(frame.f_globals, new PyObject[] {
                
            }, actionPerformedCode));
            frame.setlocal("instrumentCB", new PyFunction(frame.f_globals, new PyObject[] {
                
            }, instrumentCBCode));
            return frame.getf_locals();
        }
        
        /**
         * Runs with the module dict as both globals and locals. The names bound here, such as
         * MidiSystem, File, URL and DEBUG, are the globals that the class methods later read
         * through getglobal.
         */
        private static PyObject moduleMain(PyFrame frame) {
            frame.setglobal("__file__", sourceFileName);
            frame.setlocal("java", imp.importOne("java", frame));
            frame.setlocal("javax", imp.importOne("javax", frame));
            // Importing a dotted name binds its top-level package, so after these lines "javax"
            // and "java" still name the top-level packages.
            frame.setlocal("javax", imp.importOne("javax.swing", frame));
            frame.setlocal("java", imp.importOne("java.awt", frame));
            PyObject[] objects = imp.importFrom("java.awt", new String[] {
                "Color", "BorderLayout", "FlowLayout"
            }, frame);
            frame.setlocal("Color", objects[0]);
            frame.setlocal("BorderLayout", objects[1]);
            frame.setlocal("FlowLayout", objects[2]);
            frame.setlocal("JPanel", imp.importFrom("javax.swing", new String[] {
                "JPanel"
            }, frame)[0]);
            imp.importAll("javax.swing", frame);
            // The wildcard import of javax.sound.midi is what brings MidiSystem into the module
            // globals that init uses.
            imp.importAll("javax.sound.midi", frame);
            frame.setlocal("ImageIO", imp.importFrom("javax.imageio", new String[] {
                "ImageIO"
            }, frame)[0]);
            imp.importAll("java.io", frame);
            imp.importAll("java.net", frame);
            frame.setlocal("File", imp.importFrom("java.io", new String[] {
                "File"
            }, frame)[0]);
            frame.setlocal("URL", imp.importFrom("java.net", new String[] {
                "URL"
            }, frame)[0]);
            // DEBUG is set to true here, so every DEBUG-guarded print in the class methods runs.
            frame.setlocal("DEBUG", frame.getname("True"));
            // The class is created with no base classes. Its body is defineClassCode, which
            // dispatches to defineClass and yields the method dict.
            frame.setlocal("MFCInstrument", Py.makeClass("MFCInstrument", new PyObject[] {
                
            }, defineClassCode, null));
            return Py.None;
        }
        
    }
}

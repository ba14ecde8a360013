/*
 * Builds a Python module named pyld inside the Jython runtime and defines in it one class, Pyld,
 * whose constructor stores a host name and fills in default note, tempo, hand-list and image
 * settings on the new instance. Two entry points lead into the same module code: moduleDictInit
 * runs it into a dictionary supplied by the caller, and main starts a full runtime through
 * Py.runMain. Both go through _PyInner, which builds shared constants on first use and maps
 * code-object indexes to its static body methods. The module body creates the class, the class
 * body binds __init__, and __init__ runs once per new instance.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;

public class pyld {
    /**
     * Key/value pairs read in order, so the array must keep an even length. This set is handed to
     * Py.runMain by main.
     */
    static String[] mainProperties = {
        "python.modules.builtin", "exceptions:org.python.core.exceptions",
    };
    static String[] proxyProperties = {
        "python.modules.builtin", "exceptions:org.python.core.exceptions",
        "python.options.showJavaExceptions", "true",
    };
    /**
     * Entries alternate between a package name and either null or one comma-separated string of
     * class names from that package. The array is read in pairs, so adding a package always means
     * adding two entries.
     */
    static String[] packages = {
        "javax.swing.tree", null, "java.awt.color", null, "javax.swing.filechooser", null, 
        "javax.imageio", "ImageWriter,ImageReadParam,IIOParam,ImageWriteParam,ImageReader," +
        "IIOImage,IIOParamController,ImageTranscoder,ImageTypeSpecifier,ImageIO,IIOException", 
        "javax.swing.undo", null, "java.io", "InterruptedIOException,ByteArrayInputStream,FilterWriter," +
        "StreamCorruptedException,DataOutput,BufferedInputStream,FileDescriptor,OutputStream," +
        "IOException,ByteArrayOutputStream,LineNumberReader,Console,CharArrayReader," +
        "ObjectInputStream,ObjectStreamConstants,BufferedReader,ObjectInputValidation," +
        "Reader,PrintStream,OptionalDataException,FilenameFilter,FileWriter,InputStreamReader," +
        "FileReader,InputStream,UTFDataFormatException,ObjectStreamClass," +
        "SerializablePermission,Flushable,UnsupportedEncodingException,DataInput,PipedWriter," +
        "StringBufferInputStream,StringReader,SequenceInputStream,FileInputStream,File,StringWriter," +
        "FileNotFoundException,WriteAbortedException,ObjectOutputStream,DataInputStream,StreamTokenizer," +
        "FileOutputStream,PushbackReader,RandomAccessFile,Externalizable,FilterReader," +
        "InvalidObjectException,OutputStreamWriter,EOFException,PipedReader,CharConversionException," +
        "ObjectStreamException,BufferedOutputStream,SyncFailedException,ObjectInput," +
        "PushbackInputStream,BufferedWriter,ObjectOutput,PrintWriter,LineNumberInputStream," +
        "IOError,DataOutputStream,NotActiveException,FileFilter,PipedOutputStream," +
        "PipedInputStream,FilterInputStream,Closeable,NotSerializableException," +
        "FilePermission,InvalidClassException,Writer,Serializable,ObjectStreamField," +
        "CharArrayWriter,FilterOutputStream", "java.awt.peer", null, "javax.imageio.event", 
        null, "java.awt.dnd", null, "javax.swing.text", null, "java.awt.geom", null,
        "javax.swing.table", null, "java.awt.print", null, "javax.swing.plaf", null,
        "javax.swing.colorchooser", null, "javax.swing.border", null,
        "javax.imageio.stream", null, "javax.imageio.metadata", null,
        "java.awt.datatransfer", null, "javax.imageio.spi", null, "javax.sound.midi",
        "MidiEvent,MetaEventListener,MetaMessage,MidiChannel,SoundbankResource," +
        "ShortMessage,Instrument,Receiver,MidiDevice,Patch,SysexMessage,Track,Sequence," +
        "Sequencer,InvalidMidiDataException,MidiDeviceReceiver,MidiDeviceTransmitter," +
        "MidiUnavailableException,Transmitter,VoiceStatus,MidiMessage,MidiFileFormat," +
        "MidiSystem,ControllerEventListener,Soundbank,Synthesizer", "java.awt.event", 
        null, "javax.sound.midi.spi", null, "java.awt", "RenderingHints,Cursor," +
        "RadialGradientPaint,Window,GridLayout,Dialog,MenuContainer,MediaTracker,BufferCapabilities," +
        "Robot,Paint,Menu,Composite,Button,SystemTray,HeadlessException,MenuBar," +
        "ScrollPaneAdjustable,Canvas,AWTError,AWTKeyStroke,Checkbox,GraphicsEnvironment,FlowLayout," +
        "FileDialog,Polygon,GraphicsDevice,PrintJob,TextComponent,Font,Shape,SecondaryLoop," +
        "Container,MouseInfo,Graphics2D,TexturePaint,AlphaComposite,ItemSelectable,PrintGraphics," +
        "Point,PageAttributes,Choice,LayoutManager2,AWTEventMulticaster,CheckboxGroup,AWTException," +
        "Image,AWTEvent,GraphicsConfiguration,ComponentOrientation,List," +
        "GraphicsConfigTemplate,Rectangle,Dimension,Desktop,ContainerOrderFocusTraversalPolicy," +
        "CompositeContext,Frame,Component,GridBagLayout,LayoutManager,EventQueue,KeyEventDispatcher," +
        "SplashScreen,Insets,GradientPaint,GridBagLayoutInfo,SystemColor,Graphics," +
        "DefaultKeyboardFocusManager,AWTPermission,TrayIcon,ScrollPane,PopupMenu,BasicStroke," +
        "DefaultFocusTraversalPolicy,JobAttributes,MenuComponent,FocusTraversalPolicy,TextArea," +
        "ActiveEvent,KeyboardFocusManager,Color,FontFormatException,Scrollbar,DisplayMode,Toolkit," +
        "MenuShortcut,ImageCapabilities,MultipleGradientPaint,Label,Transparency,CheckboxMenuItem," +
        "Adjustable,PointerInfo,LinearGradientPaint,FontMetrics,GridBagConstraints,Stroke," +
        "BorderLayout,IllegalComponentStateException,TextField,KeyEventPostProcessor,MenuItem," +
        "CardLayout,Event,PaintContext,Panel", "java.awt.image", null, "javax.swing", "UIManager," +
        "JMenu,JSplitPane,KeyStroke,ProgressMonitor,ActionMap,JLayer,InputVerifier,JOptionPane," +
        "ListSelectionModel,JToolBar,PopupFactory,JList,SortOrder,JApplet," +
        "JPasswordField,DefaultFocusManager,ViewportLayout,ImageIcon,ListCellRenderer," +
        "LayoutFocusTraversalPolicy,UnsupportedLookAndFeelException,ComboBoxEditor,JTree," +
        "JFormattedTextField,AbstractSpinnerModel,DefaultListCellRenderer,JScrollPane," +
        "JEditorPane,JButton,JInternalFrame,SwingConstants,JColorChooser,CellRendererPane," +
        "JDesktopPane,JRootPane,RowSorter,RowFilter,AbstractListModel,JMenuBar,OverlayLayout," +
        "JTabbedPane,DefaultComboBoxModel,Spring,AbstractCellEditor,ScrollPaneConstants," +
        "Icon,JTextPane,ButtonModel,RepaintManager,SpinnerNumberModel,DebugGraphics,JPanel," +
        "JTable,SortingFocusTraversalPolicy,ButtonGroup,JWindow,JComponent,BoundedRangeModel," +
        "Scrollable,JSeparator,Timer,JProgressBar,JCheckBoxMenuItem,DefaultRowSorter," +
        "Renderer,JLayeredPane,CellEditor,LookAndFeel,TransferHandler,JDialog,JFileChooser," +
        "ListModel,DefaultListModel,JRadioButtonMenuItem,SwingWorker,SizeRequirements," +
        "JToggleButton,SpinnerDateModel,ComponentInputMap,SizeSequence,JLabel,DesktopManager," +
        "DefaultDesktopManager,JRadioButton,AbstractButton,DefaultListSelectionModel," +
        "LayoutStyle,SpinnerModel,BorderFactory,JMenuItem,Popup,JCheckBox,FocusManager," +
        "JViewport,ToolTipManager,DefaultButtonModel,JTextArea,JSpinner," +
        "JSlider,AbstractAction,DefaultCellEditor,ScrollPaneLayout,Action," +
        "DefaultBoundedRangeModel,MenuSelectionManager,WindowConstants,JComboBox," +
        "GroupLayout,SwingUtilities,ProgressMonitorInputStream,MutableComboBoxModel," +
        "DropMode,JTextField,MenuElement,DefaultSingleSelectionModel," +
        "RootPaneContainer,JToolTip,SpringLayout,Painter,SingleSelectionModel," +
        "InputMap,GrayFilter,UIDefaults,BoxLayout,InternalFrameFocusTraversalPolicy," +
        "JScrollBar,JFrame,Box,JPopupMenu,ComboBoxModel,SpinnerListModel", 
        "org.python.core", null, "java.lang", null, "java.util", null,
        "java.awt.im", null, "java.net", "Authenticator,URLDecoder,SocketException," +
        "ResponseCache,ProtocolException,DatagramSocketImpl,JarURLConnection,BindException," +
        "URLClassLoader,URL,URI,HttpRetryException,NoRouteToHostException,ConnectException," +
        "MulticastSocket,Proxy,SocketOptions,DatagramSocketImplFactory,Inet6Address," +
        "StandardProtocolFamily,CookiePolicy,CacheRequest,PasswordAuthentication,UnknownHostException," +
        "NetPermission,SecureCacheResponse,SocketTimeoutException,SocketImpl,UnknownServiceException," +
        "URLEncoder,Inet4Address,URISyntaxException,SocketPermission,ServerSocket,FileNameMap,InetAddress," +
        "PortUnreachableException,URLStreamHandler,HttpCookie,URLConnection,Socket,ContentHandler," +
        "InetSocketAddress,NetworkInterface,CacheResponse,ProtocolFamily,DatagramSocket,IDN," +
        "StandardSocketOptions,URLStreamHandlerFactory,CookieHandler,SocketImplFactory,SocketOption," +
        "CookieManager,DatagramPacket,ContentHandlerFactory,InterfaceAddress,MalformedURLException," +
        "SocketAddress,HttpURLConnection,ProxySelector,CookieStore", "javax.swing.event", null, 
        "java.awt.font", null, "javax.imageio.plugins", null, 
    };
    /**
     * Runs the module code with the given dictionary as both globals and locals, so the class Pyld
     * and __file__ end up as entries in that dictionary.
     */
    public static void moduleDictInit(PyObject dict) {
        // Set before the code runs, so the module body already sees its own name while it
        // executes.
        dict.__setitem__("__name__", new PyString("pyld"));
        // getMain builds the constants on the first call, so this works even when main was never
        // called.
        Py.runCode(new _PyInner().getMain(), dict, dict);
    }

    /**
     * Starts a standalone runtime that runs this module as the main program.
     */
    public static void main(String[] args) throws Exception {
        // One slot longer than args so the module name can sit at index 0. With no arguments the
        // array is just {"pyld"}; with {"a", "b"} it becomes {"pyld", "a", "b"}.
        String[] arguments = new String[args.length + 1];
        arguments[0] = "pyld";
        System.arraycopy(args, 0, arguments, 1, args.length);
        // Passes the inner class, the argument array, the package table and the main properties,
        // along with a list of module names that includes this one.
        Py.runMain(_PyInner.class, arguments, packages, mainProperties, "", 
        new String[] {"UserDict", "tile", "javashell", "string", "popen2", "mfcinstrument", "scroll_tab", 
        "threading", "keyboard", "repr", "atexit", "sre", "scroll_staff", "StringIO", "copy_reg", "debug", 
        "random", "getopt", "MFC", "sre_parse", "sre_compile", "music", "help", "traceback", "sre_constants", 
        "pyld", "javapath", "gstaff", "re", "spot", "warnings", "stat", "linecache", "c5panel", "javaos", 
        "guitar", "copy", "orch"});
    }

    /**
     * Acts as the function table for every code object in this module. Each PyCode built in
     * initConstants carries an index, and call_function maps that index back to a static method
     * here.
     */
    public static class _PyInner extends PyFunctionTable implements PyRunnable {
        private static PyObject moddoc$1;
        private static PyObject midi$2;
        private static PyObject tempo$3;
        private static PyObject img_dir$4;
        private static PyObject image_name$6;
        private static PyObject tempo_str$7;
        private static PyObject __file__$5;
        /**
         * Set to a new _PyInner inside initConstants and passed to every Py.newCode call, so all
         * three code objects dispatch through the same table.
         */
        private static PyFunctionTable funcTable;
        private static PyCode __init__$1;
        private static PyCode Pyld$3;
        private static PyCode main$4;

        /**
         * Fills every static field in one pass. getMain calls it only while main$4 is still null,
         * so a single call normally serves all later uses.
         */
        private static void initConstants() {
            moddoc$1 = Py.newString("\n**********************************************************\n\n" +
        "    Organization    :Sample Works | Software@Sample\n\n" +
        "    Website         :www.sampleworks.example\n\n" +
        "    Author          :Jane Doe\n\n" +
        "    Email           :jane.doe@mail.example\n\n" +
        "    Copyright       :(C) 2006-2011 Sample Works\n\n" +
        "    License         :GPLv3\n\n" +
        "***********************************************************\n");
            // Shared by every instance. __init__ assigns this same object to each new instance's
            // midi attribute rather than making a new one.
            midi$2 = Py.newInteger(60);
            tempo$3 = Py.newInteger(4);
            img_dir$4 = Py.newString("img/");
            image_name$6 = Py.newString("notehead-0.png");
            tempo_str$7 = Py.newString("4");
            __file__$5 = Py.newString("/Users/sampleworks/A2011/MFC-3.5/pyld.py");
            funcTable = new _PyInner();
            // Declares two arguments, self and hostname, in that order, which is why __init__$1
            // reads them as locals 0 and 1. Table index 0 selects case 0 in call_function.
            __init__$1 = Py.newCode(2, new String[]{"self", "hostname"}, "/Users/sampleworks/A2011/MFC-3.5/pyld.py", "__init__", false, false, funcTable, 0, null, null, 0, 17);
            // Class-body code with no arguments; table index 1 routes to Pyld$3.
            Pyld$3 = Py.newCode(0, new String[]{}, "/Users/sampleworks/A2011/MFC-3.5/pyld.py", "Pyld", false, false, funcTable, 1, null, null, 0, 16);
            // Module-body code with no arguments; table index 2 routes to main$4. getMain returns
            // this object.
            main$4 = Py.newCode(0, new String[]{}, "/Users/sampleworks/A2011/MFC-3.5/pyld.py", "main", false, false, funcTable, 2, null, null, 0, 16);
        }

        /**
         * Uses main$4 as the sign that the constants exist. Because initConstants assigns it last,
         * main$4 is still null if that method fails partway.
         */
        public PyCode getMain() {
            if (main$4 == null) initConstants();
            return main$4;
        }

        /**
         * The runtime calls this with the index stored in the code object being run. Any index
         * other than 0, 1 or 2 returns null.
         */
        public PyObject call_function(int index, PyFrame frame) {
            switch (index){
                case 0: return __init__$1(frame);
                case 1: return Pyld$3(frame);
                case 2: return main$4(frame);
                default: return null;
            }
        }

        /**
         * Local 0 is the instance being built and local 1 is the hostname argument. Each call
         * makes new list objects, so two instances never share their RH, LH, tempo or image_names
         * lists. The midi and img_dir values, and the string inside image_names, are the same
         * shared constants on every instance.
         */
        private static PyObject __init__$1(PyFrame frame) {
            frame.getlocal(0).__setattr__("hostname", frame.getlocal(1));
            frame.getlocal(0).__setattr__("midi", midi$2);
            // Holds two references to the same integer constant.
            frame.getlocal(0).__setattr__("tempo", new PyList(new PyObject[] {tempo$3, tempo$3}));
            frame.getlocal(0).__setattr__("RH", new PyList(new PyObject[] {}));
            frame.getlocal(0).__setattr__("LH", new PyList(new PyObject[] {}));
            frame.getlocal(0).__setattr__("img_dir", img_dir$4);
            frame.getlocal(0).__setattr__("image_names", new PyList(new PyObject[] {image_name$6}));
            // Assigns tempo a second time, so after __init__ returns the attribute holds a list of
            // two references to the string constant, not the integer list set earlier.
            frame.getlocal(0).__setattr__("tempo", new PyList(new PyObject[] {tempo_str$7, tempo_str$7}));
            // Returns None because __init__ must not return any other value.
            return Py.None;
        }

        /**
         * Runs as the body of class Pyld. The only name it binds is __init__.
         */
        private static PyObject Pyld$3(PyFrame frame) {
            // Wraps code object __init__$1 with the module globals and an empty defaults array, so
            // callers must always pass hostname.
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {}, __init__$1));
            // The local namespace returned here becomes the new class's attribute dictionary.
            return frame.getf_locals();
        }

        /**
         * Module body: it only sets __file__ and defines the class. No instance is created and no
         * method is called here.
         */
        private static PyObject main$4(PyFrame frame) {
            frame.setglobal("__file__", __file__$5);
            // Builds the class with no base classes, using Pyld$3 as its body, then binds it as
            // Pyld in the module namespace.
            frame.setlocal("Pyld", Py.makeClass("Pyld", new PyObject[] {}, Pyld$3, null));
            return Py.None;
        }

    }
}

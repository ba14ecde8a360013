/*
 * Defines a Python-level Tile class, run on the Jython runtime, that loads an image from a URL or
 * a local file and keeps the image's size and a top-left position worked out from a center point.
 * Both moduleDictInit and main run the module body. The module body imports ImageIO, File and URL
 * into the module namespace and then builds Tile from a class body that binds __init__ and
 * SetCenter. Each Python-level call comes back into Java through call_function, which maps the
 * index stored in a code object to one of four static methods. The constants and code objects are
 * built by initConstants on the first getMain call and then shared by every frame.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.imp;

/*
Compiled Jython module providing the Tile class.
*/
public class tile extends java.lang.Object {

    static String[] mainProperties = new String[] {"python.modules.builtin","exceptions:org.python.core.exceptions"};

    /**
     * Holds the same two entries as mainProperties, plus a second key/value pair, in the same flat
     * alternating key, value layout.
     */
    static String[] proxyProperties = new String[] {"python.modules.builtin","exceptions:org.python.core.exceptions","python.options.showJavaExceptions","true"};

    /**
     * A flat array of pairs: a package name, then either null or a comma-separated list of class
     * names from that package.
     */
    static String[] packages = new String[] {"javax.swing.tree",null,"java.awt.color",null,"javax.swing.filechooser",null,"javax.imageio","ImageWriter,ImageReadParam,IIOParam,ImageWriteParam,ImageReader,IIOImage,IIOParamController,ImageTranscoder,ImageTypeSpecifier,ImageIO,IIOException","javax.swing.undo",null,"java.io","InterruptedIOException,ByteArrayInputStream,FilterWriter,StreamCorruptedException,DataOutput,BufferedInputStream,FileDescriptor,OutputStream,IOException,ByteArrayOutputStream,LineNumberReader,Console,CharArrayReader,ObjectInputStream,ObjectStreamConstants,BufferedReader,ObjectInputValidation,Reader,PrintStream,OptionalDataException,FilenameFilter,FileWriter,InputStreamReader,FileReader,InputStream,UTFDataFormatException,ObjectStreamClass,SerializablePermission,Flushable,UnsupportedEncodingException,DataInput,PipedWriter,StringBufferInputStream,StringReader,SequenceInputStream,FileInputStream,File,StringWriter,FileNotFoundException,WriteAbortedException,ObjectOutputStream,DataInputStream,StreamTokenizer,FileOutputStream,PushbackReader,RandomAccessFile,Externalizable,FilterReader,InvalidObjectException,OutputStreamWriter,EOFException,PipedReader,CharConversionException,ObjectStreamException,BufferedOutputStream,SyncFailedException,ObjectInput,PushbackInputStream,BufferedWriter,ObjectOutput,PrintWriter,LineNumberInputStream,IOError,DataOutputStream,NotActiveException,FileFilter,PipedOutputStream,PipedInputStream,FilterInputStream,Closeable,NotSerializableException,FilePermission,InvalidClassException,Writer,Serializable,ObjectStreamField,CharArrayWriter,FilterOutputStream","java.awt.peer",null,"javax.imageio.event",null,"java.awt.dnd",null,"javax.swing.text",null,"java.awt.geom",null,"javax.swing.table",null,"java.awt.print",null,"javax.swing.plaf",null,"javax.swing.colorchooser",null,"javax.swing.border",null,"javax.imageio.stream",null,"javax.imageio.metadata",null,"java.awt.datatransfer",null,"javax.imageio.spi",null,"javax.sound.midi","MidiEvent,MetaEventListener,MetaMessage,MidiChannel,SoundbankResource,ShortMessage,Instrument,Receiver,MidiDevice,Patch,SysexMessage,Track,Sequence,Sequencer,InvalidMidiDataException,MidiDeviceReceiver,MidiDeviceTransmitter,MidiUnavailableException,Transmitter,VoiceStatus,MidiMessage,MidiFileFormat,MidiSystem,ControllerEventListener,Soundbank,Synthesizer","java.awt.event",null,"javax.sound.midi.spi",null,"java.awt","RenderingHints,Cursor,RadialGradientPaint,Window,GridLayout,Dialog,MenuContainer,MediaTracker,BufferCapabilities,Robot,Paint,Menu,Composite,Button,SystemTray,HeadlessException,MenuBar,ScrollPaneAdjustable,Canvas,AWTError,AWTKeyStroke,Checkbox,GraphicsEnvironment,FlowLayout,FileDialog,Polygon,GraphicsDevice,PrintJob,TextComponent,Font,Shape,SecondaryLoop,Container,MouseInfo,Graphics2D,TexturePaint,AlphaComposite,ItemSelectable,PrintGraphics,Point,PageAttributes,Choice,LayoutManager2,AWTEventMulticaster,CheckboxGroup,AWTException,Image,AWTEvent,GraphicsConfiguration,ComponentOrientation,List,GraphicsConfigTemplate,Rectangle,Dimension,Desktop,ContainerOrderFocusTraversalPolicy,CompositeContext,Frame,Component,GridBagLayout,LayoutManager,EventQueue,KeyEventDispatcher,SplashScreen,Insets,GradientPaint,GridBagLayoutInfo,SystemColor,Graphics,DefaultKeyboardFocusManager,AWTPermission,TrayIcon,ScrollPane,PopupMenu,BasicStroke,DefaultFocusTraversalPolicy,JobAttributes,MenuComponent,FocusTraversalPolicy,TextArea,ActiveEvent,KeyboardFocusManager,Color,FontFormatException,Scrollbar,DisplayMode,Toolkit,MenuShortcut,ImageCapabilities,MultipleGradientPaint,Label,Transparency,CheckboxMenuItem,Adjustable,PointerInfo,LinearGradientPaint,FontMetrics,GridBagConstraints,Stroke,BorderLayout,IllegalComponentStateException,TextField,KeyEventPostProcessor,MenuItem,CardLayout,Event,PaintContext,Panel","java.awt.image",null,"javax.swing","UIManager,JMenu,JSplitPane,KeyStroke,ProgressMonitor,ActionMap,JLayer,InputVerifier,JOptionPane,ListSelectionModel,JToolBar,PopupFactory,JList,SortOrder,JApplet,JPasswordField,DefaultFocusManager,ViewportLayout,ImageIcon,ListCellRenderer,LayoutFocusTraversalPolicy,UnsupportedLookAndFeelException,ComboBoxEditor,JTree,JFormattedTextField,AbstractSpinnerModel,DefaultListCellRenderer,JScrollPane,JEditorPane,JButton,JInternalFrame,SwingConstants,JColorChooser,CellRendererPane,JDesktopPane,JRootPane,RowSorter,RowFilter,AbstractListModel,JMenuBar,OverlayLayout,JTabbedPane,DefaultComboBoxModel,Spring,AbstractCellEditor,ScrollPaneConstants,Icon,JTextPane,ButtonModel,RepaintManager,SpinnerNumberModel,DebugGraphics,JPanel,JTable,SortingFocusTraversalPolicy,ButtonGroup,JWindow,JComponent,BoundedRangeModel,Scrollable,JSeparator,Timer,JProgressBar,JCheckBoxMenuItem,DefaultRowSorter,Renderer,JLayeredPane,CellEditor,LookAndFeel,TransferHandler,JDialog,JFileChooser,ListModel,DefaultListModel,JRadioButtonMenuItem,SwingWorker,SizeRequirements,JToggleButton,SpinnerDateModel,ComponentInputMap,SizeSequence,JLabel,DesktopManager,DefaultDesktopManager,JRadioButton,AbstractButton,DefaultListSelectionModel,LayoutStyle,SpinnerModel,BorderFactory,JMenuItem,Popup,JCheckBox,FocusManager,JViewport,ToolTipManager,DefaultButtonModel,JTextArea,JSpinner,JSlider,AbstractAction,DefaultCellEditor,ScrollPaneLayout,Action,DefaultBoundedRangeModel,MenuSelectionManager,WindowConstants,JComboBox,GroupLayout,SwingUtilities,ProgressMonitorInputStream,MutableComboBoxModel,DropMode,JTextField,MenuElement,DefaultSingleSelectionModel,RootPaneContainer,JToolTip,SpringLayout,Painter,SingleSelectionModel,InputMap,GrayFilter,UIDefaults,BoxLayout,InternalFrameFocusTraversalPolicy,JScrollBar,JFrame,Box,JPopupMenu,ComboBoxModel,SpinnerListModel","org.python.core",null,"java.lang",null,"java.util",null,"java.awt.im",null,"java.net","Authenticator,URLDecoder,SocketException,ResponseCache,ProtocolException,DatagramSocketImpl,JarURLConnection,BindException,URLClassLoader,URL,URI,HttpRetryException,NoRouteToHostException,ConnectException,MulticastSocket,Proxy,SocketOptions,DatagramSocketImplFactory,Inet6Address,StandardProtocolFamily,CookiePolicy,CacheRequest,PasswordAuthentication,UnknownHostException,NetPermission,SecureCacheResponse,SocketTimeoutException,SocketImpl,UnknownServiceException,URLEncoder,Inet4Address,URISyntaxException,SocketPermission,ServerSocket,FileNameMap,InetAddress,PortUnreachableException,URLStreamHandler,HttpCookie,URLConnection,Socket,ContentHandler,InetSocketAddress,NetworkInterface,CacheResponse,ProtocolFamily,DatagramSocket,IDN,StandardSocketOptions,URLStreamHandlerFactory,CookieHandler,SocketImplFactory,SocketOption,CookieManager,DatagramPacket,ContentHandlerFactory,InterfaceAddress,MalformedURLException,SocketAddress,HttpURLConnection,ProxySelector,CookieStore","javax.swing.event",null,"java.awt.font",null,"javax.imageio.plugins",null};

    // modules compiled into this program
    static String[] moduleNames = new String[] {"UserDict","tile","javashell","string","popen2","mfcinstrument","scroll_tab","threading","keyboard","repr","atexit","sre","scroll_staff","StringIO","copy_reg","debug","random","getopt","MFC","sre_parse","sre_compile","music","help","traceback","sre_constants","pyld","javapath","gstaff","re","spot","warnings","stat","linecache","c5panel","javaos","guitar","copy","orch"};

    public tile() {
    }

    /**
     * Sets __name__ before the body runs, so code in the module sees itself as tile. The same dict
     * is passed as both globals and locals, so the imported names and the Tile class end up
     * directly in the caller's dict.
     */
    public static void moduleDictInit(PyObject dict) {
        dict.__setitem__("__name__", new PyString("tile"));
        Py.runCode(new _PyInner().getMain(), dict, dict);
    }

    public static void main(String[] args) throws Exception {
        // the module name goes in front of the command-line arguments
        String[] moduleArgs = new String[args.length + 1];
        moduleArgs[0] = "tile";
        System.arraycopy(args, 0, moduleArgs, 1, args.length);
        // The inner class itself is passed rather than an instance, together with the package
        // table, the main properties and the list of module names.
        Py.runMain(_PyInner.class, moduleArgs, packages, mainProperties, "", moduleNames);
    }

    /**
     * Acts as both the runnable module and the function table. Every code object built in
     * initConstants points back to one shared instance of this class, and that instance dispatches
     * calls by index.
     */
    public static class _PyInner extends PyFunctionTable implements PyRunnable {

        /**
         * These constants stay null until initConstants runs. After that, every call reuses the
         * same objects instead of creating new strings and integers.
         */
        private static PyObject EMPTY_STRING;

        private static PyObject FILE_R1;

        private static PyObject PREFIX_R;

        private static PyObject FILE_R2;

        private static PyObject FILE_R4;

        private static PyObject FILE_R8;

        private static PyObject ZERO;

        private static PyObject SEVEN;

        private static PyObject HTTP_PREFIX;

        private static PyObject TWO;

        private static PyObject ONE;

        private static PyObject SOURCE_PATH;

        /**
         * The single instance that each PyCode below uses to route its calls back into
         * call_function.
         */
        private static PyFunctionTable functionTable;

        /**
         * Each code object carries a fixed index: 0 for __init__, 1 for SetCenter, 2 for the class
         * body and 3 for the module body. These indexes must match the cases in call_function.
         */
        private static PyCode initCode;

        private static PyCode setCenterCode;

        private static PyCode tileClassCode;

        private static PyCode mainCode;

        /**
         * Must run before any frame uses the constants or code objects, because every method below
         * reads these static fields directly.
         */
        private static void initConstants() {
            EMPTY_STRING = Py.newString("");
            FILE_R1 = Py.newString("r1.png");
            PREFIX_R = Py.newString("r");
            FILE_R2 = Py.newString("r2.png");
            FILE_R4 = Py.newString("r4.png");
            FILE_R8 = Py.newString("r8.png");
            ZERO = Py.newInteger(0);
            SEVEN = Py.newInteger(7);
            HTTP_PREFIX = Py.newString("http://");
            TWO = Py.newInteger(2);
            ONE = Py.newInteger(1);
            SOURCE_PATH = Py.newString("/Users/builder/A2011/MFC-3.5/tile.py");
            functionTable = new _PyInner();
            // Declares seven locals in argument order. Their positions in the name array are the
            // indexes initTile$1 passes to getlocal, so self is 0, hostname is 1 and yc is 6.
            initCode = Py.newCode(7,
                    new String[] {"self", "hostname", "img_dir", "img_fname", "duration", "xc", "yc"},
                    "/Users/builder/A2011/MFC-3.5/tile.py", "__init__", false, false, functionTable, 0, null, null, 0,
                    17);
            // Takes two arguments, self and center, and is bound to function-table index 1.
            setCenterCode = Py.newCode(2, new String[] {"self", "center"}, "/Users/builder/A2011/MFC-3.5/tile.py",
                    "SetCenter", false, false, functionTable, 1, null, null, 0, 17);
            // The class body and the module body take no arguments. They use indexes 2 and 3.
            tileClassCode = Py.newCode(0, new String[0], "/Users/builder/A2011/MFC-3.5/tile.py", "Tile", false, false,
                    functionTable, 2, null, null, 0, 16);
            mainCode = Py.newCode(0, new String[0], "/Users/builder/A2011/MFC-3.5/tile.py", "main", false, false,
                    functionTable, 3, null, null, 0, 16);
        }

        @Override
        public PyCode getMain() {
            // Uses mainCode as the marker for lazy setup, because it is the last field
            // initConstants assigns.
            if (mainCode == null) {
                initConstants();
            }
            return mainCode;
        }

        @Override
        public PyObject call_function(int index, PyFrame frame) {
            // The index comes from the code object being executed. An index outside 0 to 3 returns
            // null, which no code object in this module uses.
            switch (index){
                case 0:
                return initTile$1(frame);
                case 1:
                return SetCenter$2(frame);
                case 2:
                return tileClass$3(frame);
                case 3:
                return moduleMain$4(frame);
                default:
                return null;
            }
        }

        // Tile.__init__(self, hostname, img_dir, img_fname, duration, xc, yc)
        private static PyObject initTile$1(PyFrame frame) {
            // The first three parameters are stored unchanged. The image is later located by
            // joining them as plain strings.
            frame.getlocal(0).__setattr__("hostname", frame.getlocal(1));
            frame.getlocal(0).__setattr__("img_dir", frame.getlocal(2));
            frame.getlocal(0).__setattr__("img_fname", frame.getlocal(3));
            // Every tile starts out as not a rest with an empty ly string. The checks below
            // override these values only for the four rest image names.
            frame.getlocal(0).__setattr__("amrest", frame.getglobal("False"));
            frame.getlocal(0).__setattr__("ly", EMPTY_STRING);
            if (!frame.getglobal("False").__nonzero__()) {
                // rest images mark the tile as a rest
                if (frame.getlocal(3)._eq(FILE_R1).__nonzero__()) {
                    // For example, img_fname "r4.png" ends with amrest True and ly "r". A name
                    // such as "n4.png" matches none of the four and keeps False and "".
                    frame.getlocal(0).__setattr__("amrest", frame.getglobal("True"));
                    frame.getlocal(0).__setattr__("ly", PREFIX_R);
                } else if (frame.getlocal(3)._eq(FILE_R2).__nonzero__()) {
                    frame.getlocal(0).__setattr__("amrest", frame.getglobal("True"));
                    frame.getlocal(0).__setattr__("ly", PREFIX_R);
                } else if (frame.getlocal(3)._eq(FILE_R4).__nonzero__()) {
                    frame.getlocal(0).__setattr__("amrest", frame.getglobal("True"));
                    frame.getlocal(0).__setattr__("ly", PREFIX_R);
                } else if (frame.getlocal(3)._eq(FILE_R8).__nonzero__()) {
                    frame.getlocal(0).__setattr__("amrest", frame.getglobal("True"));
                    frame.getlocal(0).__setattr__("ly", PREFIX_R);
                }
            }
            // an http:// host is read as a URL, anything else as a local file
            if (frame.getlocal(1).__getslice__(ZERO, SEVEN, null)._eq(HTTP_PREFIX).__nonzero__()) {
                frame.getlocal(0).__setattr__("img", frame.getglobal("ImageIO").__getattr__("read").__call__(frame.getglobal("URL").__call__(frame.getlocal(1)._add(frame.getlocal(2))._add(frame.getlocal(3)))));
            } else {
                frame.getlocal(0).__setattr__("img", frame.getglobal("ImageIO").__getattr__("read").__call__(frame.getglobal("File").__call__(frame.getlocal(1)._add(frame.getlocal(2))._add(frame.getlocal(3)))));
            }
            frame.getlocal(0).__setattr__("duration", frame.getlocal(4));
            frame.getlocal(0).__setattr__("xc", frame.getlocal(5));
            frame.getlocal(0).__setattr__("yc", frame.getlocal(6));
            // The width and height are read from the loaded image. If ImageIO.read found no reader
            // and returned null, this call fails and the tile is never fully built.
            frame.getlocal(0).__setattr__("w", frame.getlocal(0).__getattr__("img").invoke("getWidth"));
            frame.getlocal(0).__setattr__("h", frame.getlocal(0).__getattr__("img").invoke("getHeight"));
            // On Python 2 integers this division floors. A width of 31 gives w2 = 15. SetCenter
            // relies on w2 and h2, so they must be set here before it is called.
            frame.getlocal(0).__setattr__("w2", frame.getlocal(0).__getattr__("w")._div(TWO));
            frame.getlocal(0).__setattr__("h2", frame.getlocal(0).__getattr__("h")._div(TWO));
            // the tile is centered on (xc, yc)
            frame.getlocal(0).__setattr__("x", frame.getlocal(0).__getattr__("xc")._sub(frame.getlocal(0).__getattr__("w")._div(TWO)));
            frame.getlocal(0).__setattr__("y", frame.getlocal(0).__getattr__("yc")._sub(frame.getlocal(0).__getattr__("h")._div(TWO)));
            return Py.None;
        }

        // Tile.SetCenter(self, center)
        private static PyObject SetCenter$2(PyFrame frame) {
            // center can be any object that supports indexes 0 and 1, such as a tuple or list of
            // two or more items.
            frame.getlocal(0).__setattr__("xc", frame.getlocal(1).__getitem__(ZERO));
            frame.getlocal(0).__setattr__("yc", frame.getlocal(1).__getitem__(ONE));
            // Reuses the half sizes cached by __init__, so calling this before __init__ has set w2
            // and h2 fails. For example, center (200, 50) with w2 = 15 and h2 = 10 gives x = 185
            // and y = 40.
            frame.getlocal(0).__setattr__("x", frame.getlocal(0).__getattr__("xc")._sub(frame.getlocal(0).__getattr__("w2")));
            frame.getlocal(0).__setattr__("y", frame.getlocal(0).__getattr__("yc")._sub(frame.getlocal(0).__getattr__("h2")));
            return Py.None;
        }

        // class Tile body
        private static PyObject tileClass$3(PyFrame frame) {
            // Both functions are created with empty default arrays, so every parameter must be
            // passed by the caller. Their globals are the module's globals, which is where
            // initTile$1 finds ImageIO, File, URL, True and False.
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {
            }, initCode));
            frame.setlocal("SetCenter", new PyFunction(frame.f_globals, new PyObject[] {
            }, setCenterCode));
            // Returns the local namespace, which becomes the class dictionary that makeClass uses.
            return frame.getf_locals();
        }

        // module body
        private static PyObject moduleMain$4(PyFrame frame) {
            frame.setglobal("__file__", SOURCE_PATH);
            // These three imports must run before any Tile is built, because __init__ looks up
            // ImageIO, File and URL as globals at call time.
            frame.setlocal("ImageIO", imp.importFrom("javax.imageio", new String[] {"ImageIO"}, frame)[0]);
            frame.setlocal("File", imp.importFrom("java.io", new String[] {"File"}, frame)[0]);
            frame.setlocal("URL", imp.importFrom("java.net", new String[] {"URL"}, frame)[0]);
            // Tile is created with no base classes, from the body at function-table index 2.
            frame.setlocal("Tile", Py.makeClass("Tile", new PyObject[] {
            }, tileClassCode, null));
            return Py.None;
        }

    }

}

/*
 * Builds a Python module named "debug" whose only class, DebugPanel, is a Swing panel that shows a
 * growing block of text lines in a read-only editor. moduleDictInit or main runs the module body
 * from _PyInner. That body imports Swing and AWT names, sets DEBUG to 0 and creates the DebugPanel
 * class on top of JPanel, backed by the Java DebugPanel class below. _PyInner builds its constants
 * and code objects lazily on the first getMain call, and call_function maps each code object's
 * index to one of four function bodies. A Java DebugPanel links itself to a Python instance
 * through __initProxy__ in every constructor.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.plaf.ComponentUI;

import org.python.core.ClassDictInit;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInstance;
import org.python.core.PyObject;
import org.python.core.PyProxy;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.core.PyTuple;
import org.python.core.imp;

/**
 * Holds the settings shared by both entry points and the two nested classes: the property pairs,
 * the package table and the module body.
 */
public class debug {
    /**
     * Alternating property name and value, handed to Py.runMain when the module is started from
     * the command line.
     */
    static String[] mainProperties = new String[] {
        "python.modules.builtin", "exceptions:org.python.core.exceptions",
    };

    /**
     * Same name/value layout as mainProperties plus one more pair, and used instead of it when a
     * DebugPanel is created from Java and has to start the interpreter through Py.initProxy.
     */
    static String[] proxyProperties = new String[] {
        "python.modules.builtin", "exceptions:org.python.core.exceptions",
        "python.options.showJavaExceptions", "true",
    };

    /**
     * Alternates a package name with either null or a comma-separated list of class names from
     * that package; passed unchanged to Py.runMain and Py.initProxy.
     */
    static String[] packages = new String[] {
        "javax.swing.tree", null,
        "java.awt.color", null,
        "javax.swing.filechooser", null,
        "javax.imageio", "ImageWriter,ImageReadParam,IIOParam,ImageWriteParam,ImageReader,IIOImage,IIOParamController,ImageTranscoder,ImageTypeSpecifier,ImageIO,IIOException",
        "javax.swing.undo", null,
        "java.io", "InterruptedIOException,ByteArrayInputStream,FilterWriter,StreamCorruptedException,DataOutput,BufferedInputStream,FileDescriptor,OutputStream,IOException,ByteArrayOutputStream,LineNumberReader,Console,CharArrayReader,ObjectInputStream,ObjectStreamConstants,BufferedReader,ObjectInputValidation,Reader,PrintStream,OptionalDataException,FilenameFilter,FileWriter,InputStreamReader,FileReader,InputStream,UTFDataFormatException,ObjectStreamClass,SerializablePermission,Flushable,UnsupportedEncodingException,DataInput,PipedWriter,StringBufferInputStream,StringReader,SequenceInputStream,FileInputStream,File,StringWriter,FileNotFoundException,WriteAbortedException,ObjectOutputStream,DataInputStream,StreamTokenizer,FileOutputStream,PushbackReader,RandomAccessFile,Externalizable,FilterReader,InvalidObjectException,OutputStreamWriter,EOFException,PipedReader,CharConversionException,ObjectStreamException,BufferedOutputStream,SyncFailedException,ObjectInput,PushbackInputStream,BufferedWriter,ObjectOutput,PrintWriter,LineNumberInputStream,IOError,DataOutputStream,NotActiveException,FileFilter,PipedOutputStream,PipedInputStream,FilterInputStream,Closeable,NotSerializableException,FilePermission,InvalidClassException,Writer,Serializable,ObjectStreamField,CharArrayWriter,FilterOutputStream",
        "java.awt.peer", null,
        "javax.imageio.event", null,
        "java.awt.dnd", null,
        "javax.swing.text", null,
        "java.awt.geom", null,
        "javax.swing.table", null,
        "java.awt.print", null,
        "javax.swing.plaf", null,
        "javax.swing.colorchooser", null,
        "javax.swing.border", null,
        "javax.imageio.stream", null,
        "javax.imageio.metadata", null,
        "java.awt.datatransfer", null,
        "javax.imageio.spi", null,
        "javax.sound.midi", "MidiEvent,MetaEventListener,MetaMessage,MidiChannel,SoundbankResource,ShortMessage,Instrument,Receiver,MidiDevice,Patch,SysexMessage,Track,Sequence,Sequencer,InvalidMidiDataException,MidiDeviceReceiver,MidiDeviceTransmitter,MidiUnavailableException,Transmitter,VoiceStatus,MidiMessage,MidiFileFormat,MidiSystem,ControllerEventListener,Soundbank,Synthesizer",
        "java.awt.event", null,
        "javax.sound.midi.spi", null,
        "java.awt", "RenderingHints,Cursor,RadialGradientPaint,Window,GridLayout,Dialog,MenuContainer,MediaTracker,BufferCapabilities,Robot,Paint,Menu,Composite,Button,SystemTray,HeadlessException,MenuBar,ScrollPaneAdjustable,Canvas,AWTError,AWTKeyStroke,Checkbox,GraphicsEnvironment,FlowLayout,FileDialog,Polygon,GraphicsDevice,PrintJob,TextComponent,Font,Shape,SecondaryLoop,Container,MouseInfo,Graphics2D,TexturePaint,AlphaComposite,ItemSelectable,PrintGraphics,Point,PageAttributes,Choice,LayoutManager2,AWTEventMulticaster,CheckboxGroup,AWTException,Image,AWTEvent,GraphicsConfiguration,ComponentOrientation,List,GraphicsConfigTemplate,Rectangle,Dimension,Desktop,ContainerOrderFocusTraversalPolicy,CompositeContext,Frame,Component,GridBagLayout,LayoutManager,EventQueue,KeyEventDispatcher,SplashScreen,Insets,GradientPaint,GridBagLayoutInfo,SystemColor,Graphics,DefaultKeyboardFocusManager,AWTPermission,TrayIcon,ScrollPane,PopupMenu,BasicStroke,DefaultFocusTraversalPolicy,JobAttributes,MenuComponent,FocusTraversalPolicy,TextArea,ActiveEvent,KeyboardFocusManager,Color,FontFormatException,Scrollbar,DisplayMode,Toolkit,MenuShortcut,ImageCapabilities,MultipleGradientPaint,Label,Transparency,CheckboxMenuItem,Adjustable,PointerInfo,LinearGradientPaint,FontMetrics,GridBagConstraints,Stroke,BorderLayout,IllegalComponentStateException,TextField,KeyEventPostProcessor,MenuItem,CardLayout,Event,PaintContext,Panel",
        "java.awt.image", null,
        "javax.swing", "UIManager,JMenu,JSplitPane,KeyStroke,ProgressMonitor,ActionMap,JLayer,InputVerifier,JOptionPane,ListSelectionModel,JToolBar,PopupFactory,JList,SortOrder,JApplet,JPasswordField,DefaultFocusManager,ViewportLayout,ImageIcon,ListCellRenderer,LayoutFocusTraversalPolicy,UnsupportedLookAndFeelException,ComboBoxEditor,JTree,JFormattedTextField,AbstractSpinnerModel,DefaultListCellRenderer,JScrollPane,JEditorPane,JButton,JInternalFrame,SwingConstants,JColorChooser,CellRendererPane,JDesktopPane,JRootPane,RowSorter,RowFilter,AbstractListModel,JMenuBar,OverlayLayout,JTabbedPane,DefaultComboBoxModel,Spring,AbstractCellEditor,ScrollPaneConstants,Icon,JTextPane,ButtonModel,RepaintManager,SpinnerNumberModel,DebugGraphics,JPanel,JTable,SortingFocusTraversalPolicy,ButtonGroup,JWindow,JComponent,BoundedRangeModel,Scrollable,JSeparator,Timer,JProgressBar,JCheckBoxMenuItem,DefaultRowSorter,Renderer,JLayeredPane,CellEditor,LookAndFeel,TransferHandler,JDialog,JFileChooser,ListModel,DefaultListModel,JRadioButtonMenuItem,SwingWorker,SizeRequirements,JToggleButton,SpinnerDateModel,ComponentInputMap,SizeSequence,JLabel,DesktopManager,DefaultDesktopManager,JRadioButton,AbstractButton,DefaultListSelectionModel,LayoutStyle,SpinnerModel,BorderFactory,JMenuItem,Popup,JCheckBox,FocusManager,JViewport,ToolTipManager,DefaultButtonModel,JTextArea,JSpinner,JSlider,AbstractAction,DefaultCellEditor,ScrollPaneLayout,Action,DefaultBoundedRangeModel,MenuSelectionManager,WindowConstants,JComboBox,GroupLayout,SwingUtilities,ProgressMonitorInputStream,MutableComboBoxModel,DropMode,JTextField,MenuElement,DefaultSingleSelectionModel,RootPaneContainer,JToolTip,SpringLayout,Painter,SingleSelectionModel,InputMap,GrayFilter,UIDefaults,BoxLayout,InternalFrameFocusTraversalPolicy,JScrollBar,JFrame,Box,JPopupMenu,ComboBoxModel,SpinnerListModel",
        "org.python.core", null,
        "java.lang", null,
        "java.util", null,
        "java.awt.im", null,
        "java.net", "Authenticator,URLDecoder,SocketException,ResponseCache,ProtocolException,DatagramSocketImpl,JarURLConnection,BindException,URLClassLoader,URL,URI,HttpRetryException,NoRouteToHostException,ConnectException,MulticastSocket,Proxy,SocketOptions,DatagramSocketImplFactory,Inet6Address,StandardProtocolFamily,CookiePolicy,CacheRequest,PasswordAuthentication,UnknownHostException,NetPermission,SecureCacheResponse,SocketTimeoutException,SocketImpl,UnknownServiceException,URLEncoder,Inet4Address,URISyntaxException,SocketPermission,ServerSocket,FileNameMap,InetAddress,PortUnreachableException,URLStreamHandler,HttpCookie,URLConnection,Socket,ContentHandler,InetSocketAddress,NetworkInterface,CacheResponse,ProtocolFamily,DatagramSocket,IDN,StandardSocketOptions,URLStreamHandlerFactory,CookieHandler,SocketImplFactory,SocketOption,CookieManager,DatagramPacket,ContentHandlerFactory,InterfaceAddress,MalformedURLException,SocketAddress,HttpURLConnection,ProxySelector,CookieStore",
        "javax.swing.event", null,
        "java.awt.font", null,
        "javax.imageio.plugins", null,
    };
    /**
     * Sets __name__ before running the module body so the body sees its own name, then runs it
     * with dict as both globals and locals, so every import and the DebugPanel class end up in
     * dict.
     */
    public static void moduleDictInit(PyObject dict) {
        dict.__setitem__("__name__", new PyString("debug"));
        Py.runCode(new _PyInner().getMain(),dict,dict);
    }

    /**
     * Shifts the arguments up by one so "debug" becomes argv[0] ahead of the user's arguments,
     * e.g. ["-x"] becomes ["debug", "-x"], then runs the module with the main properties and the
     * listed module names.
     */
    public static void main(String[] args) throws Exception {
        String[] newargs = new String[args.length+1];
        newargs[0] = "debug";
        System.arraycopy(args, 0, newargs, 1, args.length);
        Py.runMain(_PyInner.class, newargs, packages, mainProperties, "",
        new String[] {"UserDict","tile","javashell","string","popen2","mfcinstrument","scroll_tab","threading","keyboard","repr","atexit","sre","scroll_staff","StringIO","copy_reg","debug","random","getopt","MFC","sre_parse","sre_compile","music","help","traceback","sre_constants","pyld","javapath","gstaff","re","spot","warnings","stat","linecache","c5panel","javaos","guitar","copy","orch",
        });
    }

    /**
     * Java class that Python DebugPanel instances are built on: PyProxy lets it carry its Python
     * instance and system state, and ClassDictInit lets it publish the superclass method names
     * Python may call.
     */
    public static class DebugPanel extends JPanel implements PyProxy, ClassDictInit
    {
        /**
         * This and the plain forwarding methods after it re-declare protected members inherited
         * from JPanel and its ancestors as public and just call the superclass, so Python code
         * holding the panel can reach them; classDictInit lists their names.
         */
        public void addImpl(Component component,Object constraints,int index)
        {
            super.addImpl(component,constraints,index);
        }

        public Object clone()throws java.lang.CloneNotSupportedException
        {
            return super.clone();
        }

        public AWTEvent coalesceEvents(AWTEvent existingEvent,AWTEvent newEvent)
        {
            return super.coalesceEvents(existingEvent,newEvent);
        }

        /**
         * disableEvents and enableEvents are final in Component, so they cannot be overridden;
         * these two differently named public methods reach them instead, under the same names used
         * in __supernames__.
         */
        public void super__disableEvents(long eventsToDisable)
        {
            super.disableEvents(eventsToDisable);
        }

        public void super__enableEvents(long eventsToEnable)
        {
            super.enableEvents(eventsToEnable);
        }

        public void finalize()throws Throwable
        {
            super.finalize();
        }

        public void firePropertyChange(String propertyName,Object oldValue,Object newValue)
        {
            super.firePropertyChange(propertyName,oldValue,newValue);
        }

        public void fireVetoableChange(String propertyName,Object oldValue,Object newValue)throws PropertyVetoException
        {
            super.fireVetoableChange(propertyName,oldValue,newValue);
        }

        public Graphics getComponentGraphics(Graphics graphics)
        {
            return super.getComponentGraphics(graphics);
        }

        public boolean isPaintingOrigin()
        {
            return super.isPaintingOrigin();
        }

        public void paintBorder(Graphics graphics)
        {
            super.paintBorder(graphics);
        }

        public void paintChildren(Graphics graphics)
        {
            super.paintChildren(graphics);
        }

        public void paintComponent(Graphics graphics)
        {
            super.paintComponent(graphics);
        }

        public String paramString()
        {
            return super.paramString();
        }

        public void printBorder(Graphics graphics)
        {
            super.printBorder(graphics);
        }

        public void printChildren(Graphics graphics)
        {
            super.printChildren(graphics);
        }

        public void printComponent(Graphics graphics)
        {
            super.printComponent(graphics);
        }

        public void processComponentEvent(ComponentEvent event)
        {
            super.processComponentEvent(event);
        }

        public void processComponentKeyEvent(KeyEvent event)
        {
            super.processComponentKeyEvent(event);
        }

        public void processContainerEvent(ContainerEvent event)
        {
            super.processContainerEvent(event);
        }

        public void processEvent(AWTEvent event)
        {
            super.processEvent(event);
        }

        public void processFocusEvent(FocusEvent event)
        {
            super.processFocusEvent(event);
        }

        public void processHierarchyBoundsEvent(HierarchyEvent event)
        {
            super.processHierarchyBoundsEvent(event);
        }

        public void processHierarchyEvent(HierarchyEvent event)
        {
            super.processHierarchyEvent(event);
        }

        public void processInputMethodEvent(InputMethodEvent event)
        {
            super.processInputMethodEvent(event);
        }

        public boolean processKeyBinding(KeyStroke stroke,KeyEvent event,int condition,boolean pressed)
        {
            return super.processKeyBinding(stroke,event,condition,pressed);
        }

        public void processKeyEvent(KeyEvent event)
        {
            super.processKeyEvent(event);
        }

        public void processMouseEvent(MouseEvent event)
        {
            super.processMouseEvent(event);
        }

        public void processMouseMotionEvent(MouseEvent event)
        {
            super.processMouseMotionEvent(event);
        }

        public void processMouseWheelEvent(MouseWheelEvent event)
        {
            super.processMouseWheelEvent(event);
        }

        public boolean requestFocusInWindow(boolean temporary)
        {
            return super.requestFocusInWindow(temporary);
        }

        public void setUI(ComponentUI ui)
        {
            super.setUI(ui);
        }

        public void validateTree()
        {
            super.validateTree();
        }

        /**
         * Python instance paired with this Java object; it is set through _setPyInstance and read
         * back through _getPyInstance.
         */
        private PyInstance __proxy;
        /**
         * Interpreter state paired with this object, kept beside __proxy through the matching
         * setter and getter.
         */
        private PySystemState __sysstate;
        /**
         * Each constructor first builds the JPanel with the same arguments, then passes them to
         * __initProxy__; a boolean is wrapped with Py.newBoolean so Python receives a Python bool,
         * while a LayoutManager is passed as is.
         */
        public DebugPanel() {
            super();
            __initProxy__(new Object[]{});
        }

        public DebugPanel(boolean doubleBuffered) {
            super(doubleBuffered);
            __initProxy__(new Object[]{Py.newBoolean(doubleBuffered)});
        }

        public DebugPanel(LayoutManager layout) {
            super(layout);
            __initProxy__(new Object[]{layout});
        }

        public DebugPanel(LayoutManager layout,boolean doubleBuffered) {
            super(layout,doubleBuffered);
            __initProxy__(new Object[]{layout,Py.newBoolean(doubleBuffered)});
        }

        public void _setPyInstance(PyInstance inst) {
            this.__proxy = inst;
        }

        public PyInstance _getPyInstance() {
            return this.__proxy;
        }

        public void _setPySystemState(PySystemState sysstate) {
            this.__sysstate = sysstate;
        }

        public PySystemState _getPySystemState() {
            return this.__sysstate;
        }

        /**
         * Hands this object, the module name "debug", the class name "DebugPanel" and the
         * constructor arguments to Py.initProxy, using proxyProperties rather than mainProperties
         * and the same module list as main.
         */
        public void __initProxy__(Object[] args) {
            Py.initProxy(this, "debug", "DebugPanel", args, packages, proxyProperties, "", new String[] {"UserDict","tile","javashell","string","popen2","mfcinstrument","scroll_tab","threading","keyboard","repr","atexit","sre","scroll_staff","StringIO","copy_reg","debug","random","getopt","MFC","sre_parse","sre_compile","music","help","traceback","sre_constants","pyld","javapath","gstaff","re","spot","warnings","stat","linecache","c5panel","javaos","guitar","copy","orch",
            });
        }

        /**
         * Stores the names of the public forwarding methods under __supernames__ in the class
         * dictionary, including the super__ names rather than disableEvents and enableEvents.
         */
        public static void classDictInit(PyObject dict) {
            dict.__setitem__("__supernames__", Py.java2py(new String[]{"fireVetoableChange","processInputMethodEvent","finalize","paintComponent","firePropertyChange","processMouseWheelEvent","printBorder","processEvent","paintBorder","processComponentEvent","paintChildren","paramString","coalesceEvents","processComponentKeyEvent","requestFocusInWindow","super__disableEvents","super__enableEvents","isPaintingOrigin","setUI","processMouseEvent","processKeyEvent","printComponent","addImpl","printChildren","validateTree","processKeyBinding","processHierarchyBoundsEvent","getComponentGraphics","processMouseMotionEvent","processFocusEvent","processContainerEvent","clone","processHierarchyEvent",}));
        }

    }


    /**
     * Holds the bodies of the module's Python functions; each code object points back at a single
     * shared instance with an index, and call_function runs the body for that index.
     */
    public static class _PyInner extends PyFunctionTable implements PyRunnable {
        /**
         * Python integer 0; it is passed to setEditable as a false value and also becomes the
         * module's DEBUG value.
         */
        private static PyObject zero;
        private static PyObject textPlainType;
        private static PyObject centerConstraint;
        private static PyObject debugOutputTitle;
        /**
         * Joins the existing text and a new line with a newline between them in append.
         */
        private static PyObject linesFormat;
        private static PyObject sourceFile;
        private static PyFunctionTable funcTable;
        /**
         * Code objects for __init__, append, the DebugPanel class body and the module body, with
         * indexes 0, 1, 2 and 3 in that order.
         */
        private static PyCode initCode;
        private static PyCode appendCode;
        private static PyCode debugPanelCode;
        private static PyCode mainCode;

        /**
         * Creates all shared constants, the function table and the four code objects in one pass.
         * Each Py.newCode call records the argument count, local variable names, function name,
         * the table and an index. That index is the func_id call_function switches on, so changing
         * one without the other would run the wrong body.
         */
        private static void initConstants() {
            zero = Py.newInteger(0);
            textPlainType = Py.newString("text/plain");
            centerConstraint = Py.newString("Center");
            debugOutputTitle = Py.newString("DEBUG OUTPUT:");
            linesFormat = Py.newString("%s\n%s");
            sourceFile = Py.newString("/Users/builder/A2011/MFC-3.5/debug.py");
            funcTable = new _PyInner();
            initCode = Py.newCode(1, new String[] {"self", "sp"}, "/Users/builder/A2011/MFC-3.5/debug.py", "__init__", false, false, funcTable, 0, null, null, 0, 17);
            appendCode = Py.newCode(2, new String[] {"self", "line", "e"}, "/Users/builder/A2011/MFC-3.5/debug.py", "append", false, false, funcTable, 1, null, null, 0, 17);
            debugPanelCode = Py.newCode(0, new String[] {}, "/Users/builder/A2011/MFC-3.5/debug.py", "DebugPanel", false, false, funcTable, 2, null, null, 0, 16);
            mainCode = Py.newCode(0, new String[] {}, "/Users/builder/A2011/MFC-3.5/debug.py", "main", false, false, funcTable, 3, null, null, 0, 16);
        }

        /**
         * mainCode is set last in initConstants, so a null value means nothing has been built yet
         * and triggers the whole setup once.
         */
        public PyCode getMain() {
            if (mainCode == null) {
                initConstants();
            }
            return mainCode;
        }

        /**
         * Indexes 0 to 3 match those given to Py.newCode; any other id returns null.
         */
        public PyObject call_function(int func_id, PyFrame frame) {
            switch (func_id){
                case 0:
                return init$1(frame);
                case 1:
                return append$2(frame);
                case 2:
                return debugPanel$3(frame);
                case 3:
                return main$4(frame);
                default:
                return null;
            }
        }

        /**
         * Local 0 is self and local 1 is the scroll pane sp. The JPanel constructor is called
         * explicitly with a new BorderLayout so the panel uses that layout.
         */
        private static PyObject init$1(PyFrame frame) {

            frame.getglobal("JPanel").__getattr__("__init__").__call__(frame.getlocal(0), frame.getglobal("BorderLayout").__call__());
            frame.getlocal(0).__setattr__("editor", frame.getglobal("JEditorPane").__call__());
            // zero acts as false, so the user cannot type into the editor; plain text keeps the
            // lines from being read as markup.
            frame.getlocal(0).__getattr__("editor").invoke("setEditable", zero);
            frame.getlocal(0).__getattr__("editor").invoke("setContentType", textPlainType);
            // Wraps the editor in a scroll pane whose bars appear only when the text outgrows the
            // view.
            frame.setlocal(1, frame.getglobal("JScrollPane").__call__(frame.getlocal(0).__getattr__("editor"), frame.getglobal("JScrollPane").__getattr__("VERTICAL_SCROLLBAR_AS_NEEDED"), frame.getglobal("JScrollPane").__getattr__("HORIZONTAL_SCROLLBAR_AS_NEEDED")));
            // The "Center" constraint lets the scroll pane take all the space the BorderLayout
            // gives the panel.
            frame.getlocal(0).invoke("add", frame.getlocal(1), centerConstraint);
            // lines starts as the title, so the first appended line lands below it.
            frame.getlocal(0).__setattr__("lines", debugOutputTitle);
            frame.getlocal(0).__getattr__("editor").invoke("setText", frame.getlocal(0).__getattr__("lines"));
            return Py.None;
        }

        /**
         * Local 0 is self, local 1 the new line and local 2 the caught exception e. The whole
         * accumulated text is rebuilt and passed to setText, which replaces what the editor
         * showed.
         */
        private static PyObject append$2(PyFrame frame) {
            // Temporary Variables
            PyObject joined = null;

            try {
                // "%s\n%s" % (lines, line): with lines "DEBUG OUTPUT:" and line "tick", the result
                // is "DEBUG OUTPUT:\ntick", and the next call adds to that string.
                joined = linesFormat._mod(new PyTuple(new PyObject[] {frame.getlocal(0).__getattr__("lines"), frame.getlocal(1)}));
                frame.getlocal(0).__setattr__("lines", joined);
                frame.getlocal(0).__getattr__("editor").invoke("setText", frame.getlocal(0).__getattr__("lines"));
            }
            catch (Throwable thrown) {
                // Turns any thrown Java or Python error into a PyException so it can be tested
                // against Python classes.
                PyException pyException = Py.setException(thrown, frame);
                // Errors matching Python's Exception are bound to e and printed through Py.println
                // instead of being raised, so a failed append does not reach the caller. For
                // example, this covers a missing lines attribute when __init__ has not run.
                if (Py.matchException(pyException, frame.getglobal("Exception"))) {
                    frame.setlocal(2, pyException.value);
                    Py.println(Py.None, frame.getlocal(2));
                }
                else {
                    // Anything not matching Exception is raised again unchanged.
                    throw pyException;
                }
            }
            return Py.None;
        }

        /**
         * Class body for DebugPanel: it binds __init__ and append as functions with no default
         * arguments and returns the local namespace, which becomes the class dictionary.
         */
        private static PyObject debugPanel$3(PyFrame frame) {
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {}, initCode));
            frame.setlocal("append", new PyFunction(frame.f_globals, new PyObject[] {}, appendCode));
            return frame.getf_locals();
        }

        /**
         * Module body: it records __file__, imports the Java packages and Swing and AWT classes
         * into the module namespace, sets DEBUG and then creates the DebugPanel class.
         */
        private static PyObject main$4(PyFrame frame) {
            frame.setglobal("__file__", sourceFile);

            // Temporary Variables
            PyObject[] values = null;

            frame.setlocal("java", imp.importOne("java", frame));

            frame.setlocal("os", imp.importOne("os", frame));

            frame.setlocal("awt", imp.importFrom("java", new String[] {"awt"}, frame)[0]);

            frame.setlocal("swing", imp.importFrom("javax", new String[] {"swing"}, frame)[0]);

            // importFrom returns the classes in the order asked for, so each index below matches
            // the name at the same position. JScrollPane appears twice, and the second binding
            // replaces the first with the same class.
            values = imp.importFrom("javax.swing", new String[] {"JLabel", "JPanel", "JSlider", "JScrollPane", "JEditorPane", "JScrollPane", "ImageIcon", "JComboBox"}, frame);
            frame.setlocal("JLabel", values[0]);
            frame.setlocal("JPanel", values[1]);
            frame.setlocal("JSlider", values[2]);
            frame.setlocal("JScrollPane", values[3]);
            frame.setlocal("JEditorPane", values[4]);
            frame.setlocal("JScrollPane", values[5]);
            frame.setlocal("ImageIcon", values[6]);
            frame.setlocal("JComboBox", values[7]);

            // BorderLayout bound here is the name __init__ looks up through getglobal when it
            // builds the panel's layout.
            values = imp.importFrom("java.awt", new String[] {"FlowLayout", "BorderLayout", "Dimension"}, frame);
            frame.setlocal("FlowLayout", values[0]);
            frame.setlocal("BorderLayout", values[1]);
            frame.setlocal("Dimension", values[2]);

            frame.setlocal("DEBUG", zero);

            // The base list contains only JPanel, looked up by name since it was just bound as a
            // local of the module body.
            values = new PyObject[] {frame.getname("JPanel")};
            // Builds the class from the class body code with JPanel as base and the Java
            // DebugPanel as its proxy class, so instances created from Python are backed by that
            // Java class.
            frame.setlocal("DebugPanel", Py.makeClass("DebugPanel", values, debugPanelCode, null, DebugPanel.class));

            return Py.None;
        }

    }
}

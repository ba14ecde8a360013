import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

/**
 * Starts Jython as the modules' own main does (the program's packages table and module list),
 * then runs a Python script with the given arguments.
 * Usage: RunExample script.py [args...]
 */
public class RunExample {
    public static void main(String[] args) throws Exception {
        tile.main(new String[0]);
        PyList argv = new PyList();
        for (String arg : args)
            argv.append(new PyString(arg));
        Py.getSystemState().argv = argv;
        new PythonInterpreter().execfile(args[0]);
    }
}

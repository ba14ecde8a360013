/*
 * Callbacks for a task: start with a step count, progress updates, end.
 */
package monkey;

public interface ProcessListener {
    void processStarted(int steps);
    void processUpdated(int progress);
    void processEnded();
}

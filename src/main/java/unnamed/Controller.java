package unnamed;

/**
 * A controller that can be started and stopped.
 */
public interface Controller {
    // Start the controller.
    public void start();

    // Stop the controller.
    public void stop();

    // Indicate whether the controller is running.
    public boolean isRunning();
}

package unnamed;

/**
 * A general interface for a view with variable aspect ratio
 */
public interface AspectRatioView {
    /**
     * Pause and resume hooks. Implementations may leave them empty.
     */
    public void onPause();

    public void onResume();

    // Sets the aspect ratio of the view.
    public void setAspectRatio(double ratio);
}

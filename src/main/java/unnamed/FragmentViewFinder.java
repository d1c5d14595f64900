package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Wraps a Fragment in order to find views
 */
public class FragmentViewFinder implements ViewFinder {
    final Fragment fragment;

    public FragmentViewFinder(final Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View findViewById(final int id) {
        // getView() is null before the fragment creates its view or after the view is destroyed.
        // This fails with a clear message instead.
        if (fragment.getView() == null) {
            throw new IllegalStateException("Fragment does not have a view");
        }

        return fragment.getView().findViewById(id);
    }

}

/*
 * Makes a LinearLayout checkable, copying each change of its checked state to its direct Checkable
 * children. It also exposes that state as state_checked for drawables. setChecked updates the
 * flag, then the children, then the drawable state, which onCreateDrawableState rebuilds from the
 * flag.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Checkable LinearLayout that passes the checked state on to its children
 */
public final class CheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean checked;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableLinearLayout(Context context) {
        this(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again returns without touching the children or redrawing.
        if (this.checked != checked) {
            this.checked = checked;

            int childCount = getChildCount();
            for (int indexChild = 0; indexChild < childCount; indexChild++) {
                View view = getChildAt(indexChild);
                if (view instanceof Checkable) {
                    ((Checkable) view).setChecked(checked);
                }
            }

            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Requests one extra slot so state_checked can be merged in without overflowing the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}

/*
 * Records the label of the clicked radio button in the activity's selectedOption. The view must be
 * a RadioButton, or the cast throws.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

import com.dradalia.camerafi.smarteye.SystemInformationActivity;

public class RadioOptionClickListener implements View.OnClickListener {
	final SystemInformationActivity activity;

	public RadioOptionClickListener(final SystemInformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectedOption = ((RadioButton) v).getText().toString();
	}
}

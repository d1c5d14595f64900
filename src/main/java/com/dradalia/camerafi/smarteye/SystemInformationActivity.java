/*
 * Shows a system information text made from the connected camera details, with three radio
 * options, a free-text field and a send button. onCreate builds body once and selects the first
 * option's label by default. It then hands the public fields (editText1, selectedOption, body,
 * subject) to RadioOptionClickListener and SystemInfoMailListener, which read and update them on
 * clicks.
 */
package com.dradalia.camerafi.smarteye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradalia.camerafi.DebugTrace;

import unnamed.CameraInfoPrefs;
import unnamed.EmailSender;
import unnamed.RadioOptionClickListener;
import unnamed.SystemInfoMailListener;

public class SystemInformationActivity extends Activity {

	RadioButton firstRadio, secondRadio, thirdRadio;

	public EditText editText1;
	
	public String subject, selectedOption, body;

	
	/**
	 * One instance handles all three radio buttons.
	 */
	View.OnClickListener radioClickListener = new RadioOptionClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_information);
		
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		TextView textView = (TextView)this.findViewById(R.id.textView2);
		
		String addBody = CameraInfoPrefs.getConnectedCameraInfo(SystemInformationActivity.this);
		// Built once here; the mail listener later reads this field rather than the TextView.
		body = EmailSender.buildSystemInfo(addBody);
		
		textView.setText(body);

		DebugTrace.logMessage(DebugTrace.getMethodName(), "addBody : %s", addBody);
		DebugTrace.logMessage(DebugTrace.getMethodName(), "body : %s", body);
		
		firstRadio = (RadioButton) findViewById(R.id.radio0);
		firstRadio.setOnClickListener(radioClickListener);
		
		secondRadio = (RadioButton) findViewById(R.id.radio1);
		secondRadio.setOnClickListener(radioClickListener);

		thirdRadio = (RadioButton) findViewById(R.id.radio2);
		thirdRadio.setOnClickListener(radioClickListener);
		
		editText1 = (EditText)this.findViewById(R.id.editText1);
				
		// Gives selectedOption a value before any radio click, so sending straight away uses the
		// first option's label.
		selectedOption = firstRadio.getText().toString();
		
		Button buttonSendEmail = (Button) findViewById(R.id.buttonSendEmail);
		
		buttonSendEmail.setOnClickListener(new SystemInfoMailListener(this));
		
        DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
}

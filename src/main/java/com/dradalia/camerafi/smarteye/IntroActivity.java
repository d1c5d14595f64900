/*
 * Decides at start-up whether to ask the user to update before moving on to MainActivity. onCreate
 * fetches a small tagged text config over HTTPS, parseTag pulls three values from it, and
 * loadUpdateInfo turns them into a VersionInfo. If an update is flagged and
 * info.compareVersion(current) is positive, a non-cancelable dialog is shown. Otherwise
 * scheduleMainActivity posts IntroStartTask to run after 3000 ms. proceedToMain and
 * openMainActivity are public so that code outside this class can carry the flow on.
 */
package com.dradalia.camerafi.smarteye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.VersionInfo;
import unnamed.UpdateDialogOkListener;
import unnamed.IntroDialogListener;
import unnamed.IntroStartTask;

/**
 * intro activity.
 *
 */
public class IntroActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
		VersionInfo info = loadUpdateInfo();
		if (info.isNotifyUpdate()) {
			String current = getCurrentVersion();
			String newest = info.getVersion();
			// Skips the dialog when either version string is empty, which covers a failed package
			// lookup and a config without a usable new_version node.
			if (!current.equals("") && !newest.equals("") && info.compareVersion(current) > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
		        	.setTitle(R.string.software_update)
		        	.setMessage(R.string.new_version_available)
		        	.setIcon(R.drawable.ic_launcher)
		        	.setPositiveButton(android.R.string.yes, new UpdateDialogOkListener(this));
				// When force_update is true there is no No button, and setCancelable(false) stops
				// Back or an outside touch from closing the dialog, so Yes is the only way out.
				if (!info.isForceUpdate())
					builder.setNegativeButton(android.R.string.no, new IntroDialogListener(this));
				builder.setCancelable(false);
				builder.show();
			} else {
				scheduleMainActivity();
			}
		} else {
			scheduleMainActivity();
		}
	}

	public void openMainActivity() {
		finish();
		// finish runs first so this screen does not stay on the back stack once MainActivity
		// starts.
		startActivity(new Intent(IntroActivity.this, MainActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the first Back press so the intro cannot be left early, while repeat events of
		// a held key still reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	public static void proceedToMain(IntroActivity act) {
		act.scheduleMainActivity();
	}

	private void scheduleMainActivity() {
		// new Handler() binds to the calling thread's looper, which is the main thread when called
		// from onCreate.
		Handler handler = new Handler();
        handler.postDelayed(new IntroStartTask(this), 3000);
	}

	private String getCurrentVersion() {
		String ver = "";
		try {
			// Any lookup failure leaves ver as "", and that disables the update prompt.
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch(Exception ex) {

		}
		return ver;
	}

	/**
	 * Returns the body with every line ending in '\n', or "" on a non-200 response or any
	 * exception. The connect and read timeouts are 3000 ms each.
	 */
	private String fetchConfig() {
		StringBuilder response = new StringBuilder();
		HttpURLConnection httpconn = null;
		try {
		     URL url = new URL("https://www.vendor.example/update/smarteye/app_config");
		     httpconn = (HttpURLConnection)url.openConnection();
		     if (httpconn != null) {
		    	 httpconn.setConnectTimeout(3000);
		    	 httpconn.setReadTimeout(3000);
		    	 httpconn.setUseCaches(false);
		    	 if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                     BufferedReader reader = new BufferedReader(new InputStreamReader(httpconn.getInputStream()));
                     String line = "";
                     // A failure partway through reading returns the lines already appended.
                     while ((line = reader.readLine()) != null) {
                           response.append(line + '\n');
                     }
                     reader.close();
		    	 }
                 httpconn.disconnect();
   		     }
		} catch (Exception ex) {
			if (httpconn != null)
				httpconn.disconnect();
		}
		return response.toString();
	}

	/**
	 * nodeIndex selects new_version (0), notify_update (1) or force_update (2). Returns "" unless the
	 * config contains a closing force_update tag and both tags of the selected node.
	 */
	private String parseTag(String config, final int nodeIndex) {
		String value = "";
		// The closing force_update tag works as a completeness check, so a body without it yields
		// "" for every node.
		if (config.contains("</force_update>")) {
			String[] nodes = {"new_version", "notify_update", "force_update"};
			String startTag = String.format("<%s>", nodes[nodeIndex]), endTag = String.format("</%s>", nodes[nodeIndex]);
			final int startIndex = config.indexOf(startTag), endIndex = config.indexOf(endTag);
			// Uses the first occurrence of each tag and does no trimming.
			// "<new_version>2.1</new_version>" with nodeIndex 0 gives "2.1", but "<notify_update>
			// true</notify_update>" gives " true", which loadUpdateInfo does not count as true.
			if (startIndex >= 0 && endIndex >= startIndex + startTag.length())
				value = config.substring(startIndex + startTag.length(), endIndex);
		}
		return value;
	}

	private VersionInfo loadUpdateInfo() {
		VersionInfo info = new VersionInfo();
		String config = fetchConfig();
		// An empty response skips every setter, so info keeps whatever the VersionInfo constructor
		// set.
		if (!config.equals("")) {
			String version = parseTag(config, 0);
			String notifyUpdate = parseTag(config, 1);
			String forceUpdate = parseTag(config, 2);
			info.setVersion(version);
			info.setNotifyUpdate(notifyUpdate.equals("true"));
			info.setForceUpdate(forceUpdate.equals("true"));
		}
		return info;
	}
}

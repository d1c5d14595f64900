/*
 * Stores sample rates by string key as one "key:value/" string under "samplerate" in the default
 * SharedPreferences. Each write decodes the whole map, updates one key and re-encodes it, so
 * writes to other keys are kept. A missing key reads as -1, unlike resolutions, which read as 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SampleRatePrefs {
	public static void setSampleRate(Context context, String key, int value) {
		Map<String, Integer> map = decodeMap(loadSampleRateString(context));
		map.put(key, value);
		saveSampleRateString(context, encodeMap(map));
	}

	public static int getSampleRate(Context context, String key) {
		Map<String, Integer> map = decodeMap(loadSampleRateString(context));
		if (map.containsKey(key)) {
			return map.get(key);
		} 

		return -1;
	}

	private static void saveSampleRateString(Context context, String sampleRateString) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("samplerate", sampleRateString);
		// commit is synchronous; its boolean result is discarded.
		editor.commit();
	}

	private static String loadSampleRateString(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("samplerate", "");
	}

	// Serializes entries as "key:value/" pairs
	private static String encodeMap(Map<String, Integer> map) {
		String sampleRateString = "";
		Set<String> keys = map.keySet();
		for(String key: keys) {
			Integer value = map.get(key);
			// For example, {front=48000} encodes to "front:48000/". The order of several keys
			// depends on HashMap iteration.
			sampleRateString += String.format("%s:%d/", key, value);
		}
		return sampleRateString;
	}

	private static Map<String, Integer> decodeMap(String sampleRateString) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// With nothing stored, an empty map is returned. Each non-empty token must contain exactly
		// one ':' followed by a parseable int, or parseInt and the index access throw.
		if (!sampleRateString.equals("")) {
			String [] tokens = sampleRateString.split("/");
			for (int i=0; i<tokens.length; i++) {
				String [] keyValue = tokens[i].split(":");
				map.put(keyValue[0], Integer.parseInt(keyValue[1]));
			}
		}

		return map;
	}
}

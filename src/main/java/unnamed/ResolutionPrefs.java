/*
 * Persists a map of string keys to int values as one string under the "resolution" key in the
 * default SharedPreferences. Every set call reads and decodes the whole string, replaces one entry
 * and rewrites everything. Every get call decodes the string and returns the stored value, or 0
 * when the key is absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResolutionPrefs {
	public static void setResolution(Context context, String key, int value) {
		Map<String, Integer> map = decodeMap(loadResolutionString(context));
		map.put(key, value);
		saveResolutionString(context, encodeMap(map));
	}

	public static int getResolution(Context context, String key) {
		Map<String, Integer> map = decodeMap(loadResolutionString(context));
		if (map.containsKey(key)) {
			return map.get(key);
		} 

		return 0;
	}

	private static void saveResolutionString(Context context, String resolutionString) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("resolution", resolutionString);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	private static String loadResolutionString(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("resolution", "");
	}

	// Serializes entries as "key:value/" pairs
	private static String encodeMap(Map<String, Integer> map) {
		String resolutionString = "";
		Set<String> keys = map.keySet();
		for(String key: keys) {
			Integer value = map.get(key);
			// For the map {a=1, b=2} this produces "a:1/b:2/". Entry order follows HashMap
			// iteration and is not fixed.
			resolutionString += String.format("%s:%d/", key, value);
		}
		return resolutionString;
	}

	private static Map<String, Integer> decodeMap(String resolutionString) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// A stored empty string yields an empty map. split drops the trailing empty token, so the
		// final "/" adds no entry. Keys must not contain ':' or '/', because those are the
		// separators.
		if (!resolutionString.equals("")) {
			String [] tokens = resolutionString.split("/");
			for (int i=0; i<tokens.length; i++) {
				String [] keyValue = tokens[i].split(":");
				map.put(keyValue[0], Integer.parseInt(keyValue[1]));
			}
		}

		return map;
	}
}

/*
 * Decides in the constructor whether the licence string is valid. Every other answer is derived
 * from that single flag and never changes afterwards.
 */
package unnamed;

import com.dradalia.camerafi.VLicense;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence handed to CameraFi.create. Only the native licence library verifies it: valid only
 * when that library grants it. While not valid, recordings are watermarked, start with the intro,
 * count as expired and have no audio.
 */
public class License {
	private final boolean valid;

	public License(String license) {
		String answer = null;
		if (license != null) {
			// Passes the characters and their count to VLicense. A null licence, or a null or
			// empty answer, leaves the licence invalid.
			answer = new VLicense().authenticate(license.toCharArray(), license.length());
		}
		valid = answer != null && !answer.isEmpty();
	}

	public boolean isValid() {
		return valid;
	}

	public boolean hasEntries() {
		// Entries are never reported, and getEntries returns a new empty list on each call.
		return false;
	}

	public List getEntries() {
		return new ArrayList();
	}

	public boolean isWatermark() {
		return !valid;
	}

	public boolean isIntro() {
		return !valid;
	}

	public boolean isExpired() {
		return !valid;
	}

	public boolean isUseAudio() {
		return valid;
	}

	public String getLicenseType() {
		return valid ? "Licensed" : "Unlicensed";
	}

	public String getSerial() {
		return "Serial: none";
	}

	public String getMessage() {
		return valid ? "The license was verified." : "The license could not be verified.";
	}
}

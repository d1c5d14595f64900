/*
 * Decodes flat int arrays into a list of video formats and a list of audio sample rates, keeps a
 * selected index for each list, and renders both lists as display strings. Selection is
 * independent of list contents: the index setters store any value, and getSelected returns an
 * entry only when the list exists, is non-empty and the index is not negative. The clear methods
 * null the lists, so afterwards both getSelected and the name arrays return null.
 */
package unnamed;

import com.dradalia.camerafi.DebugTrace;

import java.util.ArrayList;
import java.util.List;

public class DeviceCatalog {
	private List<VideoFormatInfo> deviceInfos;
	private int filterMask;
	private int deviceIndex;
	private List<SampleRate> sampleRates;
	/**
	 * The sample-rate index starts at -1, so no sample rate is selected until one is set.
	 * deviceIndex defaults to 0, so the first video format counts as selected once parsed.
	 */
	private int sampleRateIndex = -1;

	// Camera Resolution-related
	public void parseDeviceInfos(int[] deviceInfos, int mask) {
		this.deviceInfos = new ArrayList<VideoFormatInfo>();
		
		// Element 0 holds the count, then come groups of four: format, width, height, frame rate.
		// The array needs at least 1 + 4 × count elements.
		final int iCount = deviceInfos[0];
		DebugTrace.logMessage(DebugTrace.getMethodName(), "iCount : %d", iCount);
		for (int i = 0; i < iCount; i++) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "devinfo(%d) = [%4d, %4d, %4d, %4d]", i,
					deviceInfos[i * 4 + 1], deviceInfos[i * 4 + 2],
					deviceInfos[i * 4 + 3], deviceInfos[i * 4 + 4]);
			// An entry is kept only when every set bit of its format lies inside mask. For
			// example, format 9 with mask 13 gives 9 & 13 = 9, so it is kept; with mask 4 it gives
			// 0, so it is dropped. This uses the mask argument, not filterMask.
			if (((deviceInfos[i * 4 + 1] & mask) == deviceInfos[i * 4 + 1])) {
				VideoFormatInfo formatInfo = new VideoFormatInfo();
				formatInfo.setFrameInfo(deviceInfos[i * 4 + 1], deviceInfos[i * 4 + 2], deviceInfos[i * 4 + 3], deviceInfos[i * 4 + 4]);
				// Widths under 640 are dropped, so a 320x240 entry never appears. List positions
				// therefore refer to the filtered list, not to the input groups.
				if (formatInfo.getWidth() >= 640) {
					this.deviceInfos.add(formatInfo);
				}
			}
		}

		DebugTrace.logMessage(DebugTrace.getMethodName(), "listVaultDeviceInfo.size() : %d",
				this.deviceInfos.size());
	}
	
	public VideoFormatInfo getSelectedDeviceInfo() {
		if (this.deviceInfos != null && this.deviceInfos.size() > 0 && this.deviceIndex > -1) {
			// The caller must keep the index below the list size; only the lower bound is checked
			// here.
			return this.deviceInfos.get(this.deviceIndex);
		}
		return null;
	}

	public int getFilterMask() {
		return filterMask;
	}

	public void setFilterMask(int filterMask) {
		this.filterMask = filterMask;
	}
	
	public int getDeviceIndex() {
		return this.deviceIndex;
	}
	
	public void setDeviceIndex(int index) {
		this.deviceIndex = index;
	}

	public String[] getDeviceNames() { 
		String [] output = null; 
		int count = (deviceInfos == null) ? 0 : deviceInfos.size();
		if (count > 0) { 
			output = new String[count]; 
			for (int i = 0; i < count; i++) { 
				VideoFormatInfo formatInfo = deviceInfos.get(i); 
				// Format 9 is labelled MJPEG and every other value YUYV, giving for example
				// "1280x720, MJPEG, 30fps".
				output[i] = String.format("%dx%d, %s, %dfps", formatInfo.getWidth(), formatInfo.getHeight(), (formatInfo.getFormat() == 9) ? "MJPEG" : "YUYV", formatInfo.getFrameRate()); 
			} 
		} 
		
		return output; 
	}
	
	public void clearDeviceInfos() {
		if (this.deviceInfos != null) {		
			this.deviceInfos.clear();
			this.deviceInfos = null;
		}
	}

	
	// Audio Sample Rate-related
	public void parseSampleRates(int[] sampleRateList) {
		this.sampleRates = new ArrayList<SampleRate>();
		
		// Element 0 is the count, followed by one rate per element; no rate is filtered out.
		final int iCount = sampleRateList[0];
		DebugTrace.logMessage(DebugTrace.getMethodName(), "iCount : %d", iCount);
		
		for (int i = 0; i < iCount; i++) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "sampleRateList(%d) = [%d]", (i + 1),
					sampleRateList[i + 1]);
			
			SampleRate sampleRate = new SampleRate();
			sampleRate.setRate(sampleRateList[i + 1]);
			this.sampleRates.add(sampleRate);
		}

		DebugTrace.logMessage(DebugTrace.getMethodName(), "listVaultDeviceInfo.size() : %d",
				this.sampleRates.size());
	}
	
	public SampleRate getSelectedSampleRate() {
		if (this.sampleRates != null && this.sampleRates.size() > 0 && this.sampleRateIndex > -1) {
			return this.sampleRates.get(this.sampleRateIndex);
		}
		return null;
	}
	
	public int getSampleRateIndex() {
		return this.sampleRateIndex;
	}
	
	public void setSampleRateIndex(int index) {
		this.sampleRateIndex = index;
	}

	public String[] getSampleRateNames() { 
		String [] output = null; 
		int count = (sampleRates == null) ? 0 : sampleRates.size();
		if (count > 0) { 
			output = new String[count]; 
			for (int i = 0; i < count; i++) { 
				SampleRate sampleRate = sampleRates.get(i); 
				// The rate is divided by 1000f and printed through %s, so 44100 becomes "44.1 kHZ"
				// and 48000 becomes "48.0 kHZ".
				output[i] = String.format("%s kHZ", sampleRate.getRate() / 1000f); 
			} 
		} 
		
		return output; 
	}		
	
	public void clearSampleRates() {
		if (this.sampleRates != null) {		
			this.sampleRates.clear();
			this.sampleRates = null;
		}
	}
}

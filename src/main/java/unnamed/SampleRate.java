/*
 * Mutable holder for one sample rate, stored as an int.
 */
package unnamed;

public class SampleRate {
	private int rate;

    public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}

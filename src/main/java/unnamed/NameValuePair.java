/*
 * Mutable pair of a string name and an int value. The constructor sets both through the public
 * setters.
 */
package unnamed;

class NameValuePair {
    public NameValuePair(String name, int value) {
        setName(name);
        setValue(value);
	}
	private String name;
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private int value;
    public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
}

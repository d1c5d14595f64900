/*
 * Holds an index, a type and a name. Index and name cannot change after construction because their
 * setters are private; type stays changeable through its public setter.
 */
package unnamed;

public class NamedEntry {

	private int index;
	public int getIndex() {
		return index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	private int type;
	private String name;
	
    public NamedEntry(int index, int type, String name) {
		setIndex(index);
		setType(type);
		setName(name);
	}

}

/*
 * Mutable holder of four public fields, with no logic.
 */
package unnamed;

/** Stored serial-key registration, filled by SerialKeyAuth.loadAuthInfo. */
public class Record {
    public String key;
    public String name;
    public boolean enabled;
    public String value;
}

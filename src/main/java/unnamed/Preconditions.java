/*
 * Static argument checks that throw on failure and otherwise return nothing or the checked object.
 */
package unnamed;

class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            // AssertionError is an Error, so catch (Exception) does not catch it.
            throw new AssertionError(message);
        }
    }

    public static Object checkNotNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " should not be null!");
        }
        return object;
    }
}

/*
 * Holds a global, mutable SDK flag that any code may change at runtime.
 */
package mobi.syvito.sdk;

public class Constant {

    /**
     * Whether the menu strip shows the favorites entry.
     */
    public static boolean showFav = true;
}

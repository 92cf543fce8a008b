package renverix.java.tools.utils;

/**
 * ImageJ's preferences store, under the project's own name.
 */
public class Prefs extends ij.Prefs {
}

// Stand-in for the outside library's settings: saving is always allowed.
package com.taltavik.riextensions.utilities;

public class Settings {
    public static boolean allowSave = true;
}

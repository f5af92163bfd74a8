// Stand-in for the outside library's debug log: prints through the game's own Logger.
package com.taltavik.riextensions.utilities;

public class Debug {
    public static void log(String message) {
        com.taltavik.platform.Logger.log(message);
    }
}

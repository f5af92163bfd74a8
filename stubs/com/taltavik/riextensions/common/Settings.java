// Stand-in for the outside cloud-save library: there is no cloud copy to refresh.
package com.taltavik.riextensions.common;

public class Settings {
    public static void refresh() {
    }
}

// Stand-in for the outside library's parameter bag; the ad stand-in never sends one.
package com.taltavik.riextensions.utilities;

import java.util.HashMap;

public class ParamMap extends HashMap<String, Object> {
}

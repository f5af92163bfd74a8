/*
 * Prints messages to standard output when their level bit is set in logMask, each prefixed with a
 * label for that level. logException writes a framed block at the error level.
 */
package com.taltavik.platform;

public class Logger
{
    /**
     * Eight level bits. 0xFF enables all of them, and logMask = 0xFF & ~8 would silence [GAME]
     * messages.
     */
    public static short logMask = 0xFF;
    public static boolean verbose=false;

    public static void resetLogMask(){
        logMask = 0xFF;
    }

    public static void log(String message, short level) {
        // level is treated as a bit set. A combined level such as 3 passes the mask but has no
        // label, so it prints with a "null" prefix.
        if ((logMask & level) != 0) {
            System.out.println(levelPrefix(level) + message);
        }
    }
    
    public static void log(String message) {
        log(message, (short) 8);
    }
    
    private static String levelPrefix(short level) {
    	String label = null;
    	switch(level)
    	{
    	case 1:label = "[INFO] ";break;
    	case 2:label = "[WARNING] ";break;
    	case 4:label = "[ERROR] ";break;
    	case 8:label = "[GAME] ";break;
    	case 16:label = "[USER_B] ";break;
    	case 32:label = "[USER_C] ";break;
    	case 64:label = "[USER_D] ";break;
    	case 128:label = "[AD_MANAGER] ";break;
    	}
        return label;
    }
    
	public static void logException(String tag, Exception e)
    {
        log("=========================Exception==============================",(short) 4);
        log("TAG:\t"+tag,(short) 4);
        log("EXCEPTION:\t"+e,(short) 4);
        log("STACK_TRACE:\t",(short) 4);
        // The stack trace goes to standard error through printStackTrace, and it is printed even
        // when bit 4 is masked out.
        e.printStackTrace();
        log("====================================================================",(short) 4);
    }

}

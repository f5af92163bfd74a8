package com.taltavik.platform;

import java.util.Arrays;

class ExceptionKey {
    public String name;
    public Throwable cause;

    public ExceptionKey(String name, Throwable cause){
        this.name = name;
        this.cause = cause;
    }

    /**
     * Matches when name, cause message and full stack trace are equal; a cause with a null message
     * throws NullPointerException.
     */
    public boolean sameAs(ExceptionKey key){
        return name.equals(key.name) &&
                cause.getMessage().equals(key.cause.getMessage()) &&
                Arrays.equals(cause.getStackTrace(), key.cause.getStackTrace());
    }
}

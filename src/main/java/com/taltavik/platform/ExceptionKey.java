package com.taltavik.platform;

import java.util.Arrays;
import java.util.Objects;

class ExceptionKey {
    public String name;
    public Throwable cause;

    public ExceptionKey(String name, Throwable cause){
        this.name = name;
        this.cause = cause;
    }

    /**
     * Matches when name, cause message (null matching null) and full stack trace are equal.
     */
    public boolean sameAs(ExceptionKey key){
        return name.equals(key.name) &&
                Objects.equals(cause.getMessage(), key.cause.getMessage()) &&
                Arrays.equals(cause.getStackTrace(), key.cause.getStackTrace());
    }
}

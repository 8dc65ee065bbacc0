package com.prilavio;

public class TimeModel {
    /**
     * Protected also grants package access, so TimeAdapter in com.prilavio reads it.
     */
    protected String time;
}

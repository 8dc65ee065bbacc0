/*
 * Holds a time, date and result as three public strings.
 */
package com.prilavio;

public class rModel {
    public String time;
    public String date;
    public String result;
}

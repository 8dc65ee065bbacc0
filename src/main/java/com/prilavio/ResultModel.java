package com.prilavio;

public class ResultModel {
    /**
     * table is the table's name (empty on a date cell); result holds the result, "NF" or the date.
     * A colorSetter of 0 marks a date cell; any other value colours the cell by its parity.
     */
    String table;
    String result;
    int colorSetter;
}

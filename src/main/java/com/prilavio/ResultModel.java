package com.prilavio;

public class ResultModel {
    /**
     * mName1 is the table (empty on a date cell), mName2 the result, "NF" or the date. A
     * colorSetter of 0 marks a date cell; any other value colours the cell by its parity.
     */
    String mName1;
    String mName2;
    int colorSetter;
}

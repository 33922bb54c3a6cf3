/*
 * Lists the printer kinds PrintUtils can select, each with a numeric code.
 */
package com.i.printer;

public enum PrintType {
    PRINT_TYPE_NONE(0),
    PRINT_TYPE_BT(1),
    PRINT_TYPE_SP(2),
    PRINT_TYPE_SPN(3);
    private int code = 0;
    private PrintType(int code) {
        this.code = code;
    }

}

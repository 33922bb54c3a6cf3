package com.iboxpay.print.model;

/**
 * Stand-in for the iBoxPay character parameters of a print item (the numbers as the caller gives them).
 */
public class CharacterParams {

    private int[] values;

    public CharacterParams(int first, int second) {
        values = new int[] {first, second};
    }

    public CharacterParams(int first, int second, int third) {
        values = new int[] {first, second, third};
    }
}

package com.printer.message;

/**
 * Stores a card type and a text tag set at construction. This class exposes neither.
 */
public class UserCardInt {

    /** Text tag **/
    private String tag;

    /** Card type **/
    private int type;

    /**
     * Constructs the UserCard with default tag = "USERCARD"
     * @param type - card type
     */
    public UserCardInt(int type) {
        this(type,"USERCARD");
    }

    /**
     * Constructs the UserCard with the given tag.
     * @param type - card type
     * @param tag - text tag
     */
    public UserCardInt(int type, String tag) {
        this.tag = tag;
        this.type = type;
    }
}

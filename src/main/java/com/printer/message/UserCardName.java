package com.printer.message;

/**
 * Stores only a text tag set at construction. No accessor is exposed.
 */
public class UserCardName {

    /** Text tag **/
    private String tag;

    /**
     * Constructs the UserCard with default tag = "USERCARD"
     */
    public UserCardName() {
        this("USERCARD");
    }

    /**
     * Constructs the UserCard with the given tag.
     * @param tag - text tag
     */
    public UserCardName(String tag) {
        this.tag = tag;
    }
}

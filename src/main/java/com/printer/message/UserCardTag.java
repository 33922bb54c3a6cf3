package com.printer.message;

/**
 * Stores only a text tag set at construction. No accessor is exposed.
 */
public class UserCardTag {

    /** Text tag **/
    private String tag;

    /**
     * Constructs the UserCard with default tag = "USERCARD"
     */
    public UserCardTag() {
        this("USERCARD");
    }

    /**
     * Constructs the UserCard with the given tag.
     * @param tag - text tag
     */
    public UserCardTag(String tag) {
        this.tag = tag;
    }
}

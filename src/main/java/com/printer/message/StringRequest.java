/*
 * Request that passes codes 518 and 529 and its tag to its base.
 */
package com.printer.message;

public class StringRequest extends BaseRequest<Object> implements RequestMarker {

    private String tag = null;

    public StringRequest(String tag) {
        super(518, 529, tag);
        this.tag = tag;
    }

}

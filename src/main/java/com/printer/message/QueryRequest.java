/*
 * Tagged request, defaulting to "USERCARD", passing codes 775 and 777 to its base and 773, 776,
 * 774 to a helper.
 */
package com.printer.message;

public class QueryRequest extends BaseRequest<Object> {
    private String tag = null;
    private RequestHelper helper = null;

    public QueryRequest(String tag) {
        super(775, 777, tag);
        this.tag = tag;
        helper = new RequestHelper(tag, 773, 776, 774);
    }

    public QueryRequest(){
        this("USERCARD");
    }

}

/*
 * Builds a PlainCommandRequest whose CMD attribute is AuditParams, with no further payload.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Tells the server the waiter leaves (menu exit); the reply is not read.
 */
public class AuditParams extends PlainCommandRequest {

    public AuditParams() {
        super("AuditParams");
    }
}

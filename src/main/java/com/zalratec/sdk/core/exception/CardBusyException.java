/*
 * Reader error thrown by ServiceClient.authorize when the reply state is 2.
 */
package com.zalratec.sdk.core.exception;

public class CardBusyException extends ReaderException {

}

/*
 * Reader error thrown by ServiceClient.authorize when the reply state is 3.
 */
package com.zalratec.sdk.core.exception;

public class CardNotFoundException extends ReaderException {

}

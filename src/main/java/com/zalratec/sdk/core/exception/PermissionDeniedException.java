/*
 * Reader error thrown by ServiceClient.authorize when the reply state is 1.
 */
package com.zalratec.sdk.core.exception;

public class PermissionDeniedException extends ReaderException {

	
}

package com.printer.message;

/**
 * Declares no methods. It is used to type requests and found cards.
 */
public interface RequestMarker {
    // Marker interface
}

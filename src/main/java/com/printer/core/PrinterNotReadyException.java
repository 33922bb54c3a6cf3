package com.printer.core;

// Thrown when no print buffer has been started; caught in PrintTask
class PrinterNotReadyException extends Exception {
}

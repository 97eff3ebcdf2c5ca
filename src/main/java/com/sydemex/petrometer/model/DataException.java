/*
 * Checked exception for data errors that carries only a message.
 */
package com.sydemex.petrometer.model;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}

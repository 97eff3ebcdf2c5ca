package com.sydemex.petrometer.service;

/**
 * A sync with the cloud service that did not complete.
 */
public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }
}

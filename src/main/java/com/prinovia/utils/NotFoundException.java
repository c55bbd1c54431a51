package com.prinovia.utils;

/**
 * Exception to be thrown when an object or resource is not found.
 */
public class NotFoundException extends Exception {
    /**
     * Keep fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -1113835231350837560L;

    /**
     * Instantiates a new not found exception.
     */
    public NotFoundException() {
        // Default message when no detail is given.
        super("Service not found.");
    }

    /**
     * Instantiates a new not found exception.
     *
     * @param message the detail message
     */
    public NotFoundException(String message) {
        super(message);
    }
}

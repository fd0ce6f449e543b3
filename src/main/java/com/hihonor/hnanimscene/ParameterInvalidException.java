package com.hihonor.hnanimscene;

/**
 * Thrown when a scene cannot be read or holds no valid value for the requested parameter.
 */
public class ParameterInvalidException extends Exception {
    public ParameterInvalidException(String message) {
        super(message);
    }
}

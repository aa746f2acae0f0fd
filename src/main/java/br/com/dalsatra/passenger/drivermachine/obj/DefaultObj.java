package br.com.dalsatra.passenger.drivermachine.obj;

import java.io.Serializable;

/**
 * Base of the backend's replies: whether the call worked, the server's message and, where the
 * server checks fields, one entry per field it refused.
 */
public class DefaultObj implements Serializable {
    private boolean success;
    private String message;
    private ValidationError[] validationErrors;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ValidationError[] getValidationErrors() {
        return validationErrors;
    }

    public static class ValidationError implements Serializable {
        private String field;
        private String message;

        public String getField() {
            return field;
        }

        public String getMessage() {
            return message;
        }
    }
}

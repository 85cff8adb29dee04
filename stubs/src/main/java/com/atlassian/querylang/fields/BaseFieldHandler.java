// Stand-in for the host's API: base class of a CQL field handler.
package com.atlassian.querylang.fields;

import java.util.Set;

public abstract class BaseFieldHandler {
    private final String fieldName;

    /** The meaning of the flag cannot be told from the callers; it is not used here. */
    protected BaseFieldHandler(String fieldName, boolean flag) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** Throws IllegalArgumentException when op is not among the supported operators. */
    protected <O> void validateSupportedOp(O op, Set<O> supported) {
        if (!supported.contains(op)) {
            throw new IllegalArgumentException("Operator " + op + " is not supported for field " + fieldName + "; supported: " + supported);
        }
    }
}

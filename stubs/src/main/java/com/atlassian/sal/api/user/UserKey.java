// Stand-in for the host's API: the key of a user.
package com.atlassian.sal.api.user;

import java.util.Objects;

public class UserKey {
    private final String value;

    /**
     * Accepts null, unlike SAL's UserKey, which rejects a null key.
     */
    public UserKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserKey && Objects.equals(value, ((UserKey) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}

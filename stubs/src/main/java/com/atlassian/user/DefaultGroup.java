// Stand-in for the host's API: a group given by name.
package com.atlassian.user;

import java.util.Objects;

public class DefaultGroup implements Group {
    private final String name;

    public DefaultGroup(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultGroup && Objects.equals(name, ((DefaultGroup) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for the host's API: a user given by name.
package com.atlassian.confluence.user;

import java.util.Objects;

public class ConfluenceUserImpl implements ConfluenceUser {
    private final String name;

    public ConfluenceUserImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceUserImpl && Objects.equals(name, ((ConfluenceUserImpl) o).name);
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

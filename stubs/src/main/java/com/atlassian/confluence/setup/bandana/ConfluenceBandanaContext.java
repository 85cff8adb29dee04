// Stand-in for the host's API: a Bandana context, global or for one space.
package com.atlassian.confluence.setup.bandana;

import java.util.Objects;

public class ConfluenceBandanaContext {

    private final String spaceKey;

    public ConfluenceBandanaContext() {
        this(null);
    }

    public ConfluenceBandanaContext(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    /** Null for the global context. */
    public String getSpaceKey() {
        return spaceKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceBandanaContext other && Objects.equals(spaceKey, other.spaceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(spaceKey);
    }

    @Override
    public String toString() {
        return spaceKey == null ? "ConfluenceBandanaContext[global]" : "ConfluenceBandanaContext[" + spaceKey + "]";
    }
}

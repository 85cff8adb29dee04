// Stand-in for the host's API: a space.
package com.atlassian.confluence.spaces;

public class Space {
    private final String key;
    private final String name;

    public Space(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}

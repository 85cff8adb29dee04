// Stand-in for the host's API: the format of a content body; XHTML (2) is the storage format.
package com.atlassian.confluence.core;

public enum BodyType {
    RAW(0), WIKI(1), XHTML(2);

    private final int code;

    BodyType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}

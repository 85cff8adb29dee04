// Stand-in for the host's API: thrown for a search the index cannot run.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {
    public InvalidSearchException(String message) {
        super(message);
    }

    public InvalidSearchException(String message, Throwable cause) {
        super(message, cause);
    }
}

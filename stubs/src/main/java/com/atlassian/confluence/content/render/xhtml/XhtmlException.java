// Stand-in for the host's API: thrown when storage-format XHTML cannot be handled.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {
    public XhtmlException() {
    }

    public XhtmlException(String message) {
        super(message);
    }

    public XhtmlException(String message, Throwable cause) {
        super(message, cause);
    }
}

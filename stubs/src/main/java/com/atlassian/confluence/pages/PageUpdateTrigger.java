// Stand-in for the host's API: what caused a page update.
package com.atlassian.confluence.pages;

public enum PageUpdateTrigger {
    EDIT_PAGE
}

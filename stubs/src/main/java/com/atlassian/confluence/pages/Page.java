// Stand-in for the host's API: a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Page extends ContentEntityObject {
    @Override
    public String getType() {
        return "page";
    }

    public String getIdAsString() {
        return String.valueOf(getId());
    }

    public String getUrlPath() {
        return "/pages/viewpage.action?pageId=" + getId();
    }
}

// Stand-in for the host's API: a piece of content (a page, a draft) with a storage-format body.
package com.atlassian.confluence.core;

import java.util.Date;

public abstract class ContentEntityObject {
    private long id;
    private String title;
    private String body;
    private BodyType bodyType = BodyType.XHTML;
    private int version = 1;
    private String spaceKey;
    private boolean draft;
    private boolean persistent = true;
    private boolean current = true;
    private Date lastModificationDate;

    public abstract String getType();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the plain numeric id here, while the host's ContentEntityObject returns a ContentId
     * object.
     */
    public long getContentId() {
        return id;
    }

    public String getDisplayTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return body;
    }

    public void setBodyAsString(String body) {
        this.body = body;
    }

    public BodyContent getBodyContent() {
        return new BodyContent(body, bodyType);
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }
}

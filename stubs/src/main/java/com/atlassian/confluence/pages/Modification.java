// Stand-in for the host's API: the change PageManager.saveNewVersion applies to the content.
package com.atlassian.confluence.pages;

@FunctionalInterface
public interface Modification<T> {
    void modify(T content);
}

// Stand-in for the host's API: a permission that can be checked.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW, EDIT, ADMINISTER
}

// Stand-in for the host's API: how the terms of a text query are combined.
package com.atlassian.confluence.search.v2;

public enum BooleanOperator {
    AND
}

// Stand-in for the host's API: the direction of a CQL "order by".
package com.atlassian.querylang.query;

public enum OrderDirection {
    ASC, DESC
}

// Stand-in for the host's API: the ordering a CQL field handler gives.
package com.atlassian.querylang.query;

public interface FieldOrder {
}

// Stand-in for the host's API: an ActiveObjects query (a where-clause with its parameters).
package net.java.ao;

public class Query {

    private String whereClause;
    private Object[] whereParams = new Object[0];

    public static Query select() {
        return new Query();
    }

    public Query where(String clause, Object... params) {
        this.whereClause = clause;
        this.whereParams = params == null ? new Object[] {null} : params;
        return this;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public Object[] getWhereParams() {
        return whereParams;
    }
}

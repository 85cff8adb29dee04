// Stand-in for the host's API: the parsed data of an equality clause (=, !=).
package com.atlassian.querylang.fields.expressiondata;

public class EqualityExpressionData implements BaseExpressionData {
    private final String fieldName;
    private final Operator operator;

    public EqualityExpressionData(String fieldName, Operator operator) {
        this.fieldName = fieldName;
        this.operator = operator;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    public Operator getOperator() {
        return operator;
    }

    public enum Operator { EQUALS, NOT_EQUALS }
}

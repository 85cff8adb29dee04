// Stand-in for the host's API: the parsed data of a set clause (in, not in).
package com.atlassian.querylang.fields.expressiondata;

public class SetExpressionData implements BaseExpressionData {
    private final String fieldName;
    private final Operator operator;

    public SetExpressionData(String fieldName, Operator operator) {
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

    public enum Operator { IN, NOT_IN }
}

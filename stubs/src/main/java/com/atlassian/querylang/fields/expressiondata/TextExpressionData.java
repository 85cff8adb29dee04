// Stand-in for the host's API: the parsed data of a text clause (~, !~).
package com.atlassian.querylang.fields.expressiondata;

public class TextExpressionData implements BaseExpressionData {
    private final String fieldName;
    private final Operator operator;

    public TextExpressionData(String fieldName, Operator operator) {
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

    public enum Operator { CONTAINS, NOT_CONTAINS }
}

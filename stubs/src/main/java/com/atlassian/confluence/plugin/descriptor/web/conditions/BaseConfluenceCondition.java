// Stand-in for the host's API: base class of a condition that decides whether a web item shows.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

public abstract class BaseConfluenceCondition {
    protected abstract boolean shouldDisplay(WebInterfaceContext context);

    /** For the host: evaluates the condition. */
    public boolean evaluate(WebInterfaceContext context) {
        return shouldDisplay(context);
    }
}

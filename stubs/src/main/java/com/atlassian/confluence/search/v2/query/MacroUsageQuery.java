// Stand-in for the host's API: matches content that uses a macro of the given name.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class MacroUsageQuery implements SearchQuery {
    private final String macroName;

    public MacroUsageQuery(String macroName) {
        this.macroName = macroName;
    }

    public String getMacroName() {
        return macroName;
    }
}

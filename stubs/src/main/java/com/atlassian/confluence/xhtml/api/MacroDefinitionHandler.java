// Stand-in for the host's API: receives each macro found in storage-format XHTML.
package com.atlassian.confluence.xhtml.api;

@FunctionalInterface
public interface MacroDefinitionHandler {
    void handle(MacroDefinition macroDefinition);
}

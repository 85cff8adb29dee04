// Stand-in for the host's API: gives the (possibly new) definition of each macro in storage-format XHTML.
package com.atlassian.confluence.xhtml.api;

@FunctionalInterface
public interface MacroDefinitionUpdater {
    MacroDefinition update(MacroDefinition macroDefinition);
}

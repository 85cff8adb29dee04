// Stand-in for the host's API: reads and rewrites the macros of storage-format XHTML.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

public interface XhtmlContent {
    /** Calls handler for each macro, in document order. */
    void handleMacroDefinitions(String storageXhtml, ConversionContext context, MacroDefinitionHandler handler) throws XhtmlException;

    /** Replaces each macro by what updater returns for it; gives the new XHTML. */
    String updateMacroDefinitions(String storageXhtml, ConversionContext context, MacroDefinitionUpdater updater) throws XhtmlException;
}

// Stand-in for the host's API: migrates a stored macro of an older schema version.
package com.atlassian.confluence.macro.xhtml;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

public interface MacroMigration {
    MacroDefinition migrate(MacroDefinition macro, ConversionContext context);
}

/*
 * Acts as the platform's macro migration for the edit-mode dropdown, passing each macro straight
 * to the shared EDM migrator.
 */
package eps.focuspro.migration.macroMigration;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.xhtml.MacroMigration;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

public class EditModeMacroSchemaMigrator implements MacroMigration {
    private final EDMMacroSchemaMigrator macroSchemaMigrator;



    public EditModeMacroSchemaMigrator (EDMMacroSchemaMigrator macroSchemaMigrator) {
        this.macroSchemaMigrator = macroSchemaMigrator;
    }

    @Override
    public MacroDefinition migrate(MacroDefinition macro, ConversionContext conversionContext) {
        // The migrator returns the definition with set-id, option-id and schema version 2 set,
        // FAIL values included.
        return macroSchemaMigrator.migrateEdmMacro(macro, conversionContext);
    }
}

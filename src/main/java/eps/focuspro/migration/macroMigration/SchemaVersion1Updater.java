/*
 * Migrates the dropdown macros on one current, non-draft page and saves a new minor version when
 * something changed. The page body passes through the XHTML content API with an updater that sends
 * each of the three dropdown macro names below schema version 2 to the shared migrator. The
 * isPageModified field carries state from that updater back to migratePage and is reset at the
 * start of each call, so calls on one instance for several pages at once would share it. The
 * method returns the saved page's id, or 0 when nothing was saved or an exception was logged.
 */
package eps.focuspro.migration.macroMigration;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.mail.notification.ConversionContextCreator;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaVersion1Updater {

    private final PageManager pageManager;
    private ConversionContextCreator conversionContextCreator;
    private final XhtmlContent xhtmlContent;
    private final EDMMacroSchemaMigrator edmMacroSchemaMigrator;
    private static final Logger log = LoggerFactory.getLogger(SchemaVersion1Updater.class);


    /**
     * Set to true by the updater lambda whenever it migrates a macro, and read after
     * updateMacroDefinitions returns.
     */
    private boolean isPageModified = false;


    public SchemaVersion1Updater (PageManager pageManager, XhtmlContent xhtmlContent, EDMMacroSchemaMigrator edmMacroSchemaMigrator) {
        this.pageManager = pageManager;
        this.edmMacroSchemaMigrator = edmMacroSchemaMigrator;
        this.conversionContextCreator = new ConversionContextCreator();
        this.xhtmlContent = xhtmlContent;
    }

    public long migratePage (Page page) {
        if (!page.isDraft() && page.isCurrent()) {
            try {
                // Reset before the body is processed so a flag left from an earlier page cannot
                // cause this page to be saved.
                isPageModified = false;

                ConversionContext conversionContext = getConversionContext(page);

                String oldPageBody = page.getBodyAsString();

                // The same conversion context goes to the updater so the migrator can read this
                // page's space key.
                String updatedPageBody = xhtmlContent.updateMacroDefinitions(oldPageBody, conversionContext, getEdmMacroUpdater(conversionContext));

                // this will skip the page from being saved if updating the page body did not change the page's content (basically no migration occurred)
                if (oldPageBody.equals(updatedPageBody) || !page.isPersistent() || !isPageModified) {
                    // return an ID of zero if page was not updated
                    return 0;
                }

                // Reached only when the body text changed, the page is persistent and at least one
                // macro was migrated.
                log.warn("Updating page: " + page.getDisplayTitle());
                // The callback writes the migrated body onto the version being saved, and the save
                // is recorded as a minor edit.
                pageManager.saveNewVersion(page, pageToSave -> pageToSave.setBodyAsString(updatedPageBody), DefaultSaveContext.MINOR_EDIT);
                return page.getId();

            } catch (Exception e) {
                // The exception is logged with the page title and id and not rethrown, so the
                // method falls through and returns 0.
                log.warn("Updating Edm Macros threw an exception on page: " + page.getDisplayTitle() + " with id: " + page.getIdAsString(),e);

            }
        }
        return 0;
    }

    private MacroDefinitionUpdater getEdmMacroUpdater(ConversionContext conversionContext) {


            return (macroDefinition) -> {

                String macroName = macroDefinition.getName();

                // Macros already at schema version 2 or above are not matched, including those
                // that the migrator marked FAIL.
                if (("easy-dropdown-menu-edit-mode".equals(macroName) || "easy-dropdown-menu-status".equals(macroName) || "easy-dropdown-menu-predefined".equals(macroName)) && macroDefinition.getSchemaVersion() < 2) {
                    isPageModified = true;
                    macroDefinition = edmMacroSchemaMigrator.migrateEdmMacro(macroDefinition, conversionContext);

                }
                // Macros that do not match are returned unchanged.
                return macroDefinition;
            };

    }


    private ConversionContext getConversionContext (ContentEntityObject contentEntityObject) {
        return conversionContextCreator.createConversionContext(contentEntityObject);
    }








}

/*
 * Rewrites the macro definitions in a page's storage-format body and saves the result inside one
 * SAL transaction. updatePage runs the body through XhtmlContent with a caller-supplied
 * MacroDefinitionUpdater. It then either saves a new page version or overwrites the current page
 * content, depending on silentUpdate. Both save paths build their SaveContext at save time, taking
 * notification suppression from the global EDM settings.
 */
package eps.focuspro.rest.helper;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.mail.notification.ConversionContextCreator;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.PageUpdateTrigger;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.rest.page.MacroUpdateResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdmPageManager {
    /**
     * Logs under the MacroUpdateResources category, not this class, so its messages follow that
     * logger's configuration.
     */
    private static final Logger log = LoggerFactory.getLogger(MacroUpdateResources.class);

    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;
    private final TransactionTemplate transactionTemplate;
    private final EdmSettingsManager edmSettingsManager;

    public EdmPageManager(PageManager pageManager,
                          XhtmlContent xhtmlContent,
                          TransactionTemplate transactionTemplate, EdmSettingsManager edmSettingsManager) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
        this.transactionTemplate = transactionTemplate;
        this.edmSettingsManager = edmSettingsManager;
    }

    public void updatePage(Page page, MacroDefinitionUpdater macroDefinitionUpdater, boolean silentUpdate) {
        // Conversion, macro rewrite and save all run inside the transaction callback; a
        // RuntimeException thrown inside it propagates out of execute to the caller.
        transactionTemplate.execute(() -> {
            try {
                ConversionContext conversionContext = new ConversionContextCreator().createConversionContext(page);
                String updatedPageBody = xhtmlContent.updateMacroDefinitions(page.getBodyAsString(), conversionContext, macroDefinitionUpdater);
                if (!silentUpdate) {
                    saveWithNewPageVersion(page, updatedPageBody);
                } else {
                    savePageSilently(page, updatedPageBody);
                }
            } catch (XhtmlException e) {
                // XhtmlException is checked and cannot leave the callback, so it is logged with
                // its stack trace and rethrown as an unchecked exception that does not carry the
                // original cause.
                log.error("There was an xhtml exception when trying to update the page", e);
                throw new RuntimeException("There was an xhtml exception when trying to update the macro");
            }
            // execute requires a return value; nothing is produced, so the callback returns null.
            return null;
        });
    }

    /**
     * saveNewVersion applies the new body through the modification callback, producing a new entry
     * in the page history.
     */
    private void saveWithNewPageVersion(Page page, String updatedPageBody) {
        pageManager.saveNewVersion(page, updatedPage -> updatedPage.setBodyAsString(updatedPageBody), getSaveContext());
    }

    /**
     * Sets the body on the loaded page object and saves that entity directly, bypassing the
     * version-creating saveNewVersion path.
     */
    private void savePageSilently(Page page, String updatedPageBody) {
        page.setBodyAsString(updatedPageBody);
        pageManager.saveContentEntity(page, getSaveContext());
    }

    /**
     * Built fresh on each save: it marks the current user as last modifier, reads the global
     * suppress-notifications flag on every call, and tags the change as a page edit.
     */
    private SaveContext getSaveContext() {
        return new DefaultSaveContext.Builder()
                .updateLastModifier(true)
                .suppressNotifications(edmSettingsManager.getGlobalSettings().isSuppressNotifications())
                .updateTrigger(PageUpdateTrigger.EDIT_PAGE)
                .build();
    }
}

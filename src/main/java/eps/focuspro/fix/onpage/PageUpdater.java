/*
 * Rewrites dropdown macros in a Confluence page body so their set and option ids follow supplied
 * old-to-new mappings, then saves the result as a minor edit. Each public method builds a
 * MacroDefinitionUpdater lambda for one family of macros. It passes that lambda and a fresh
 * AtomicBoolean flag to update, which has XhtmlContent run the lambda over the macros in the
 * stored body. The lambda edits matching macros in place and raises the flag. update saves only
 * when the flag is up and the rewritten body differs from the old one, and returns the page id or
 * 0.
 */
package eps.focuspro.fix.onpage;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import eps.focuspro.fix.helper.CeoConverter;
import eps.focuspro.macros.EdmMacroUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageUpdater
{
    private final XhtmlContent xhtmlContent;
    private final PageManager  pageManager;
    private final CeoConverter ceoConverter;

    private static final Logger log = LoggerFactory.getLogger(PageUpdater.class);

    public PageUpdater(final XhtmlContent xhtmlContent, final PageManager pageManager,
                       final CeoConverter ceoConverter)
    {
        this.xhtmlContent = xhtmlContent;
        this.pageManager = pageManager;
        this.ceoConverter = ceoConverter;
    }

    /**
     * Handles the predefined and edit-mode macros, whose option-id may hold a comma-separated list
     * that is mapped id by id. Returns the saved page's id, or 0 when nothing was saved.
     */
    public long updateTextMacrosOnPage(Page page, final Map<String, String> setMapping,
                                       final Map<String, String> optionsMapping)
    {
        // An AtomicBoolean acts as a mutable flag the lambda can set, since a lambda may only
        // capture effectively final locals. A new one per call keeps separate pages from sharing
        // state.
        final AtomicBoolean isUpdated = new AtomicBoolean(false);
        final MacroDefinitionUpdater textMacroUpdater =
                getTextMacroUpdater(setMapping, optionsMapping, isUpdated);

        return update(page, textMacroUpdater, isUpdated);
    }

    /**
     * Same flow as the text variant, but for status macros, whose option-id is treated as a single
     * id.
     */
    public long updateStatusMacrosOnPage(final Page page, final Map<String, String> setMapping,
                                         final Map<String, String> optionsMapping)
    {
        final AtomicBoolean isUpdated = new AtomicBoolean(false);
        final MacroDefinitionUpdater statusMacroUpdater =
                getStatusMacroUpdater(setMapping, optionsMapping, isUpdated);

        return update(page, statusMacroUpdater, isUpdated);
    }

    private long update(final Page page, final MacroDefinitionUpdater macroDefinitionUpdater,
                        final AtomicBoolean isUpdated)
    {
        // Pages the converter rejects are skipped without reading the body or saving.
        if (!ceoConverter.isUpdatetable(page))
        {
            return 0L;
        }

        try
        {
            final String oldBody = page.getBodyAsString();
            final String updatedBody = updatePageBody(page, macroDefinitionUpdater);
            // Both checks must pass: the flag shows that some macro matched a mapping, and the
            // comparison prevents a save when the rewrite yields identical text.
            if (!oldBody.equals(updatedBody) && isUpdated.get())
            {
                // The callback puts the rewritten body on the new version, and MINOR_EDIT marks
                // that version as a minor edit.
                pageManager.saveNewVersion(page, newPage -> newPage.setBodyAsString(updatedBody),
                        DefaultSaveContext.MINOR_EDIT);
                return page.getId();
            }
        }
        catch (final Exception e)
        {
            // Any failure while converting or saving is logged and falls through to return 0, so
            // callers see the same result as for an unchanged page.
            log.error("There was an error when trying to update macros on the page", e);
        }

        return 0L;
    }

    private String updatePageBody(final Page page, final MacroDefinitionUpdater macroDefinitionUpdater)
            throws XhtmlException
    {
        final ConversionContext conversionContext = ceoConverter.getConversionContext(page);
        final String oldBody = page.getBodyAsString();
        // updateMacroDefinitions hands each macro in the body to the updater and writes the
        // definitions it returns back into the XHTML.
        return xhtmlContent.updateMacroDefinitions(oldBody, conversionContext, macroDefinitionUpdater);
    }

    private MacroDefinitionUpdater getTextMacroUpdater(final Map<String, String> textSetMapping,
                                                       final Map<String, String> optionsMapping,
                                                       final AtomicBoolean isUpdated)
    {
        return macroDefinition -> {
            if (isTextMacro(macroDefinition)
                && doesMacroNeedUpdate(macroDefinition, textSetMapping))
            {
                log.info("Text Set needs to be updated");
                // The flag is raised before the macro id check, so a matched macro with a blank id
                // still counts even though its parameters are left alone.
                isUpdated.getAndSet(true);

                final String macroId = EdmMacroUtils.getMacroId(macroDefinition);

                if (StringUtils.isNotBlank(macroId))
                {
                    updateTextParameters(macroDefinition, textSetMapping, optionsMapping);
                }
            }

            // Macros that do not match are returned untouched.
            return macroDefinition;
        };
    }

    private MacroDefinitionUpdater getStatusMacroUpdater(final Map<String, String> statusSetMapping,
                                                         final Map<String, String> optionsMapping,
                                                         final AtomicBoolean isUpdated)
    {
        return macroDefinition -> {
            if (isStatusMacro(macroDefinition)
                && doesMacroNeedUpdate(macroDefinition, statusSetMapping))
            {
                isUpdated.getAndSet(true);

                final String macroId = EdmMacroUtils.getMacroId(macroDefinition);

                if (StringUtils.isNotBlank(macroId))
                {
                    updateStatusParameters(macroDefinition, statusSetMapping, optionsMapping);
                }
            }

            return macroDefinition;
        };
    }

    private void updateStatusParameters(final MacroDefinition macroDefinition,
                                        final Map<String, String> statusSetMapping,
                                        final Map<String, String> optionsMapping)
    {
        updateSetId(macroDefinition, statusSetMapping);
        // A blank option-id, or one with no entry in the mapping, is left as it stands.
        final String optionId = macroDefinition.getParameter("option-id");
        if (StringUtils.isNotBlank(optionId))
        {
            final String updatedId = optionsMapping.get(optionId);

            if (StringUtils.isNotBlank(updatedId))
            {
                macroDefinition.setTypedParameter("option-id", updatedId);
            }
        }
    }

    private void updateTextParameters(final MacroDefinition macroDefinition,
                                      final Map<String, String> textSetMapping,
                                      final Map<String, String> optionsMapping)
    {
        updateSetId(macroDefinition, textSetMapping);
        final String optionId = macroDefinition.getParameter("option-id");
        if (StringUtils.isNotBlank(optionId))
        {
            updateOptionsIds(optionId, optionsMapping, macroDefinition);
        }
    }

    /**
     * Only reached after doesMacroNeedUpdate found a non-blank mapping for this set-id, so the
     * value written here is never blank.
     */
    private void updateSetId(final MacroDefinition macroDefinition,
                             final Map<String, String> setMapping)
    {
        final String setId = getSetId(macroDefinition);
        final String newSetId = setMapping.get(setId);
        macroDefinition.setTypedParameter("set-id", newSetId);
    }

    private boolean isStatusMacro(final MacroDefinition macroDefinition)
    {
        return "easy-dropdown-menu-status".equals(macroDefinition.getName());
    }

    /**
     * Two macro names share the text path and its multi-id option handling.
     */
    private boolean isTextMacro(final MacroDefinition macroDefinition)
    {
        final String macroName = macroDefinition.getName();
        return "easy-dropdown-menu-predefined".equals(macroName)
               || "easy-dropdown-menu-edit-mode".equals(macroName);
    }

    /**
     * True only when set-id is non-blank and maps to a non-blank new id. For example, set-id "s1"
     * with mapping {s1→s9} gives true, and a mapping without an s1 key gives false.
     */
    private boolean doesMacroNeedUpdate(final MacroDefinition macroDefinition,
                                        final Map<String, String> setMapping)
    {
        final String setId = getSetId(macroDefinition);
        if (StringUtils.isNotBlank(setId))
        {
            return StringUtils.isNotBlank(setMapping.get(setId));
        }

        return false;
    }

    private String getSetId(final MacroDefinition macroDefinition)
    {
        return macroDefinition.getParameter("set-id");
    }

    /**
     * Maps each listed id and drops those without a mapping. For example, "a , b,c" with a→x and
     * c→z becomes "x,z": b is removed and the spaces are gone. If no id maps, the parameter keeps
     * its old value instead of becoming empty.
     */
    private void updateOptionsIds(final String oldOptionIds, final Map<String, String> optionsMapping,
                                  final MacroDefinition macroDefinition)
    {
        final List<String> optionIdList = getOptionIdList(oldOptionIds);
        final List<String> updatedList = new ArrayList<>();

        for (final String id : optionIdList)
        {
            final String newId = optionsMapping.get(id);

            if (StringUtils.isNotBlank(newId))
            {
                updatedList.add(newId);
            }
        }

        final String updatedIdString = String.join(",", updatedList);

        if (!StringUtils.isBlank(updatedIdString))
        {
            macroDefinition.setTypedParameter("option-id", updatedIdString);
        }
    }

    /**
     * The pattern absorbs whitespace around each comma, and String.split also drops trailing empty
     * entries, so "a,b," yields [a, b].
     */
    private List<String> getOptionIdList(final String optionIds)
    {
        return new ArrayList<>(Arrays.asList(optionIds.split("\\s*,\\s*")));
    }
}

/*
 * Renders a predefined text-option dropdown macro, both on the page and as an editor image
 * placeholder. execute and getImagePlaceholder parse the same macro parameters, load the text set
 * through getChosenTextOptions and check it with EdmMacroUtils.getDropdownState before anything
 * else; a state other than OK yields a message instead of a dropdown. On the page, the result is
 * either the Velocity template fed by getVelocityMap or, for export, plain option names. The
 * placeholder measures the display text with AWT font metrics and sizes its image from the width
 * constants. Calls share only the injected services and the DropdownDtoCreator built once per
 * instance.
 */
package eps.focuspro.macros;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.util.HtmlUtil;
import com.google.gson.Gson;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.PermissionValidator;
import eps.focuspro.configui.OptionCalculator;
import eps.focuspro.configui.PermittedGroupsCollector;
import eps.focuspro.configui.helper.ImagePlaceholderHelper;
import eps.focuspro.dropdown.dtos.DropdownDto;
import eps.focuspro.dropdown.dtos.DropdownDtoCreator;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class DropdownMenuPredefined implements Macro, EditorImagePlaceholder {

    public static final String MACRO_NAME = "easy-dropdown-menu-predefined";
    /**
     * Used as the set id whenever the macro has no set-id parameter, in both execute and
     * getImagePlaceholder.
     */
    private static final String FALLBACK_TEXT_SET_ID = "";
    private static final String MULTISELECT = "multi-dropdown";
    private static final String INCLUDE_BLANK = "include-blank";
    private static final String SILENT_PAGE_UPDATE = "silent-update";
    /**
     * Padding added on each side of an error message in the placeholder, so a message 150 px wide
     * gives an image 170 px wide.
     */
    private static final int SIDE_SPACES = 10;
    /**
     * Floor widths for the placeholder image: single-select is never narrower than 46 px and
     * multi-select never narrower than 90 px.
     */
    private static final int MIN_WIDTH_SINGLE = 46;
    private static final int MIN_WIDTH_MULTI = 90;
    /**
     * Extra width for each selected option in a multi-select placeholder, next to a fixed end
     * allowance for multi-select and a fixed arrow allowance for single-select.
     */
    private static final int ADDITIONAL_WIDTH_OPTION = 16;
    private static final int ADDITIONAL_WIDTH_END_MULTI = 32;
    private static final int ADDITIONAL_WIDTH_ARROW_END_SINGLE = 41;
    /**
     * Built here rather than passed to the constructor like the other collaborators.
     */
    private final DropdownDtoCreator dropdownDtoCreator = new DropdownDtoCreator();
    private final OptionCalculator optionCalculator;
    private final PermittedGroupsCollector permittedGroupsCollector;
    private final PermissionValidator permissionValidator;
    private final SetEntityAccessor setEntityAccessor;
    private final EdmSettingsManager edmSettingsManager;
    private final VelocityHelperService velocityHelperService;

    public DropdownMenuPredefined(OptionCalculator optionCalculator,
                                  PermittedGroupsCollector permittedGroupsCollector,
                                  PermissionValidator permissionValidator,
                                  SetEntityAccessor setEntityAccessor,
                                  EdmSettingsManager edmSettingsManager,
                                  VelocityHelperService velocityHelperService) {
        this.optionCalculator = optionCalculator;
        this.permittedGroupsCollector = permittedGroupsCollector;
        this.permissionValidator = permissionValidator;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    public String execute(Map<String, String> parameters, String bodyContent, ConversionContext conversionContext) {
        //auxObjects
        DropdownDto dropdownDto = dropdownDtoCreator.create(parameters, conversionContext, true);
        EdmGlobalSettings databaseSettings = edmSettingsManager.getGlobalSettings();

        //preferences
        long pageId = dropdownDto.getPageId();
        String dropdownSetId = parameters.get("set-id") == null ? FALLBACK_TEXT_SET_ID : parameters.get("set-id");
        String currentOptionValue = parameters.get("current-option-value");
        String optionIds = parameters.get("option-id");
        // option-id holds a comma-separated list, and splitting on commas with any surrounding
        // whitespace turns "a, b ,c" into [a, b, c]. A missing parameter gives an empty list, and
        // the copy into a new ArrayList makes the list resizable.
        List<String> optionIdList = optionIds == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(optionIds.split("\\s*,\\s*")));
        // A missing include-blank counts as true, so blank is on by default. Otherwise only the
        // exact text "true" turns it on, so "TRUE" or "false" turn it off.
        boolean isIncludeBlank = parameters.get(INCLUDE_BLANK) == null || parameters.get(INCLUDE_BLANK).equals("true");
        // Boolean.parseBoolean ignores case and treats a missing value as false, so multi-select
        // and silent update are off unless set.
        boolean isMultiSelect = Boolean.parseBoolean(parameters.get(MULTISELECT));
        boolean isSilentUpdate = Boolean.parseBoolean(parameters.get(SILENT_PAGE_UPDATE));

        // For single-select with blank included, the loaded set's list gains a leading blank
        // option, which then reaches both the option lookup and the template.
        DropdownSet<TextOption> chosenTextOptionSet = getChosenTextOptions(dropdownSetId, isIncludeBlank, isMultiSelect);

        DropdownState dropdownState = EdmMacroUtils.getDropdownState(chosenTextOptionSet, currentOptionValue);
        // Rendering stops here for any state other than OK. The message can embed the stored
        // current-option-value, so it is HTML-encoded before it becomes page content.
        if (!dropdownState.equals(DropdownState.OK)) {
            return HtmlUtil.htmlEncode(DropdownState.getMessage(dropdownState, currentOptionValue));
        }

        List<TextOption> options = optionCalculator.getTextOptions(chosenTextOptionSet, optionIdList);

        List<String> combinedPermittedGroups = permittedGroupsCollector.collect(dropdownDto.getParameters(), dropdownDto.getSpaceKey(), databaseSettings);
        // The permission check combines the groups collected from the DTO's parameters, the space
        // key and the global settings with the page id.
        boolean hasPermissionToChangeValues = permissionValidator.hasUserPermission(combinedPermittedGroups, pageId, databaseSettings);

        String defaultPredefinedCss = databaseSettings.getDefaultPredefinedCssClass();
        String style = EdmMacroUtils.getCssStyle(parameters, defaultPredefinedCss);

        // CSS classes build up as space-separated names. For example, a multi-select the user may
        // not edit that is also locked in a page property report gets "edm-dropdown-menu-multiple
        // edm-edit-disabled edm-lockedInPagePropertyReport-dropdown".
        String dropdownClass = isMultiSelect ? "edm-dropdown-menu-multiple" : "edm-dropdown-menu";
        if (!hasPermissionToChangeValues) {
            dropdownClass = dropdownClass + " edm-edit-disabled";
        }
        if (EdmMacroUtils.isLockedAndReferenced(parameters, conversionContext)) {
            dropdownClass = dropdownClass + " edm-referenced-dropdown";
        }
        if (EdmMacroUtils.getBoolean(parameters, "locked-in-page-property-report", false)) {
            dropdownClass = dropdownClass + " edm-lockedInPagePropertyReport-dropdown";
        }

        // Outside export, the interactive template gets the whole option list and the chosen
        // options. In export, only the chosen names are written out, with no template.
        if (!dropdownDto.isExport()) {
            return velocityHelperService.getRenderedTemplate(
                    "velocity/dropdown-menu.vm",
                    getVelocityMap(chosenTextOptionSet.getOptionsList(), options, isMultiSelect, dropdownDto.getMacroId(), pageId, isIncludeBlank, style, dropdownClass, isSilentUpdate)
            );
        } else {
            if (!isMultiSelect) {
                return getSingleOptionNameString(options);
            } else {
                return getMultipleOptionNamesString(options, false);
            }
        }
    }

    /**
     * Returns null whenever the accessor does. The blank option is inserted at index 0 of the list
     * the set returns, so it comes first wherever that list is rendered; multi-select never gets
     * it.
     */
    private DropdownSet<TextOption> getChosenTextOptions(String dropdownSetId, boolean isIncludeBlank, boolean isMultiSelect) {
        DropdownSet<TextOption> chosenTextOptionSet = setEntityAccessor.getTextSet(dropdownSetId);
        if (chosenTextOptionSet != null && isIncludeBlank && !isMultiSelect) {
            TextOption blank = new TextOption(" ", "");
            chosenTextOptionSet.getOptionsList().add(0, blank);
        }
        return chosenTextOptionSet;
    }

    /**
     * Single-select shows only the first resolved option, and no options gives an empty string.
     */
    private String getSingleOptionNameString(List<TextOption> options) {
        return options.isEmpty() ? "" : options.get(0).getName();
    }

    /**
     * Joins option names in list order, using "///" for the editor placeholder and ", " for
     * export. So names A and B give "A///B" or "A, B", and no options gives an empty string.
     */
    private String getMultipleOptionNamesString(List<TextOption> options, boolean forImagePlaceholder) {
        StringJoiner sj = forImagePlaceholder ? new StringJoiner("///") : new StringJoiner(", ");
        for (TextOption option : options) {
            sj.add(option.getName());
        }
        return sj.toString();
    }

    private Map<String, Object> getVelocityMap(List<TextOption> chosenTextOptionsSet,
                                               List<TextOption> chosenOptions,
                                               boolean isMulti,
                                               String macroId,
                                               long pageId,
                                               boolean isIncludeBlank,
                                               String style,
                                               String dropdownClass,
                                               boolean isSilentUpdate) {
        // Both option lists go to the template as Gson JSON strings rather than Java lists; the
        // other entries are passed as they are.
        Map<String, Object> storageMap = new HashMap<>();
        storageMap.put("optionsSetList", new Gson().toJson(chosenTextOptionsSet));
        storageMap.put("chosenOptions", new Gson().toJson(chosenOptions));
        storageMap.put("isMulti", isMulti);
        storageMap.put("macroId", macroId);
        storageMap.put("pageId", pageId);
        storageMap.put("isIncludeBlank", isIncludeBlank);
        storageMap.put("style", style);
        storageMap.put("dropdownClass", dropdownClass);
        storageMap.put("isSilentUpdate", isSilentUpdate);
        return storageMap;
    }

    @Override
    public BodyType getBodyType() {
        // No body is accepted, so execute never reads bodyContent.
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.INLINE;
    }

    @Override
    public ImagePlaceholder getImagePlaceholder(Map<String, String> parameters, ConversionContext conversionContext) {
        //preferences
        String dropdownSetId = parameters.get("set-id") == null ? FALLBACK_TEXT_SET_ID : parameters.get("set-id");
        String optionIds = parameters.get("option-id");
        // This parsing matches execute, so the defaults for blank, multi-select and option ids
        // agree between page and editor.
        List<String> optionIdList = optionIds == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(optionIds.split("\\s*,\\s*")));
        String currentOptionValue = parameters.get("current-option-value");
        boolean isIncludeBlank = parameters.get(INCLUDE_BLANK) == null || parameters.get(INCLUDE_BLANK).equals("true");
        boolean isMultiSelect = Boolean.parseBoolean(parameters.get(MULTISELECT));

        DropdownSet<TextOption> chosenTextOptionSet = getChosenTextOptions(dropdownSetId, isIncludeBlank, isMultiSelect);

        DropdownState dropdownState = EdmMacroUtils.getDropdownState(chosenTextOptionSet, currentOptionValue);
        String textToDisplay;
        int imageWidth;
        String url;
        // The 1x1 image exists only to obtain a Graphics and its default font metrics for
        // measuring text width in pixels.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        if (!dropdownState.equals(DropdownState.OK)) {
            textToDisplay = DropdownState.getMessage(dropdownState, currentOptionValue);
            int textPixelWidth = image.createGraphics().getFontMetrics().stringWidth(textToDisplay);
            imageWidth = textPixelWidth + 2 * SIDE_SPACES;
            // Error placeholders pass true as the third flag and false for multi-select, while the
            // normal branch below passes false and the real multi-select value.
            url = ImagePlaceholderHelper.createUrlSingleMultiPlaceholder(textToDisplay, imageWidth, true, false);
        } else {
            List<TextOption> options = optionCalculator.getTextOptions(chosenTextOptionSet, optionIdList);
            textToDisplay = getTextToDisplay(options, isMultiSelect);
            int textPixelWidth = image.createGraphics().getFontMetrics().stringWidth(textToDisplay);
            imageWidth = getImageWidth(textPixelWidth, options.size(), isMultiSelect);
            url = ImagePlaceholderHelper.createUrlSingleMultiPlaceholder(textToDisplay, imageWidth, false, isMultiSelect);
        }

        // The height is fixed at 31 px; only the width follows the text.
        return new DefaultImagePlaceholder(url, false, new ImageDimensions(imageWidth, 31));
    }

    /**
     * Multi-select shows every chosen name joined with "///", while single-select shows only the
     * first.
     */
    private String getTextToDisplay(List<TextOption> options, boolean isMultiSelect) {
        return isMultiSelect
                ? getMultipleOptionNamesString(options, true)
                : getSingleOptionNameString(options);
    }

    /**
     * Multi-select width is text plus 16 px per option plus 32, at least 90, so text of 100 px
     * with 3 options gives 100+48+32=180. Single-select width is text plus 41, at least 46, so an
     * empty selection of 0 px gives 46.
     */
    private int getImageWidth(int textPixelWidth, int numberOfOptions, boolean isMultiSelect) {
        if (isMultiSelect) {
            int multiImageWidth = textPixelWidth + numberOfOptions * ADDITIONAL_WIDTH_OPTION + ADDITIONAL_WIDTH_END_MULTI;
            return Math.max(multiImageWidth, MIN_WIDTH_MULTI);
        } else {
            return Math.max(textPixelWidth + ADDITIONAL_WIDTH_ARROW_END_SINGLE, MIN_WIDTH_SINGLE);
        }
    }

}

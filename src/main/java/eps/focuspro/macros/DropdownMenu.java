/*
 * Renders the free-text dropdown macro, whose options come straight from a comma-separated macro
 * parameter. execute reads the parameters and checks whether the current user may change the
 * value. It builds CSS classes from that permission and from the lock state. It then renders a
 * Velocity template, or returns only the current value when the page is exported.
 * getImagePlaceholder draws the editor placeholder and sizes it from the pixel width of the
 * current value.
 */
package eps.focuspro.macros;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.services.VelocityHelperService;

import eps.focuspro.PermissionValidator;
import eps.focuspro.configui.PermittedGroupsCollector;
import eps.focuspro.configui.helper.ImagePlaceholderHelper;
import eps.focuspro.dropdown.dtos.DropdownDto;
import eps.focuspro.dropdown.dtos.DropdownDtoCreator;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DropdownMenu implements Macro, EditorImagePlaceholder {

    public static final String MACRO_NAME = "easy-dropdown-menu";

    private static final String OPTIONS = "options";
    private static final String INCLUDE_BLANK = "include-blank";
    private static final String CURRENT_OPTION = "current-option";
    private static final String MULTISELECT = "multi-dropdown";
    private static final String SILENT_PAGE_UPDATE = "silent-update";

    /**
     * These pixel widths feed the width formula in getImagePlaceholder, where a traced example
     * shows how each one is added.
     */
    private static final int MIN_WIDTH_SINGLE = 46;

    private static final int MIN_WIDTH_MULTI = 90;
    private static final int ADDITIONAL_WIDTH_OPTION = 16;

    private static final int ADDITIONAL_WIDTH_END_MULTI = 32;

    private static final int ADDITIONAL_WIDTH_ARROW_END_SINGLE = 41;

    private final DropdownDtoCreator dropdownDtoCreator = new DropdownDtoCreator();

    private final PermittedGroupsCollector permittedGroupsCollector;

    private final PermissionValidator permissionValidator;

    private final EdmSettingsManager edmSettingsManager;

    private final VelocityHelperService velocityHelperService;


    public DropdownMenu(PermittedGroupsCollector permittedGroupsCollector,
                        PermissionValidator permissionValidator,
                        EdmSettingsManager edmSettingsManager,
                        VelocityHelperService velocityHelperService) {
        this.permittedGroupsCollector = permittedGroupsCollector;
        this.permissionValidator = permissionValidator;
        this.edmSettingsManager = edmSettingsManager;
        this.velocityHelperService = velocityHelperService;
    }

    public String execute(Map<String, String> parameters, String bodyContent, ConversionContext conversionContext) {
        // The DTO supplies the page id, macro id, space key and export state used below.
        DropdownDto dropdownDto = dropdownDtoCreator.create(parameters, conversionContext, false);
        EdmGlobalSettings databaseSettings = this.edmSettingsManager.getGlobalSettings();

        String currentOption = parameters.get(CURRENT_OPTION) == null ? "" : parameters.get(CURRENT_OPTION);
        // include-blank defaults to true when absent, and any present value other than exactly
        // 'true' turns it off, so 'TRUE' gives false. multi-dropdown instead uses parseBoolean,
        // which ignores case and gives false when absent.
        boolean isIncludeBlank = parameters.get(INCLUDE_BLANK) == null || parameters.get(INCLUDE_BLANK).equals("true");
        boolean isMultiSelect = Boolean.parseBoolean(parameters.get(MULTISELECT));

        //default false, if silent-update is not specified
        boolean isSilentUpdate = Boolean.parseBoolean(parameters.get(SILENT_PAGE_UPDATE));

        // The permitted groups are collected from the macro's parameters, the space key and the
        // global settings; the user is then checked against them for this page.
        List<String> combinedPermittedGroups = this.permittedGroupsCollector.collect(dropdownDto.getParameters(), dropdownDto.getSpaceKey(), databaseSettings);

        long pageId = dropdownDto.getPageId();
        boolean hasPermissionToChangeValues = this.permissionValidator.hasUserPermission(combinedPermittedGroups, pageId, databaseSettings);

        String nonPredefinedCss = databaseSettings.getDefaultNonPredefinedCssClass();
        String style = EdmMacroUtils.getCssStyle(parameters, nonPredefinedCss);

        // Normalises the spacing after commas. 'a,b' becomes 'a, b'; 'a, b' first becomes 'a,  b',
        // and the next line then collapses any run of two or more spaces to one.
        currentOption = currentOption.replaceAll(",", ", ");
        currentOption = currentOption.replaceAll("[ ]{2,}", " ");

        String dropdownClass = isMultiSelect ? "edm-dropdown-menu-non-predefined-multiple" : "edm-dropdown-menu-non-predefined";
        // Extra classes are appended with a space between them, so disabled, referenced and
        // locked-in-report can all apply at once.
        if (!hasPermissionToChangeValues) {
            dropdownClass += " edm-edit-disabled";
        }

        if (EdmMacroUtils.isLockedAndReferenced(parameters, conversionContext)) {
            dropdownClass += " edm-referenced-dropdown";
        }

        if (EdmMacroUtils.getBoolean(parameters, DropdownMacroParameters.LOCKED_IN_CONTENT_REFERENCE, false)) {
            dropdownClass += " edm-lockedInPagePropertyReport-dropdown";
        }

        // In export output the macro is replaced by the normalised current value alone, with no
        // options or markup.
        if (!dropdownDto.isExport()) {
            return this.velocityHelperService.getRenderedTemplate("velocity/dropdown-menu-non-predefined.vm",
                    getVelocityMap(currentOption,
                            getChosenTextOptions(parameters, isIncludeBlank, isMultiSelect),
                            isIncludeBlank,
                            dropdownDto.getMacroId(),
                            style,
                            dropdownClass,
                            pageId,
                            isSilentUpdate));
        }

        return currentOption;
    }

    private String getChosenTextOptions(Map<String, String> parameters, boolean isIncludeBlank, boolean isMultiSelect) {
        // Without an options parameter the dropdown offers Yes and No. For single-select with a
        // blank allowed, a leading ' ,' adds an empty first entry, as in ' ,Yes,No'; multi-select
        // never gets it.
        String options = parameters.get(OPTIONS) == null ? "Yes,No" : parameters.get(OPTIONS);
        if (isIncludeBlank && !isMultiSelect) {
            options = " ," + options;
        }
        return options;
    }

    /**
     * The keys are the variable names handed to the Velocity template.
     */
    private Map<String, Object> getVelocityMap(String currentOption, String options, boolean isIncludeBlank, String macroId, String style, String dropdownClass, long pageId, boolean isSilentUpdate) {
        Map<String, Object> velocityMap = new HashMap<>();
        velocityMap.put("currentOption", currentOption);
        velocityMap.put("options", options);
        velocityMap.put("isIncludeBlank", isIncludeBlank);
        velocityMap.put("pageId", pageId);
        velocityMap.put("macroId", macroId);
        velocityMap.put("style", style);
        velocityMap.put("dropdownClass", dropdownClass);
        velocityMap.put("isSilentUpdate", isSilentUpdate);
        return velocityMap;
    }

    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    public OutputType getOutputType() {
        return OutputType.INLINE;
    }

    @Override
    public ImagePlaceholder getImagePlaceholder(Map<String, String> parameters, ConversionContext conversionContext) {
        // Commas in the stored value are shown as '///' in the placeholder, and the same marker is
        // split on below to count the selected values.
        String textToDisplay = parameters.get(CURRENT_OPTION) == null ? "" : parameters.get(CURRENT_OPTION).replaceAll(",", "///");
        boolean isMultiSelect = Boolean.parseBoolean(parameters.get(MULTISELECT));
        // The 1x1 image serves only to provide a Graphics object whose default font metrics
        // measure the text width.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int textPixelWidth = image.createGraphics().getFontMetrics().stringWidth(textToDisplay);
        int imageWidth;
        // Example: multi-select 'a,b' becomes 'a///b', which has two parts, so the width is the
        // text pixels plus 2*16 plus 32, raised to at least 90. Single-select adds 41 to the text
        // pixels. An empty value gives 46 for single-select and 90 for multi-select. The height is
        // always 31.
        if (isMultiSelect) {
            if (StringUtils.isEmpty(textToDisplay)) {
                imageWidth = MIN_WIDTH_MULTI;
            } else {
                int multiImageWidth = textPixelWidth + textToDisplay.split("///").length * ADDITIONAL_WIDTH_OPTION + ADDITIONAL_WIDTH_END_MULTI;
                imageWidth = Math.max(multiImageWidth, MIN_WIDTH_MULTI);
            }
        } else {
            imageWidth = StringUtils.isEmpty(textToDisplay) ? MIN_WIDTH_SINGLE : textPixelWidth + ADDITIONAL_WIDTH_ARROW_END_SINGLE;
        }

        String url = ImagePlaceholderHelper.createUrlSingleMultiPlaceholder(textToDisplay, imageWidth, false, isMultiSelect);
        return new DefaultImagePlaceholder(url, false, new ImageDimensions(imageWidth, 31));
    }
}

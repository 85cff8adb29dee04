/*
 * Renders a status dropdown whose options are lozenges with a colour, a subtle flag and a
 * text-colour flag, both on the page and as an editor image placeholder. execute and
 * getImagePlaceholder both load the lozenge set by set-id and classify it with this class's own
 * getDropdownState, which looks up the option by option-id; a state other than OK yields a message
 * instead of a lozenge. On the page, an editable view renders the interactive template from
 * getVelocityMap. Exports, previews and users without permission get the read-only export template
 * through getPreviewString. The placeholder measures its text in a bold monospaced font and passes
 * text, colour, flags and width as query parameters of a servlet URL built by createUrl.
 */
package eps.focuspro.macros;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.ResourceAware;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.web.UrlBuilder;
import com.google.gson.Gson;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.PermissionValidator;
import eps.focuspro.configui.OptionCalculator;
import eps.focuspro.configui.PermittedGroupsCollector;
import eps.focuspro.dropdown.dtos.DropdownDto;
import eps.focuspro.dropdown.dtos.DropdownDtoCreator;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropdownMenuStatus implements Macro, EditorImagePlaceholder, ResourceAware {

    public static final String MACRO_NAME = "easy-dropdown-menu-status";
    private static final String SILENT_PAGE_UPDATE = "silent-update";
    /**
     * Padding added on each side of the measured placeholder text, so text 60 px wide gives an
     * image 90 px wide.
     */
    private static final int IMAGE_PLACEHOLDER_SIDE_SPACES = 15;
    private final PermittedGroupsCollector permittedGroupsCollector;
    private final PermissionValidator permissionValidator;
    private final DropdownDtoCreator dropdownDtoCreator;
    private final OptionCalculator optionCalculator;
    private final SetEntityAccessor setEntityAccessor;
    private final EdmSettingsManager edmSettingsManager;
    private final VelocityHelperService velocityHelperService;

    public DropdownMenuStatus(PermittedGroupsCollector permittedGroupsCollector,
                              PermissionValidator permissionValidator,
                              DropdownDtoCreator dropdownDtoCreator,
                              OptionCalculator optionCalculator,
                              SetEntityAccessor setEntityAccessor,
                              EdmSettingsManager edmSettingsManager,
                              VelocityHelperService velocityHelperService) {
        this.permittedGroupsCollector = permittedGroupsCollector;
        this.permissionValidator = permissionValidator;
        this.dropdownDtoCreator = dropdownDtoCreator;
        this.optionCalculator = optionCalculator;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    public String execute(Map<String, String> parameters, String originalBody, ConversionContext conversionContext) {
        // auxObjects
        DropdownDto dropdownDto = dropdownDtoCreator.create(parameters, conversionContext, false);
        EdmGlobalSettings databaseSettings = edmSettingsManager.getGlobalSettings();

        // preferences
        String spaceKey = conversionContext.getSpaceKey();
        long pageId = dropdownDto.getPageId();
        String currentOptionValue = parameters.get("current-option-value");
        // parseBoolean ignores case and treats a missing value as false; the result is boxed and
        // handed to the template map as a Boolean.
        Boolean isSilentUpdate = Boolean.parseBoolean(parameters.get(SILENT_PAGE_UPDATE));

        // A missing set-id or option-id becomes an empty string, so the set accessor and the
        // option lookup are never handed null ids.
        String dropdownSetId = parameters.get("set-id") == null ? "" : parameters.get("set-id");
        String optionId = parameters.get("option-id") == null ? "" : parameters.get("option-id");
        DropdownSet<LozengeOption> chosenLozengeSet = setEntityAccessor.getLozengeSet(dropdownSetId);

        // OK is returned only when this same lookup found an option, which is why the option
        // fetched below is used without a null check.
        DropdownState dropdownState = getDropdownState(chosenLozengeSet, optionId, currentOptionValue);
        if (!dropdownState.equals(DropdownState.OK)) {
            // Encoded because the message can contain the stored current-option-value.
            return HtmlUtil.htmlEncode(DropdownState.getMessage(dropdownState, currentOptionValue));
        }

        LozengeOption option = optionCalculator.getLozengeOption(chosenLozengeSet, optionId);
        String optionName = option.getName();
        String color = option.getColor();

        // Permitted groups come from the raw macro parameters, the context's space key and the
        // global settings.
        List<String> combinedPermittedGroups = permittedGroupsCollector.collect(parameters, spaceKey, databaseSettings);

        String outputType = conversionContext.getOutputType();
        // Export, PDF, Word and email outputs skip the permission check and get the static
        // lozenge. Every other output type, preview included, goes on to the check.
        if (!"html_export".equals(outputType)
                && !"pdf".equals(outputType)
                && !"word".equals(outputType)
                && !"email".equals(outputType)) {
            boolean permissionToManipulate = permissionValidator.hasUserPermission(combinedPermittedGroups, pageId, databaseSettings);
            // The interactive menu needs both permission and an output other than preview. A
            // permitted user in preview and any user without permission fall through to the static
            // lozenge.
            if (permissionToManipulate && !"preview".equals(outputType)) {
                // Class names are appended with a leading space onto an empty string, so a
                // referenced, report-locked dropdown gets " edm-referenced-dropdown
                // edm-lockedInPagePropertyReport-dropdown".
                String dropdownClass = "";
                if (EdmMacroUtils.isLockedAndReferenced(parameters, conversionContext)) {
                    dropdownClass = dropdownClass + " edm-referenced-dropdown";
                }
                if (EdmMacroUtils.getBoolean(parameters, "locked-in-page-property-report", false)) {
                    dropdownClass = dropdownClass + " edm-lockedInPagePropertyReport-dropdown";
                }
                Map<String, Object> velocityMap = getVelocityMap(chosenLozengeSet.getOptionsList(), optionName, option.getId(), color, dropdownDto.getMacroId(), pageId, option.getSubtle(), option.getTextColor(), dropdownClass, isSilentUpdate);
                return velocityHelperService.getRenderedTemplate("velocity/dropdown-status-menu.vm", velocityMap);
            } else {
                return getPreviewString(option.getSubtle(), option.getTextColor(), optionName, color);
            }
        } else {
            return getPreviewString(option.getSubtle(), option.getTextColor(), optionName, color);
        }
    }

    /**
     * No set gives SET_NOT_FOUND_VALUE_WAS when a value was stored and SET_NOT_FOUND when not. A
     * set where option-id matches nothing gives OPTION_NOT_FOUND when a value was stored and
     * EMPTY_SET when not, even if the set has other options. Only a found option gives OK.
     */
    private DropdownState getDropdownState(DropdownSet<LozengeOption> chosenLozengeSet, String optionId, String currentOptionValue) {
        if (chosenLozengeSet == null) {
            if (currentOptionValue != null) {
                return DropdownState.SET_NOT_FOUND_VALUE_WAS;
            } else {
                return DropdownState.SET_NOT_FOUND;
            }
        }
        LozengeOption option = optionCalculator.getLozengeOption(chosenLozengeSet, optionId);
        if (option == null) {
            if (currentOptionValue != null) {
                return DropdownState.OPTION_NOT_FOUND;
            } else {
                return DropdownState.EMPTY_SET;
            }
        } else {
            return DropdownState.OK;
        }
    }

    /**
     * Renders the static lozenge, which receives only the style flags, the name and the colour,
     * never the option list.
     */
    private String getPreviewString(boolean subtle, boolean textWhite, String optionName, String color) {
        return velocityHelperService.getRenderedTemplate("velocity/dropdown-status-menu-export.vm", getSimpleVelocityMap(subtle, textWhite, optionName, color));
    }

    private Map<String, Object> getSimpleVelocityMap(boolean subtle, boolean textWhite, String optionName, String color) {
        Map<String, Object> velocityMap = new HashMap<>();
        velocityMap.put("subtle", subtle);
        velocityMap.put("textWhite", textWhite);
        velocityMap.put("color", color);
        velocityMap.put("optionName", optionName);
        return velocityMap;
    }

    @Override
    public ImagePlaceholder getImagePlaceholder(Map<String, String> parameters, ConversionContext conversionContext) {
        String text;
        String color = "";
        // These defaults stand when the state is not OK: no colour, both flags on, and the state
        // message as text.
        boolean subtle = true;
        boolean textWhite = true;
        String dropdownSetId = parameters.get("set-id") == null ? "" : parameters.get("set-id");
        String optionId = parameters.get("option-id") == null ? "" : parameters.get("option-id");
        String currentOptionValue = parameters.get("current-option-value");
        DropdownSet<LozengeOption> chosenLozengeSet = setEntityAccessor.getLozengeSet(dropdownSetId);
        DropdownState dropdownState = getDropdownState(chosenLozengeSet, optionId, currentOptionValue);
        if (!dropdownState.equals(DropdownState.OK)) {
            text = DropdownState.getMessage(dropdownState, currentOptionValue);
        } else {
            LozengeOption option = optionCalculator.getLozengeOption(chosenLozengeSet, optionId);
            text = option.getName();
            color = option.getColor();
            subtle = option.getSubtle();
            textWhite = option.getTextColor();
        }
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        // Width is the text measured in a 15 pt bold monospaced font plus 15 px on each side,
        // while the height stays fixed at 25 px.
        int imageWidth = image.createGraphics().getFontMetrics(new Font(Font.MONOSPACED, Font.BOLD, 15)).stringWidth(text) + IMAGE_PLACEHOLDER_SIDE_SPACES * 2;
        String url = createUrl(text, color, subtle, textWhite, imageWidth);
        return new DefaultImagePlaceholder(url, false, new ImageDimensions(imageWidth, 25));
    }

    /**
     * Maps each listed colour name to a hex code. Any other value, such as an existing hex code or
     * the empty colour of an error placeholder, passes through unchanged.
     */
    private String handleOldColors(String color) {
        // maps plain color names to their hex values
        switch (color) {
            case "grey":
                return "#C0BFBC";
            case "green":
                return "#33D17A";
            case "red":
                return "#E01B24";
            case "brown":
                return "#986A44";
            case "yellow":
                return "#F6D32D";
            case "blue":
                return "#3584E4";
            default:
                return color;
        }
    }

    private String createUrl(String textToDisplay, String color, boolean subtle, boolean textWhite, int imageWidth) {
        // Text, mapped colour, both flags and the computed width become query parameters on the
        // placeholder servlet path.
        UrlBuilder urlBuilder = new UrlBuilder("/plugins/servlet/eps-easydropdownmenu/status/placeholder");
        urlBuilder.add("text", textToDisplay);
        urlBuilder.add("color", handleOldColors(color));
        urlBuilder.add("subtle", subtle);
        urlBuilder.add("textWhite", textWhite);
        urlBuilder.add("length", imageWidth);
        return urlBuilder.toUrl();
    }

    @Override
    public String getResourcePath() {
        // No resource path is kept: this getter always returns an empty string and the setter
        // discards its argument.
        return "";
    }

    @Override
    public void setResourcePath(String path) {
        // the resource path is not used
    }


    /**
     * The option list goes to the template as a Gson JSON string, with the chosen option's id,
     * name and style as separate entries next to it.
     */
    private Map<String, Object> getVelocityMap(List<LozengeOption> chosenLozengeSetList,
                                               String optionName,
                                               String currentOptionId,
                                               String color,
                                               String macroId,
                                               long pageId,
                                               boolean subtle,
                                               boolean textWhite,
                                               String dropdownClass,
                                               Boolean isSilentUpdate) {
        Map<String, Object> velocityMap = new HashMap<>();
        velocityMap.put("optionsList", new Gson().toJson(chosenLozengeSetList));
        velocityMap.put("optionId", currentOptionId);
        velocityMap.put("optionName", optionName);
        velocityMap.put("macroId", macroId);
        velocityMap.put("pageId", pageId);
        velocityMap.put("color", color);
        velocityMap.put("subtle", subtle);
        velocityMap.put("textWhite", textWhite);
        velocityMap.put("dropdownClass", dropdownClass);
        velocityMap.put("isSilentUpdate", isSilentUpdate);
        return velocityMap;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        // The lozenge renders inline within the surrounding text.
        return OutputType.INLINE;
    }

}

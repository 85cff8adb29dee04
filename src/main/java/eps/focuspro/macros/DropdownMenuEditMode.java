/*
 * Renders the edit-mode dropdown macro. It loads the text set named by set-id and derives a
 * DropdownState from that set and the current value. If the state is OK, it resolves the selected
 * option ids through OptionCalculator, joins the option names with the chosen separator and
 * renders them through a Velocity template.
 */
package eps.focuspro.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.util.HtmlUtil;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.configui.OptionCalculator;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class DropdownMenuEditMode implements Macro {

    public static final String MACRO_NAME = "easy-dropdown-menu-edit-mode";

    /**
     * Used when set-id is absent, so the set lookup still receives a non-null id.
     */
    private final static String FALLBACK_TEXT_SET_ID = "";

    private final OptionCalculator optionCalculator;

    private final SetEntityAccessor setEntityAccessor;


    private final EdmSettingsManager edmSettingsManager;

    private final VelocityHelperService velocityHelperService;

    public DropdownMenuEditMode(SetEntityAccessor setEntityAccessor,
                                OptionCalculator optionCalculator,
                                EdmSettingsManager edmSettingsManager,
                                VelocityHelperService velocityHelperService) {
        this.setEntityAccessor = setEntityAccessor;
        this.optionCalculator = optionCalculator;
        this.edmSettingsManager = edmSettingsManager;
        this.velocityHelperService = velocityHelperService;
    }

    public String execute(Map<String, String> parameters, String bodyContent, ConversionContext conversionContext) {
        // Parameter extraction
        EdmGlobalSettings databaseSettings = this.edmSettingsManager.getGlobalSettings();
        String dropdownSetId = parameters.get(DropdownMacroParameters.DROPDOWN_SET_ID) == null ? FALLBACK_TEXT_SET_ID : parameters.get(DropdownMacroParameters.DROPDOWN_SET_ID);
        String optionIds = parameters.get(DropdownMacroParameters.OPTION_ID);
        String currentOptionValue = parameters.get(DropdownMacroParameters.CURRENT_OPTION_VALUE);
        // Splits on commas and any whitespace around them, so 'a , b,c' gives [a, b, c]; an absent
        // option-id gives an empty list. Wrapping the result in an ArrayList makes it resizable,
        // which the Arrays.asList view is not.
        List<String> optionIdList = optionIds == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(optionIds.split("\\s*,\\s*")));
        // With no separator parameter, names are joined with a comma and a space.
        String chosenSeparator = getChosenSeparator(parameters.get(DropdownMacroParameters.SEPARATOR));
        String defaultEditModeCss = databaseSettings.getDefaultEditModeCssClass();
        String style = EdmMacroUtils.getCssStyle(parameters, defaultEditModeCss);


        // The set is fetched before the state check because the state depends on it; the message
        // for a failed state also receives currentOptionValue.
        DropdownSet<TextOption> chosenTextOptionSet = setEntityAccessor.getTextSet(dropdownSetId);
        DropdownState dropdownState = EdmMacroUtils.getDropdownState(chosenTextOptionSet, currentOptionValue);


        // Any state other than OK returns a message for that state, HTML-encoded, instead of the
        // rendered template.
        if (!dropdownState.equals(DropdownState.OK)) {
            return HtmlUtil.htmlEncode(DropdownState.getMessage(dropdownState, currentOptionValue));
        }

        // Storage map creation
        List<TextOption> options = optionCalculator.getTextOptions(chosenTextOptionSet, optionIdList);
        return this.velocityHelperService.getRenderedTemplate("velocity/dropdown-menu-edit-mode.vm", getVelocityMap(getOptionString(options, chosenSeparator), style));
    }

    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    public OutputType getOutputType() {
        return OutputType.INLINE;
    }

    private String getChosenSeparator(String customSeparator) {
        return customSeparator != null ? customSeparator : ", ";
    }

    /**
     * With separator ' | ' and names Red and Blue the result is 'Red | Blue'; an empty option list
     * gives an empty string.
     */
    private String getOptionString(List<TextOption> options, String chosenSeparator) {
        StringJoiner stringJoiner = new StringJoiner(chosenSeparator);
        for (TextOption option : options) {
            stringJoiner.add(option.getName());
        }
        return stringJoiner.toString();
    }

    /**
     * Only the style and the joined option string reach the template.
     */
    private Map<String, Object> getVelocityMap(String options, String style) {
        Map<String, Object> storageMap = new HashMap<>();
        storageMap.put("style", style);
        storageMap.put("options", options);
        return storageMap;
    }


}

/*
 * Collects the current display names of a dropdown macro as plain text. The macro name decides how
 * names are resolved. Free text is read from the "current-option" parameter, and predefined and
 * edit-mode names are found by looking option ids up in the stored text set. Status names come
 * from looking up the single lozenge option, and any other macro name produces nothing.
 */
package eps.focuspro.cql;

import com.atlassian.confluence.xhtml.api.MacroDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TextExtractor
{
    private final MacroValuesProvider macroValuesProvider;

    public TextExtractor(MacroValuesProvider macroValuesProvider)
    {
        this.macroValuesProvider = macroValuesProvider;
    }

    /**
     * Each name is preceded by one space, so ["Red", "Blue"] gives " Red Blue". No names gives an
     * empty builder.
     */
    public StringBuilder getExtractTextStringBuilder(MacroDefinition macro)
    {
        StringBuilder stringBuilder = new StringBuilder();

        List<String> currentOptions = getCurrentOptionValueOfMacro(macro);

        for (String currentOption : currentOptions) {
            stringBuilder.append(" ").append(currentOption);
        }

        return stringBuilder;
    }


    /**
     * Returns a new mutable list, which is empty for blank or unlisted macro names.
     */
    private List<String> getCurrentOptionValueOfMacro(MacroDefinition macro){
        List<String> currentOptionList = new ArrayList<>();

        String macroName = macro.getName();
        Map<String, String> parameters = macro.getParameters();

        if(StringUtils.isNotBlank(macroName)){
            switch (macroName) {
                case "easy-dropdown-menu" -> {
                    currentOptionList.addAll(macroValuesProvider.getCurrentOptionListFromNonPredefinedMacro(parameters));
                }
                case "easy-dropdown-menu-predefined" -> {
                    currentOptionList.addAll(getStandardTextOptionValues(parameters));
                }
                case "easy-dropdown-menu-edit-mode" -> {
                    currentOptionList.addAll(getStandardTextOptionValues(parameters));
                }
                case "easy-dropdown-menu-status" -> {
                    currentOptionList.addAll(getStatusOptionValuesAsList(parameters));
                }
            }
        }
        return currentOptionList;
    }

    /**
     * Predefined and edit-mode macros both resolve their names through this method.
     */
    private List<String> getStandardTextOptionValues(Map<String, String> parameters){
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        List<String> currentOptionIds = macroValuesProvider.getCurrentOptionIdsFromText(parameters);
        return macroValuesProvider.getCurrentOptionListFromTextMacro(setId, currentOptionIds);
    }

    /**
     * A status whose name is null or blank is dropped, so the result has zero or one entry.
     */
    private List<String> getStatusOptionValuesAsList(Map<String, String> parameters){
        List<String> statusOptions = new ArrayList<>();
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        String currentOptionId = macroValuesProvider.getCurrentOptionIdFromStatus(parameters);
        String currentOptionValue = macroValuesProvider.getCurrentOptionFromStatusMacro(setId, currentOptionId);
        if(StringUtils.isNotBlank(currentOptionValue)) {
            statusOptions.add(currentOptionValue);
        }
        return statusOptions;
    }

}

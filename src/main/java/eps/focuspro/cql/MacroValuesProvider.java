/*
 * Reads a dropdown macro's "set-id", "option-id" and "current-option" parameters and resolves
 * stored option ids to display names through SetEntityAccessor and OptionCalculator. A missing
 * parameter gives "" or an empty list instead of null, so callers can pass the results straight
 * back in.
 */
package eps.focuspro.cql;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.configui.OptionCalculator;
import eps.focuspro.edm.persistence.SetEntityAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MacroValuesProvider
{
    private final OptionCalculator optionCalculator;
    private final SetEntityAccessor setEntityAccessor;

    public MacroValuesProvider(SetEntityAccessor setEntityAccessor)
    {
        this.optionCalculator = new OptionCalculator();
        this.setEntityAccessor = setEntityAccessor;
    }

    /**
     * Returns the lozenge option's name, or null when either id is empty, the set is not found or
     * the option is not in it. Empty ids skip the lookup entirely.
     */
    public String getCurrentOptionFromStatusMacro(String setId, String currentOptionId)
    {
        if(!currentOptionId.isEmpty() && !setId.isEmpty())
        {
            DropdownSet<LozengeOption> chosenLozengeSet = setEntityAccessor.getLozengeSet(setId);
            if(chosenLozengeSet != null) {
                LozengeOption chosenOption = optionCalculator.getLozengeOption(chosenLozengeSet, currentOptionId);
                if(chosenOption != null) {
                    return chosenOption.getName();
                }
            }
        }
        return null;
    }

    /**
     * Returns the names of the options OptionCalculator finds in the text set. An unknown set id
     * gives an empty list.
     */
    public List<String> getCurrentOptionListFromTextMacro(String setId, List<String> optionIdList)
    {
        List<String> currentOptionListToSend = new ArrayList<>();
        DropdownSet<TextOption> dropdownSet = setEntityAccessor.getTextSet(setId);
        if(dropdownSet != null) {
            List<TextOption> textOptions = optionCalculator.getTextOptions(dropdownSet, optionIdList);
            for (TextOption textOption : textOptions) {
                currentOptionListToSend.add(textOption.getName());
            }
        }
        return currentOptionListToSend;
    }

    /**
     * Splits on commas and drops the whitespace around them, so "Red , Green,Blue" gives [Red,
     * Green, Blue]. Whitespace before the first value or after the last one is kept, and an empty
     * value gives one empty string. The list is fixed-size when the parameter is present.
     */
    public List<String> getCurrentOptionListFromNonPredefinedMacro(Map<String, String> parameters)
    {
        if (parameters.containsKey("current-option")){
            String currentOptionString = parameters.get("current-option");
            return Arrays.asList(currentOptionString.split("\\s*,\\s*"));
        }
        return new ArrayList<>();
    }

    /**
     * Splits the same way as the free-text list, but the result is copied into an ArrayList so
     * callers can modify it.
     */
    public List<String> getCurrentOptionIdsFromText(Map<String, String> parameters)
    {
        List<String> optionIdList = new ArrayList<>();
        if(parameters.containsKey("option-id"))
        {
            String currentOptionIdString = parameters.get("option-id");
            optionIdList = new ArrayList<>(Arrays.asList(currentOptionIdString.split("\\s*,\\s*"))); //regex to split list trims and ignores whitespaces
        }
        return optionIdList;
    }

    public String getCurrentOptionIdFromStatus(Map<String, String> parameters)
    {
        if(parameters.containsKey("option-id"))
        {
            return parameters.get("option-id").trim();
        }
        return "";
    }

    public String getUniversalSetId(Map<String, String> parameters){
        if(parameters.containsKey("set-id")){
            return parameters.get("set-id").trim();
        }
        return "";
    }
}

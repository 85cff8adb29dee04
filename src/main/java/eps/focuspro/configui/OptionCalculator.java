/*
 * Resolves option ids against a dropdown set. It finds one lozenge option, falling back to the
 * first option when no id is given. It also builds a list of text options in the order of the
 * requested ids, with placeholders for unknown ids.
 */
package eps.focuspro.configui;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OptionCalculator {

    public LozengeOption getLozengeOption(DropdownSet<LozengeOption> chosenLozengeSet, String optionId) {
        List<LozengeOption> optionsList = chosenLozengeSet.getOptionsList();
        // When the option id is null or empty, the selected option has not been specified.
        // In this case, the default option, i.e., the first option is returned.
        if (StringUtils.isEmpty(optionId) && !optionsList.isEmpty()) {
            return optionsList.get(0);
        }
        // A non-empty id is matched by exact, case-sensitive equality on the option id.
        for (LozengeOption option : optionsList) {
            if (option.getId().equals(optionId)) {
                return option;
            }
        }
        // Null is returned when no option matches, which includes an empty id on an empty options
        // list.
        return null;
    }

    public List<TextOption> getTextOptions(DropdownSet<TextOption> chosenTextSet, List<String> optionIdList) {
        List<TextOption> chosenOptions = new ArrayList<TextOption>();
        List<TextOption> optionsSetList = chosenTextSet.getOptionsList();
        // Each id is trimmed and blank ids are skipped. Duplicates are kept in input order, so ["
        // a", "", "zz"] gives option a followed by a placeholder for zz.
        for (String optionId : optionIdList) {
            optionId = optionId.trim();
            if (!optionId.isEmpty()) {
                TextOption foundTextOption = findTextOptionById(optionsSetList, optionId);
                if (foundTextOption == null) {
                    // An unknown id still yields an entry, a TextOption carrying that id and the
                    // label "OptionNotFound". The result therefore has one entry per non-blank id.
                    foundTextOption = new TextOption(optionId, "OptionNotFound");
                }
                chosenOptions.add(foundTextOption);
            }
        }
        return chosenOptions;
    }

    private TextOption findTextOptionById(List<TextOption> optionsSetList, String optionId) {
        for (TextOption textOption : optionsSetList) {
            if (optionId.equals(textOption.getId())) {
                return textOption;
            }
        }
        return null;
    }
}

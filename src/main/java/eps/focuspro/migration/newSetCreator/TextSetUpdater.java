/*
 * Builds a new text dropdown set from a comma-separated string, giving the set and each option its
 * own random UUID. Functions held in fields do the splitting and the conversion, and the public
 * method chains them.
 */
package eps.focuspro.migration.newSetCreator;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

public class TextSetUpdater {

    public DropdownSet<TextOption> createNewSet (String setKey, String oldOptionsString) {

        // Example: "High, Low" splits into [High, Low] and yields two options, each with a new id,
        // under a new set id.
        return new DropdownSet<TextOption>(generateUUID.get(), setKey, createTextOptionList.apply(makeOptionStringToListFunction.apply(oldOptionsString)));
    }


    private final Supplier<String> generateUUID = () -> UUID.randomUUID().toString();

    private final Function<String, TextOption> createSingleTextOption = option ->
            new TextOption(generateUUID.get(), option);

    private final Function<String, List<String>> makeOptionStringToListFunction = oldOptionString ->
            Arrays.asList(oldOptionString.split("\\s*,\\s*"));

    /**
     * Entries are converted one by one in input order, and each call to createSingleTextOption
     * draws a fresh UUID.
     */
    private final Function<List<String>, ArrayList<TextOption>> createTextOptionList = oldOptionsList -> {
        ArrayList<TextOption> textOptionsList = new ArrayList<>();
        for (String option : oldOptionsList)
            textOptionsList.add(createSingleTextOption.apply(option));
        return textOptionsList;
    };
}

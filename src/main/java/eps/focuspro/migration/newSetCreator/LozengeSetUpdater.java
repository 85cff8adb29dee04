/*
 * Builds a new lozenge dropdown set with a fresh random UUID from a map of old option keys to
 * display names. Entries whose name is null or empty are skipped.
 */
package eps.focuspro.migration.newSetCreator;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class LozengeSetUpdater {

    public DropdownSet<LozengeOption> createNewSet (String setKey, Map<String, String> oldOptions) {

        String setId = UUID.randomUUID().toString();

        ArrayList<LozengeOption> lozengeOptionsList = new ArrayList<>();

        // Options are added in the map's iteration order.
        for (Map.Entry<String, String> entry : oldOptions.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                LozengeOption lozengeOption = createNewOption(entry.getKey(), entry.getValue());
               lozengeOptionsList.add(lozengeOption);
            }


        }

        return new DropdownSet<>(setId, setKey, lozengeOptionsList);
    }


    private LozengeOption createNewOption(String optionKey, String optionName) {
        String optionId = UUID.randomUUID().toString();
        // Each option gets its own random UUID and is built from the name and the old key, with
        // both boolean arguments passed as false.
        return new LozengeOption(optionId, optionName, optionKey, false, false);
    }

}

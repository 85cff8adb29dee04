package eps.focuspro.search.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Splits a set of strings into chunks of at most maxSetSize entries. maxSetSize must be positive.
 */
public class SetSplitter {

    public List<Set<String>> splitSet(Set<String> set, int maxSetSize) {
        List<Set<String>> list = new ArrayList<>();
        int size = set.size();
        // Below the limit, the input set itself is returned as the only chunk, not a copy. An
        // empty input gives a list with one empty set.
        if (size < maxSetSize) {
            //only one set needed
            list.add(set);
            return list;
        }
        // we need to split this set
        Iterator<String> iterator = set.iterator();
        int counter = 0;
        Set<String> splitSet = new HashSet<>();
        while (iterator.hasNext()) {
            if (counter < maxSetSize) {
                //add entry to the splitted Set
                splitSet.add(iterator.next());
                counter++;
            } else {
                // add the splitted set to List
                list.add(splitSet);
                // create a new split set
                splitSet = new HashSet<>();
                // reset counter
                counter = 0;
            }
        }

        //add the rest of the set
        if (!splitSet.isEmpty()) {
            list.add(splitSet);
        }

        return list;
    }

}

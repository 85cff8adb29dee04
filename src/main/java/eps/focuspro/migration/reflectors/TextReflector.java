/*
 * Converts objects of the old text-set classes into the new SetHistory, OptionHistoryChange,
 * DropdownSet and TextOption types by calling their getters through ReflectorHelper. A text option
 * carries only the id and name read from the old option's superclass. Reflection failures are
 * logged and the affected set or set history is left out, so the returned lists can be shorter
 * than the inputs.
 */
package eps.focuspro.migration.reflectors;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.history.historyObjects.OptionHistoryChange;
import eps.focuspro.history.historyObjects.SetHistory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves information about the old textSet architecture and maps them on the new dataObjects
 */
public class TextReflector {

    /**
     * ReflectorHelper keeps no state, so one instance is shared by all calls.
     */
    private final ReflectorHelper reflectorHelper = new ReflectorHelper();

    private static final Logger log = LoggerFactory.getLogger( TextReflector.class );

    public List<SetHistory<TextOption>> reflectTextSetHistory( final List<Object> setHistories ) {
        List<SetHistory<TextOption>> reflectedSetHistories = new ArrayList<>(  );
        for ( Object setHistory : setHistories ) {
            try {
                // The raw ArrayList from the helper is taken as List<Object>; its elements are old
                // history-change objects.
                List<Object> optionHistoryChangeList = reflectorHelper.getOptionHistoryChangeList( setHistory );
                List<OptionHistoryChange<TextOption>> reflectedOptionHistoryChangeList = new ArrayList<>(  );
                for ( Object optionHistoryChange : optionHistoryChangeList ) {
                    Object oldOption = reflectorHelper.getOldOptionOfHistoryChange( optionHistoryChange );
                    Object newOption = reflectorHelper.getNewOptionOfHistoryChange( optionHistoryChange );
                    // Both options must be non-null objects whose direct superclass declares getId
                    // and getName.
                    final TextOption oldTextOption = reflectTextOption( oldOption );
                    final TextOption newTextOption = reflectTextOption( newOption );
                    reflectedOptionHistoryChangeList.add( new OptionHistoryChange<>( oldTextOption, newTextOption,
                            reflectorHelper.getDateTimeOfHistoryChange( optionHistoryChange ),
                            reflectorHelper.getUsernameOfHistoryChange( optionHistoryChange ),
                            reflectorHelper.getHistoryEvent( optionHistoryChange ) ) );
                }
                // Added only after every change in the set converted; one failure in the loop
                // skips the whole set history.
                reflectedSetHistories.add( new SetHistory<>( reflectorHelper.getSetIdFromSetHistory( setHistory ),
                        reflectedOptionHistoryChangeList ) );
            } catch ( NoSuchMethodException | InvocationTargetException | IllegalAccessException e ){
                log.warn( "Something went wrong while reflecting", e );
            }

        }
        return reflectedSetHistories;
    }

    public List< DropdownSet <TextOption> > reflectTextDropdowns( final List<DropdownSet<TextOption>> list ) {
        List< DropdownSet<TextOption> > dropdownSets = new ArrayList<>(  );
        // Elements are handled as plain Objects and read by reflection, so the declared element
        // type is not relied on.
        for ( Object dropdownSetObject : list ) {
            try {
                ArrayList optionObjectsList = reflectorHelper.getOptionsListFromObject( dropdownSetObject );
                // Unlike the lozenge mapping, a single failing option aborts this set: the
                // exception leaves reflectTextOptionsList and the whole dropdown set is skipped.
                ArrayList<TextOption> textOptionList = reflectTextOptionsList( optionObjectsList );
                dropdownSets.add( new DropdownSet<TextOption>( reflectorHelper.getSetIdFromDropdownSet( dropdownSetObject ),
                        reflectorHelper.getSetNameFromDropdownSet( dropdownSetObject ),
                        textOptionList ) );
            } catch ( IllegalAccessException | NoSuchMethodException | InvocationTargetException e){
                log.warn("Something went wrong while reflecting", e);
            }

        }
        return dropdownSets;
    }

    /**
     * Does not catch reflection errors, so the calling loop decides to drop the whole set.
     */
    private ArrayList<TextOption> reflectTextOptionsList( final List<Object> optionsList )
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ArrayList<TextOption> textOptionList = new ArrayList<>(  );
        for ( Object option : optionsList ) {
            textOptionList.add( reflectTextOption( option ) );
        }
        return textOptionList;
    }

    private TextOption reflectTextOption( Object option )
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // Only id and name are carried over, both read from the superclass of the old option.
        return new TextOption( reflectorHelper.getSuperOptionIdFromObject( option ),
                reflectorHelper.getSuperOptionNameFormObject( option ) );
    }
}

/*
 * Converts objects of the old lozenge-set classes into the new SetHistory, OptionHistoryChange,
 * DropdownSet and LozengeOption types by calling their getters through reflection. Both public
 * methods walk their input lists and use ReflectorHelper for ids, names, dates, users and events.
 * They share reflectLozengeOption, which rebuilds each option from its color, subtle and
 * text-color values. Reflection failures are logged and the failing item is left out, so the
 * returned lists can be shorter than the inputs.
 */
package eps.focuspro.migration.reflectors;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.history.historyObjects.OptionHistoryChange;
import eps.focuspro.history.historyObjects.SetHistory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves information about the old lozengeSet architecture and maps them on the new dataObjects
 */
public class LozengeReflector {

    /**
     * ReflectorHelper declares no fields, so this one instance serves every call.
     */
    private final ReflectorHelper reflectorHelper = new ReflectorHelper();

    private static final Logger log = LoggerFactory.getLogger( LozengeReflector.class );

    public List<SetHistory<LozengeOption>> reflectLozengeSetHistory( List<Object> setHistories ) {
        List<SetHistory<LozengeOption>> reflectedSetHistories = new ArrayList<>(  );
        for ( Object setHistory : setHistories ) {
            try {
                List optionHistoryChangeList = reflectorHelper.getOptionHistoryChangeList( setHistory );
                List<OptionHistoryChange<LozengeOption>> reflectedOptionHistoryChangeList = new ArrayList<>(  );
                // Changes are converted in the order of the old list, so the new history keeps the
                // same sequence.
                for ( Object optionHistoryChange : optionHistoryChangeList ) {
                    Object oldOption = reflectorHelper.getOldOptionOfHistoryChange( optionHistoryChange );
                    Object newOption = reflectorHelper.getNewOptionOfHistoryChange( optionHistoryChange );
                    // Old and new options go through the same lozenge mapping, so each must expose
                    // getColor, getSubtle and getTextColor.
                    LozengeOption oldLozengeOption = reflectLozengeOption( oldOption );
                    LozengeOption newLozengeOption = reflectLozengeOption( newOption );
                    reflectedOptionHistoryChangeList.add(new OptionHistoryChange<>(oldLozengeOption, newLozengeOption,
                            reflectorHelper.getDateTimeOfHistoryChange( optionHistoryChange ),
                            reflectorHelper.getUsernameOfHistoryChange( optionHistoryChange ),
                            reflectorHelper.getHistoryEvent( optionHistoryChange )));
                }
                // The set history is added only after every change in it converted; one failure in
                // the loop above skips this whole set history, not just that change.
                reflectedSetHistories.add(new SetHistory<LozengeOption>( reflectorHelper.getSetIdFromSetHistory( setHistory ),
                        reflectedOptionHistoryChangeList ));
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e){
                log.warn("Error while reflecting Lozenges", e);
            }

        }
        return reflectedSetHistories;
    }

    public List< DropdownSet <LozengeOption> > reflectLozengeDropdownSets( List<DropdownSet<LozengeOption>> list ) {
        List< DropdownSet<LozengeOption> > dropdownSets = new ArrayList<>(  );
        // Each element is treated as a plain Object and read by reflection, so only its
        // getOptionsList, getId and getName methods matter, not the declared element type.
        for ( Object dropdownSetObject : list ) {
            try {
                ArrayList<Object> optionObjectsList = reflectorHelper.getOptionsListFromObject( dropdownSetObject );
                // Options that fail are dropped one by one inside reflectLozengeOptionsList, so
                // the set is still added with the options that remain.
                ArrayList<LozengeOption> lozengeOptionList = reflectLozengeOptionsList( optionObjectsList );
                dropdownSets.add( new DropdownSet<LozengeOption>( reflectorHelper.getSetIdFromDropdownSet( dropdownSetObject ),
                        reflectorHelper.getSetNameFromDropdownSet( dropdownSetObject ),
                        lozengeOptionList ) );
            } catch ( IllegalAccessException | NoSuchMethodException | InvocationTargetException e){
                log.warn("Error while reflecting Lozenges", e);
            }

        }
        return dropdownSets;
    }

    /**
     * Keeps input order and logs and skips each option whose reflection fails; for example, three
     * options with one failing give a list of two.
     */
    private ArrayList<LozengeOption> reflectLozengeOptionsList( List<Object> optionsList ) {
        ArrayList<LozengeOption> lozengeOptionList = new ArrayList<>(  );
        for ( Object option : optionsList ) {
            try {
                lozengeOptionList.add( reflectLozengeOption( option ) );
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e){
                log.warn("Error while reflecting Lozenges", e);
            }
        }
        return lozengeOptionList;
    }

    private LozengeOption reflectLozengeOption( Object option ) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // getDeclaredMethod looks only at the option's own class, so these three getters must be
        // declared there, while the id and name are read from its direct superclass through the
        // helper.
        Method getColor = option.getClass().getDeclaredMethod( "getColor" );
        Method getSubtle = option.getClass().getDeclaredMethod( "getSubtle" );
        Method getTextColor = option.getClass().getDeclaredMethod( "getTextColor" );
        String color;
        boolean subtle;
        boolean textColor;
        color = (String) getColor.invoke( option );
        // The results are unboxed into primitives, so getSubtle and getTextColor must return a
        // non-null boolean value.
        subtle = (boolean) getSubtle.invoke( option );
        textColor = (boolean) getTextColor.invoke( option );
        return new LozengeOption( reflectorHelper.getSuperOptionIdFromObject( option ),
                reflectorHelper.getSuperOptionNameFormObject( option ),
                color, subtle, textColor );
    }
}

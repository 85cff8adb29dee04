/*
 * Reads values from objects of the old classes by looking up a no-argument getter by name and
 * invoking it. Each public method names one getter and the expected type, then delegates to
 * getFieldValue, which searches the object's own class, or to getSuperFieldValue, which searches
 * its direct superclass. All reflection exceptions pass to the caller, which decides whether to
 * skip the item.
 */
package eps.focuspro.migration.reflectors;

import eps.focuspro.history.historyObjects.OptionHistoryChange;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ReflectorHelper {

    /**
     * Option id and name are declared one level above the concrete option class, so they go
     * through getSuperFieldValue.
     */
    public String getSuperOptionIdFromObject( Object option )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getSuperFieldValue( "getId", option, String.class );
    }

    public String getSuperOptionNameFormObject( Object option )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getSuperFieldValue( "getName", option, String.class );
    }

    /**
     * Maps the old event to the new enum by constant name: toString gives the name unless the old
     * enum overrides it, and a name with no matching HistoryEvent constant makes valueOf throw
     * IllegalArgumentException.
     */
    public OptionHistoryChange.HistoryEvent getHistoryEvent( Object historyChange )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Enum event = getFieldValue( "getEvent", historyChange, Enum.class);
        String eventName = event.toString();
        return OptionHistoryChange.HistoryEvent.valueOf( eventName );
    }

    public String getDateTimeOfHistoryChange( Object historyChange )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getDateTime", historyChange, String.class );
    }

    public String getUsernameOfHistoryChange( Object historyChange )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getUserName", historyChange, String.class );
    }

    /**
     * Returned as Object because the option class differs between lozenge and text sets; the
     * calling reflector picks the mapping.
     */
    public Object getOldOptionOfHistoryChange( Object historyChange )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getOldOption", historyChange, Object.class);
    }

    public Object getNewOptionOfHistoryChange( Object historyChange )
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException  {
        return getFieldValue( "getNewOption", historyChange, Object.class);
    }

    /**
     * Unlike an option id, a dropdown set id is read from a getter on the set's own class.
     */
    public String getSetIdFromDropdownSet( Object dropdownSetObject ) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getId", dropdownSetObject, String.class );
    }

    public String getSetNameFromDropdownSet( Object dropdownSetObject ) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getName", dropdownSetObject, String.class );
    }

    public String getSetIdFromSetHistory( Object setHistoryObject ) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getSetId", setHistoryObject, String.class );
    }

    /**
     * Raw ArrayList because its elements are old-class objects with no usable static type here.
     */
    public ArrayList getOptionHistoryChangeList( Object setHistoryObject ) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getHistoryList", setHistoryObject, ArrayList.class );
    }

    public ArrayList getOptionsListFromObject( final Object dropdownSetObject ) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        return getFieldValue( "getOptionsList", dropdownSetObject, ArrayList.class );
    }

    private <T> T getFieldValue( String methodName, Object object, Class<T> returnType ) throws InvocationTargetException,
            IllegalAccessException, NoSuchMethodException {
        // getDeclaredMethod finds only methods declared on this exact class, not inherited ones; a
        // missing getter raises NoSuchMethodException.
        Method declaredMethod = object.getClass().getDeclaredMethod( methodName );
        // Class.cast passes a null result through and throws ClassCastException when the value is
        // not a returnType.
        return returnType.cast( declaredMethod.invoke( object ) );
    }

    private <T> T getSuperFieldValue( String methodName, Object object, Class<T> returnType ) throws InvocationTargetException,
            IllegalAccessException, NoSuchMethodException {
        // Looks exactly one level up, so a getter declared on the class itself or higher in the
        // hierarchy is not found here.
        Method declaredMethod = object.getClass().getSuperclass().getDeclaredMethod( methodName );
        return returnType.cast( declaredMethod.invoke( object ) );
    }

}

package eps.focuspro.macros;

public enum DropdownState {
    OK,
    SET_NOT_FOUND,
    SET_NOT_FOUND_VALUE_WAS,
    EMPTY_SET,
    OPTION_NOT_FOUND;

    /**
     * OK has no case and falls through to the empty string. Only SET_NOT_FOUND_VALUE_WAS and
     * OPTION_NOT_FOUND append the saved value.
     */
    static public String getMessage(DropdownState dropdownState, String currentOptionValue) {
        switch (dropdownState) {
            case SET_NOT_FOUND: // no set found and no value was saved
                return "Set not found/initialized";
            case SET_NOT_FOUND_VALUE_WAS: // no set found but a value was saved
                return "Set not found, displayed value was: " + currentOptionValue;
            case EMPTY_SET:
                return "Set without options";
            case OPTION_NOT_FOUND: // no option found but a value was saved
                return "Option not found with value: " + currentOptionValue;
        }
        return "";
    }
}

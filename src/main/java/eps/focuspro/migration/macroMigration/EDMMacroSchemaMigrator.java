/*
 * Rewrites one dropdown macro definition to schema version 2 by turning its old set key and option
 * keys into ids from the mappings DAO. The set key comes from the "options" parameter. The option
 * keys come from the comma-separated "current-option" parameter, and status dropdowns fall back to
 * "grey" and "Default" when these are empty. The space's set mapping is checked first, then the
 * global one. The matched set's option map then turns keys into ids. The result always gets
 * set-id, option-id and schema version 2, with FAIL in both ids when no set matches.
 */
package eps.focuspro.migration.macroMigration;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;
import eps.focuspro.macros.DropdownMacroParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EDMMacroSchemaMigrator {
    private final DropdownMacroParameters dropdownMacroParameters;
    private final Version1MappingsDao version1MappingsDao;

    private static final String SET_ID = "set-id";
    private static final String OPTION_ID  = "option-id";
    private static final String OPTIONS = "options";
    private static final String CURRENT_OPTION = "current-option";
    private static final String FAIL = "FAIL";


    public EDMMacroSchemaMigrator (DropdownMacroParameters dropdownMacroParameters, Version1MappingsDao version1MappingsDao) {
        this.dropdownMacroParameters = dropdownMacroParameters;
        this.version1MappingsDao = version1MappingsDao;
    }

    public MacroDefinition migrateEdmMacro (MacroDefinition oldMacro, ConversionContext conversionContext) {

        MacroDefinition macro = new MacroDefinition(oldMacro);

        String spaceKey = conversionContext.getSpaceKey();

        String setKey = getSetKeyFromMacro(macro);

        List<String> optionKeys = getOptionKeysListFromMacro(macro);



        // Only status dropdowns get defaults; for other macros an empty set key is looked up as
        // the empty string and an empty key list yields an empty option id.
        if (dropdownMacroParameters.isStatusDropdown(macro.getName())) {
            if (optionKeys.isEmpty()) {
                optionKeys.add("grey");
            }
            if (setKey.isEmpty()) {
                setKey = "Default";
            }

        }


        String setId = "";
        Map<String, Map<String, String>> optionsMapping = new HashMap<>();
        // first check the database to see if a space-set mapping exists corresponding to this setKey and spaceKey
        Map<String, String> spaceSetMapping = version1MappingsDao.getSpaceSetMapping(spaceKey);

        // The space mapping takes precedence, so a set key present in both maps resolves to the
        // space's set id and the global map is not read.
        if (spaceSetMapping.containsKey(setKey)) {
            setId = spaceSetMapping.get(setKey);
            optionsMapping = version1MappingsDao.getOptionMapping(setId);

        } else {
            // check for the existence of the key in the global set mapping
            Map<String, String> globalSetMapping = version1MappingsDao.getGlobalSetMapping();
            if (globalSetMapping.containsKey(setKey)) {
                setId = globalSetMapping.get(setKey);
                optionsMapping = version1MappingsDao.getOptionMapping(setId);
            }

        }


        // only migrate to the new ids if the option mapping contains this set

        if (optionsMapping.get(setId) != null) {
            // The option mapping is keyed by set id, and the inner map goes from old option key to
            // new option id; when no set key matched, setId stays "" and the empty map sends
            // control to the FAIL branch.
            Map<String, String> detailedOptionsMapping = optionsMapping.get(setId);
            // Example: keys [red, green] with an inner map {red: a1} give the list [a1] and the
            // option id "a1", because unmapped keys are dropped.
            List<String> optionIdList = getOptionIdListFromMacro(optionKeys, detailedOptionsMapping);
            String optionId = convertOptionIdListToString(optionIdList);

            macro.setParameter(SET_ID, setId);
            macro.setParameter(OPTION_ID, optionId);

            macro.setTypedParameter(SET_ID, setId);
            macro.setTypedParameter(OPTION_ID, optionId);
            macro.setSchemaVersion(2);
        } else {
            // initialize values marking fail
            macro.setParameter(SET_ID, FAIL);
            macro.setParameter(OPTION_ID, FAIL);

            macro.setTypedParameter(SET_ID, FAIL);
            macro.setTypedParameter(OPTION_ID, FAIL);
            // The version is raised to 2 even on failure, so SchemaVersion1Updater, which only
            // migrates macros below version 2, will not pick this macro up again.
            macro.setSchemaVersion(2);
        }


        return macro;
    }



    /**
     * A whitespace-only value passes the isEmpty check and trims to "", so it behaves like a
     * missing parameter.
     */
    private String getSetKeyFromMacro(MacroDefinition macro) {
        if (macro.getParameter(OPTIONS) != null && !macro.getParameter(OPTIONS).isEmpty()) {
            return macro.getParameter(OPTIONS).trim();
        } else {
            return "";
        }
    }

    /**
     * Example: " a , b" trims to "a , b" and splits to [a, b]; the list is a mutable ArrayList
     * because the caller may add "grey" to it.
     */
    private List<String> getOptionKeysListFromMacro(MacroDefinition macro) {
        List<String> optionKeysList = new ArrayList<>();
        if (macro.getParameter(CURRENT_OPTION) != null && !macro.getParameter(CURRENT_OPTION).isEmpty()) {
            String optionKeysString = macro.getParameter(CURRENT_OPTION).trim();
            optionKeysList = new ArrayList<>(Arrays.asList(optionKeysString.split("\\s*,\\s*")));
        }
        return optionKeysList;
    }

    /**
     * Keys with no mapping or an empty id are skipped, so the result can be shorter than the
     * input; the remaining ids keep the order of the keys.
     */
    private List<String> getOptionIdListFromMacro(List<String> optionKeysList, Map<String, String> detailedOptionsMapping) {
        List<String> optionIdList = new ArrayList<>();
        for (String optionKey : optionKeysList) {
            String optionId = detailedOptionsMapping.get(optionKey);
            if (optionId != null && !optionId.isEmpty()) {
                optionIdList.add(optionId);
            }

        }

        return optionIdList;
    }

    /**
     * Ids are joined with a bare comma, e.g. [a1, b2] becomes "a1,b2", and an empty list gives "".
     */
    private String convertOptionIdListToString(List<String> optionIdList) {
        if (!optionIdList.isEmpty()) {
            return String.join(",", optionIdList);
        } else {
            return "";
        }

    }

}

/*
 * Supplies the add-on's DatabaseSettings from the global plugin settings store, where they are
 * kept as an XML String under one fixed key and turned back into an object with XStream.
 * getDbSettings reads the store on every call. A missing value, a value of another type, or XML
 * that fails to load is answered with the defaults built by getDefaultDbSettings. Those defaults
 * combine named comma-separated option lists with status maps whose keys are lozenge color names,
 * built by getDefaultStatusMap and getStatusMap.
 */
package eps.focuspro.configui;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads settings from the database
 * Or provides the default settings
 */
@Deprecated
public class DatabaseSettingsManager {
    private static final Logger log = LoggerFactory.getLogger(DatabaseSettingsManager.class);
    /**
     * Key under which the settings XML is looked up in the global plugin settings.
     */
    private static final String ADD_ON_KEY = "eps.easydropdownmenu-database";
    private final PluginSettingsFactory pluginSettingsFactory;

    public DatabaseSettingsManager(PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    public DatabaseSettings getDbSettings() {
        return loadSettings();
    }

    /**
     * Builds a new object and new maps on every call, so changing the returned settings does not
     * alter the defaults handed out later.
     */
    public DatabaseSettings getDefaultDbSettings(){
        final DatabaseSettings settings = new DatabaseSettings();
        //save data
        settings.setCssColorValidValue("");
        settings.setCssColorInvalidValue("");

        //options
        final HashMap<String, String> optionsMap = new HashMap<>();
        // Each value is one comma-separated string, and the key names the list.
        optionsMap.put("Months","January,February,March,April,May,June,July,August,September,October,November,December");
        optionsMap.put("Contacts","CEO (Chief Executive Officer),CFO (Chief Financial Officer),CMO (Chief Marketing Officer),COO (Chief Operation Officer),CTO (Chief Technical Officer),Part-Time-Employee,Full-Time-Employee,Trainee");
        optionsMap.put("File extensions",".doc,.pdf,.txt,.jpg,.gif,.mp3,.html,.exe");
        optionsMap.put("Weekdays","Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday");
        final Map<String,Map<String, String>> statusOptionMap = new HashMap<>();
        // Status maps are keyed by color: Traffic light has three values, so only green, blue and
        // yellow get an entry.
        statusOptionMap.put("Default", getDefaultStatusMap());
        statusOptionMap.put("Traffic light", getStatusMap(new String []{"Stop","Go if possible","Go!"}));
        statusOptionMap.put("Email Status", getStatusMap(new String []{"Waiting for E-Mail","Reply to E-Mail","E-Mail sent","Created draft E-Mail","E-Mail deleted","Junk E-Mail"}));
        statusOptionMap.put("Ticket Status", getStatusMap(new String []{"Waiting for Customer","In progress","Investigating","Escalated","Canceled","Resolved"}));
        statusOptionMap.put("Active Sprint Status", getStatusMap(new String []{"Ready","Postponed","In progress","Review","Done"}));
        settings.setConfigStatusOptions(statusOptionMap);
        settings.setDropdownOptionsMap(optionsMap);
        settings.setDefaultDropdownOptions("");

        //edit-mode
        settings.setCssDropdownMenu("background:#EEEEEE");
        settings.setCssDropdownMenuPredefined("");
        settings.setCssEditModeValid("");
        settings.setCssEditModeInvalid("");
        settings.setEditModeTextNoValue("");

        //admin
        settings.setSuppressNotifications(true);
        settings.setAllowAnonymous(false);

        settings.setAllowWithoutEditPermissions(false);

        return settings;
    }

    /**
     * A stored String is read as the settings XML. Missing settings, another format or XML that
     * cannot be read give the default DatabaseSettings.
     */
    private DatabaseSettings loadSettings(){
        final PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings(); //returns GlobalScope
        final Object value = pluginSettings.get(ADD_ON_KEY);

        //settings in an unknown format or missing settings, return default
        if(!(value instanceof String)){
            if(value !=null) {
                log.warn("Unknown format of settings {} - loading default settings", value.getClass().getName());
            }
            else {
              log.info("Loading initial settings");
            }
            return getDefaultDbSettings();

        }

        try {
            return xmlToDBSettings((String) value);
        } catch (XStreamException | ClassCastException e) {
            log.warn("xmlToDBSettings failed to load");
            return getDefaultDbSettings();
        }
    }

    /**
     * XStream maps the fields of DatabaseSettings; only that type, strings and the standard
     * collections are allowed.
     */
    private DatabaseSettings xmlToDBSettings(String xml) {
        // A new XStream is made for each load, so the type permission set here applies only to
        // this call.
        final XStream xStream = new XStream();
        xStream.allowTypes(new Class[]{DatabaseSettings.class});
        return (DatabaseSettings) xStream.fromXML(xml);
    }

    /**
     * Uses the same six colors as getStatusMap, each mapped to a fixed status word.
     */
    private Map<String,String> getDefaultStatusMap(){
        Map<String,String> valueMap = new HashMap<>() ;
        valueMap.put("green","SUCCESS");
        valueMap.put("blue","COMPLETE");
        valueMap.put("yellow","CURRENT");
        valueMap.put("red","ERROR");
        valueMap.put("brown","MOVED");
        valueMap.put("grey","GENERIC");

        return valueMap;
    }

    /**
     * Maps the given values to the lozenge colors in order
     */
    private Map<String,String> getStatusMap(String [] statusOptionValues){
        // Colors are assigned by position. Active Sprint Status has five values, so Ready gets
        // green, Done gets brown and grey gets no entry. Values past the sixth are dropped.
        final String [] colors = {"green","blue","yellow","red","brown","grey"};
        Map<String,String> valueMap = new HashMap<>() ;

        for(int i = 0; i < statusOptionValues.length && i < colors.length; i++  ){
            valueMap.put(colors[i],statusOptionValues[i]);
        }
        return valueMap;
    }
}

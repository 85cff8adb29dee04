/*
 * Carries the macro parameters and the page context a dropdown macro is rendered with, exposed
 * through read-only getters.
 */
package eps.focuspro.dropdown.dtos;

import java.util.Map;

public class DropdownDto {

    private boolean predefined;
    private final Map<String, String> parameters;
    private String macroId;
    private long pageId;
    private String spaceKey;
    private boolean isExport;

    /**
     * Leaves predefined and isExport false, pageId 0, and macroId and spaceKey null.
     */
    public DropdownDto(Map<String, String> parameters) {
        this.parameters = parameters;
    }
    public DropdownDto(Map<String, String> parameters, boolean predefined, String macroId, long pageId, String spaceKey, boolean isExport) {
        this.parameters = parameters;
        this.predefined = predefined;
        this.macroId = macroId;
        this.pageId = pageId;
        this.spaceKey = spaceKey;
        this.isExport = isExport;
    }

    public boolean isPredefined() {
        return predefined;
    }

    /**
     * Returns the very map passed to the constructor, so changes made through it are seen by every
     * holder of this object.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getMacroId() {
        // A missing macro id reads as an empty string, never null.
        return (macroId != null) ? macroId : "";
    }
    
    public long getPageId() {
        return pageId;
    }
    public String getSpaceKey() {
        return spaceKey;
    }
    
    public boolean isExport() {
        return isExport;
    }
}

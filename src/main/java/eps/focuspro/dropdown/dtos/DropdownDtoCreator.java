/*
 * Builds a DropdownDto from macro parameters and a Confluence ConversionContext. It pulls the page
 * id, space key, macro definition and output type from the context, then passes them on together
 * with the predefined flag.
 */
package eps.focuspro.dropdown.dtos;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import eps.focuspro.macros.EdmMacroUtils;

import java.util.Map;

public class DropdownDtoCreator {


    /**
     * Property name under which the conversion context holds the MacroDefinition of the macro
     * being rendered.
     */
    private static final String PARAMETER_MAP_MACRODEFINITION = "macroDefinition";

    public DropdownDto create(Map<String, String> parameters, ConversionContext conversionContext, boolean isPredefined) {

        long pageId = getPageId( conversionContext);
        String spaceKey = getSpaceKey(conversionContext);
        MacroDefinition macroDefinition = (MacroDefinition) conversionContext.getProperty(PARAMETER_MAP_MACRODEFINITION);
        String outputType = conversionContext.getOutputType();
        // Any output type other than display or feed, including null, counts as export. For
        // example, pdf gives true and display gives false.
        boolean isExport = !("display".equals(outputType) || "feed".equals(outputType));

        return computeDropdownDto(pageId, spaceKey, macroDefinition, parameters, isExport,isPredefined);
    }

    private long getPageId(ConversionContext conversionContext) {
        ContentEntityObject contentEntityObject = conversionContext.getEntity();
        return contentEntityObject == null ? 0 : contentEntityObject.getId();
    }

    private String getSpaceKey(ConversionContext conversionContext) {
        ContentEntityObject contentEntityObject = conversionContext.getEntity();
        // Without an entity the key is empty, even if the context itself knows a space.
        return contentEntityObject == null ? "" : conversionContext.getSpaceKey();
    }

    private DropdownDto computeDropdownDto(long pageId, String spaceKey, MacroDefinition macroDefinition, Map<String, String> parameters, boolean isExport, boolean isPredefined) {

        String macroId = EdmMacroUtils.getMacroId(macroDefinition);
        return new DropdownDto(parameters, isPredefined, macroId, pageId, spaceKey, isExport);
    }
}

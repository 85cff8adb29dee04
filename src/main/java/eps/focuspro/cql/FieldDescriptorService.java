/*
 * Turns dropdown macros on a Confluence page into index field descriptors.
 * computeEDMFieldDescriptors dispatches on the macro name. The three dropdown kinds read set id,
 * option ids and option labels through MacroValuesProvider and pass them to FieldCreator. For a
 * "details" macro, its first table is parsed with jsoup and each header cell is paired with its
 * value cell. Every dropdown macro inside a value cell then becomes descriptors tagged with that
 * header text as page property. Top-level macros get an empty page property plus set and option id
 * descriptors, while macros inside a table get only option-label descriptors.
 */
package eps.focuspro.cql;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldDescriptorService
{
    private final MacroValuesProvider macroValuesProvider;
    private final FieldCreator fieldCreator;
    private static final Logger log = LoggerFactory.getLogger(FieldDescriptorService.class);

    public FieldDescriptorService(MacroValuesProvider macroValuesProvider, FieldCreator fieldCreator)
    {
        this.macroValuesProvider = macroValuesProvider;
        this.fieldCreator = fieldCreator;
    }

    /**
     * Returns the descriptors for one macro, or an empty list for blank or unlisted names. The
     * xhtmlContent and conversionContext are only used for "details", whose cells are re-scanned
     * for nested macros.
     */
    public List<FieldDescriptor> computeEDMFieldDescriptors(XhtmlContent xhtmlContent, ConversionContext conversionContext, MacroDefinition macro){
        // lets extract the values from All Macros

        List<FieldDescriptor> fieldDescriptorList = new ArrayList<>();
        Map<String, String> parameters = macro.getParameters();
        String macroName = macro.getName();

        if(StringUtils.isNotBlank(macroName)) {
            switch (macroName) {
                case "easy-dropdown-menu" -> {
                    log.debug("Extracting non predefined field");
                    fieldDescriptorList = createNonPredefinedFields(parameters);
                }
                case "easy-dropdown-menu-predefined", "easy-dropdown-menu-edit-mode" -> {
                    log.debug("Extracting text macro field");
                    fieldDescriptorList = createTextFields(parameters);
                }
                case "easy-dropdown-menu-status" -> {
                    log.debug("Extracting status macro field");
                    fieldDescriptorList = createStatusFields(parameters);
                }
                case "details" -> {
                    log.debug("Extracting pageProperty Report macro");
                    fieldDescriptorList = extractFieldDescriptorFromTable(xhtmlContent, conversionContext, macro);
                }
            }
        }

        return fieldDescriptorList;
    }

    /**
     * Free-text dropdown: the labels come straight from the "current-option" parameter rather than
     * from a stored set. Label descriptors come first, then the set and option id descriptors.
     */
    private List<FieldDescriptor> createNonPredefinedFields(Map<String, String> parameters)
    {
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        List<String> currentOptionIdsFromText = macroValuesProvider.getCurrentOptionIdsFromText(parameters);
        List<String> currentOptionList = macroValuesProvider.getCurrentOptionListFromNonPredefinedMacro(parameters);
        List<FieldDescriptor> fieldDescriptors = fieldCreator.createFullOptionDescriptors(currentOptionList, "EdmOption", "");
        fieldDescriptors.addAll(fieldCreator.createSetAndOptionIdDescriptors(setId, currentOptionIdsFromText));
        return fieldDescriptors;
    }

    /**
     * Predefined and edit-mode dropdowns store only option ids, so labels are looked up in the
     * stored text set. An unknown set yields no label descriptors, but set and option id
     * descriptors are still added.
     */
    private List<FieldDescriptor> createTextFields(Map<String, String> parameters)
    {
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        List<String> currentOptionIdsFromText = macroValuesProvider.getCurrentOptionIdsFromText(parameters);
        List<String>  currentOptionsList = macroValuesProvider.getCurrentOptionListFromTextMacro(setId, currentOptionIdsFromText);
        List<FieldDescriptor> fieldDescriptors = fieldCreator.createFullOptionDescriptors(currentOptionsList, "EdmOption", "");
        fieldDescriptors.addAll(fieldCreator.createSetAndOptionIdDescriptors(setId, currentOptionIdsFromText));
        return fieldDescriptors;
    }

    /**
     * The label descriptor is added only when the provider found the lozenge set and option, since
     * it returns null otherwise. Set and option id descriptors are added in every case, even when
     * both ids are "".
     */
    private List<FieldDescriptor> createStatusFields(Map<String, String> parameters){
        List<FieldDescriptor> fields = new ArrayList<>();
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        String optionId = macroValuesProvider.getCurrentOptionIdFromStatus(parameters);
        String currentOptionValue = macroValuesProvider.getCurrentOptionFromStatusMacro(setId, optionId);
        if(currentOptionValue != null) {
            fields.addAll(fieldCreator.createFullOptionDescriptors(Collections.singletonList(currentOptionValue), "EdmStatusOption", ""));
        }
        fields.addAll(fieldCreator.createSetAndOptionIdDescriptors(setId, Collections.singletonList(optionId)));
        return fields;
    }

    /**
     * Variants for macros found in a Page Properties cell: they pass the header text as page
     * property and emit no set or option id descriptors.
     */
    private List<FieldDescriptor> createNonPredefinedFieldsLinkedToTitle(Map<String, String> parameters, String pageProperty)
    {
        List<String> currentOptionValueList = macroValuesProvider.getCurrentOptionListFromNonPredefinedMacro(parameters);
        return fieldCreator.createFullOptionDescriptors(currentOptionValueList, "EdmOption", pageProperty);
    }

    private List<FieldDescriptor> createPredefinedFieldsLinkedToTitle(Map<String, String> parameters, String pageProperty)
    {
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        List<String>  currentOptionIdsFromText = macroValuesProvider.getCurrentOptionIdsFromText(parameters);
        List<String> currentOptionsList = macroValuesProvider.getCurrentOptionListFromTextMacro(setId, currentOptionIdsFromText);
        return fieldCreator.createFullOptionDescriptors(currentOptionsList, "EdmOption", pageProperty);
    }

    /**
     * Unlike createStatusFields, a blank label is skipped as well as null, and in that case
     * nothing at all is returned.
     */
    private List<FieldDescriptor> createStatusFieldsLinkedToTitle(Map<String, String> parameters, String pageProperty)
    {
        String setId = macroValuesProvider.getUniversalSetId(parameters);
        String currentOptionId = macroValuesProvider.getCurrentOptionIdFromStatus(parameters);
        String currentOptionValue = macroValuesProvider.getCurrentOptionFromStatusMacro(setId, currentOptionId);
        if(StringUtils.isNotBlank(currentOptionValue)) {
            return fieldCreator.createFullOptionDescriptors(Collections.singletonList(currentOptionValue), "EdmStatusOption", pageProperty);
        }
        return Collections.emptyList();
    }

    private List<FieldDescriptor> extractFieldDescriptorFromTable(XhtmlContent xhtmlContent, ConversionContext conversionContext, MacroDefinition macro)
    {
        Element table = getTableElementInsidePageProperties(macro);
        if (table == null)
        {
            return new ArrayList<>();
        }

        // Detect orientation
        boolean isVertical = table.select("tr").stream()
                .allMatch(row -> row.selectFirst("th") != null);

        // A table counts as vertical when every row has a th, that is, each row is a header/value
        // pair. A table with no tr also counts as vertical, because allMatch is true on an empty
        // stream, and it then yields nothing.
        if (isVertical)
        {
            return extractVerticalFieldDescriptors(table, xhtmlContent, conversionContext);
        }
        else
        {
            return extractHorizontalFieldDescriptors(table, xhtmlContent, conversionContext);
        }
    }

    /**
     * Each row uses its first th as page property and its first td as content. Rows missing either
     * cell, or with blank header text, are skipped. Example: a row with th "Owner" and a td
     * holding a dropdown macro gives that macro's descriptors with page property "Owner".
     */
    private List<FieldDescriptor> extractVerticalFieldDescriptors(Element table, XhtmlContent xhtmlContent, ConversionContext conversionContext)
    {
        List<FieldDescriptor> fieldDescriptors = new ArrayList<>();
        for (Element row : table.select("tr"))
        {
            Element th = row.selectFirst("th");
            Element td = row.selectFirst("td");

            if (th != null && td != null)
            {
                String pageProperty = th.text();
                if (StringUtils.isNotBlank(pageProperty))
                {
                    String cellContent = td.toString();
                    fieldDescriptors.addAll(extractMacroValuesFromCell(xhtmlContent, cellContent ,  conversionContext, pageProperty));
                }
            }
        }
        return fieldDescriptors;
    }

    /**
     * The th cells of the first row are the column headers, and each is matched by position to a
     * td in the first row holding any td. Example: headers [Owner, Status] and data row [td0, td1]
     * give Owner→td0 and Status→td1. Later data rows are not read.
     */
    private List<FieldDescriptor> extractHorizontalFieldDescriptors(Element table, XhtmlContent xhtmlContent, ConversionContext conversionContext)
    {
        Element headerRow = table.selectFirst("tr");
        List<Element> headers = headerRow.select("th");
        Map<Element, Integer> headerToIndex = IntStream.range(0, headers.size()).boxed().collect(Collectors.toMap(headers::get, i -> i)); // Header -> Index
        Map<Element, Element> tableMap = generateHeaderToDataMap(headers, headerToIndex, table); // Header -> td Element
        return extractFieldDescriptorsFromMap(tableMap, xhtmlContent, conversionContext);
    }

    /**
     * The keys are the header elements themselves. The map's iteration order is not guaranteed to
     * follow column order, so descriptor order may differ from the table's.
     */
    private Map<Element, Element> generateHeaderToDataMap(List<Element> headers, Map<Element, Integer> headerToIndex, Element table) {
        return headers.stream()
                .map(header -> Map.entry(header, getMatchingTd(header, headerToIndex, table)))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Returns the first table in the macro body parsed as XML, or null if there is none. Pretty
     * printing is off so that cells serialized later with toString keep their markup without added
     * indentation or line breaks before being handed to handleMacroDefinitions.
     */
    private Element getTableElementInsidePageProperties(MacroDefinition macro)
    {
        String macroBodyString = macro.getStorageBodyStream().toString();
        Document macroBodyDocument = Jsoup.parse(macroBodyString, "",  Parser.xmlParser());
        macroBodyDocument.outputSettings().prettyPrint(false);
        return macroBodyDocument.select("table").first();
    }

    private List <FieldDescriptor> extractFieldDescriptorsFromMap(Map<Element, Element> tableMap, XhtmlContent xhtmlContent, ConversionContext conversionContext)
    {
        List<FieldDescriptor> fieldDescriptors = new ArrayList<>();
        tableMap.forEach((header, td) -> {
            String pageProperty = header.text();

            if (StringUtils.isNotBlank(pageProperty))
            {
                String cellContent = td.toString();
                fieldDescriptors.addAll(extractMacroValuesFromCell(xhtmlContent, cellContent ,  conversionContext, pageProperty));
            }
        });

        return fieldDescriptors;
    }

    /**
     * handleMacroDefinitions calls back once for each macro found in the cell markup, and each
     * callback appends that macro's descriptors. On XhtmlException the error is logged and
     * whatever was gathered before the failure is returned, possibly nothing, so the other cells
     * are still processed.
     */
    private List<FieldDescriptor> extractMacroValuesFromCell(XhtmlContent xhtmlContent, String cellContent, ConversionContext conversionContext, String pageProperty){
        List<FieldDescriptor> fields = new ArrayList<>();

        try {
            xhtmlContent.handleMacroDefinitions(cellContent, conversionContext, macroDefinition -> {
                List<FieldDescriptor> extractedFields = extractFieldDescriptorFromMacroInCell(macroDefinition, pageProperty);
                fields.addAll(extractedFields);
            });
        } catch (XhtmlException e) {
            log.warn("An Error occurred Filtering out Macros of Td Element in PageProperties", e);
            log.debug("The cellContent was: {}", cellContent);
        }
        return fields;
    }

    /**
     * Uses the same name dispatch as computeEDMFieldDescriptors except for "details", so a Page
     * Properties macro nested in a cell contributes nothing.
     */
    private List<FieldDescriptor> extractFieldDescriptorFromMacroInCell(MacroDefinition macro, String pageProperty){
        Map<String, String> parameters = macro.getParameters();
        String macroName = macro.getName();

        if(StringUtils.isNotBlank(macroName)) {
            switch (macroName) {
                case "easy-dropdown-menu" -> {
                    return createNonPredefinedFieldsLinkedToTitle(parameters, pageProperty);
                }
                case "easy-dropdown-menu-predefined", "easy-dropdown-menu-edit-mode" -> {
                    return createPredefinedFieldsLinkedToTitle(parameters, pageProperty);
                }
                case "easy-dropdown-menu-status" -> {
                    return createStatusFieldsLinkedToTitle(parameters, pageProperty);
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * Looks up the header's column position and returns the td at that position in the first row
     * that has any td. It throws IllegalStateException when no row has a td, and it re-scans all
     * rows on each call.
     */
    public static Element getMatchingTd(Element th, Map<Element, Integer> headerIndex, Element table) {
        Integer columnIndex = headerIndex.get(th);
        Element tableRow = table.select("tr").stream()
                .filter(r -> !r.select("td").isEmpty())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No data row in table"));
        return tableRow.select("td").get(columnIndex);
    }
}

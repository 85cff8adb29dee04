/*
 * Index extractor for Confluence pages built on the dropdown macros. For content of type "page",
 * it walks the macro definitions in the body. extractText appends each macro's text from
 * TextExtractor, and extractFields collects index field descriptors from FieldDescriptorService.
 * Both share handleDropdownMacros: it builds one conversion context per page and passes it to a
 * function that creates the per-macro handler, which adds to a local accumulator. Any exception
 * yields an empty result and a warning log, while an XhtmlException during the macro walk keeps
 * whatever was collected before it.
 */
package eps.focuspro.cql;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.mail.notification.ConversionContextCreator;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdmMacroExtractor implements Extractor2 {

    public static final String INDEXABLE_PROPERTY_TEXT_OPTION = "EdmOption"; //index field to store & search text options
    public static final String INDEXABLE_PROPERTY_STATUS_OPTION = "EdmStatusOption"; //index field to store & search status options
    public static final String PAGEPROPERTY_MACRO_NAME = "details";
    public static final String INDEXABLE_PROPERTY_SET_ID = "EdmSetId"; //index field to store the set id
    public static final String INDEXABLE_PROPERTY_OPTION_ID = "EdmOptionId"; //index field to store the selected option id
    /**
     * Appended to an option field name for its analysed text field. For example, "EdmOption"
     * becomes "EdmOptionText", which FieldCreator writes and EdmFieldHandler text queries read.
     */
    public static final String INDEXABLE_PROPERTY_TEXT_SUFFIX = "Text"; //suffix of the index fields to search the words of text & status options

    private static final Logger log = LoggerFactory.getLogger(EdmMacroExtractor.class);

    private final XhtmlContent xhtmlContent;
    private final FieldDescriptorService fieldDescriptorService;
    private final TextExtractor textExtractor;


    public EdmMacroExtractor(XhtmlContent xhtmlContent, FieldDescriptorService fieldDescriptorService, TextExtractor textExtractor) {
        this.xhtmlContent = xhtmlContent;
        this.fieldDescriptorService = fieldDescriptorService;
        this.textExtractor = textExtractor;
    }


    @Override
    public StringBuilder extractText(Object searchable) {
        try {
            StringBuilder stringBuilder = new StringBuilder();

            // The conversion context is not used for text. The function form only matches what
            // handleDropdownMacros expects.
            Function<ConversionContext, MacroDefinitionHandler> currentValueAppendHandlerCreateFunction = conversionContext -> macro -> {
                StringBuilder newStringBuilder = textExtractor.getExtractTextStringBuilder(macro);
                stringBuilder.append(newStringBuilder);
            };

            handleDropdownMacros(searchable, currentValueAppendHandlerCreateFunction);

            return stringBuilder;
        } catch (Exception e) {
            log.warn("An Exception occurred extracting text from macros", e);
            return new StringBuilder();
        }
    }

    @Override
    public Collection<FieldDescriptor> extractFields(Object searchable) {
        try {
            List<FieldDescriptor> fieldDescriptors = new ArrayList<>();

            // Unlike text extraction, each macro's descriptors are computed with the page's
            // conversion context.
            Function<ConversionContext, MacroDefinitionHandler> currentOptionValueToFieldDescriptionAppenderCreator = (ConversionContext conversionContext) -> macroDefinition -> {
                List<FieldDescriptor> fields = fieldDescriptorService.computeEDMFieldDescriptors(xhtmlContent, conversionContext, macroDefinition);
                fieldDescriptors.addAll(fields);
            };

            handleDropdownMacros(searchable, currentOptionValueToFieldDescriptionAppenderCreator);

            return fieldDescriptors;
        } catch (Exception e) {
            // As with text, an exception discards the descriptors collected so far and returns an
            // empty list.
            log.warn("An Exception occurred extracting fields from macros", e);
            return new ArrayList<>();
        }
    }

    // Runs the handler over all macros in the body of a page; other content types are skipped.
    private void handleDropdownMacros(Object searchable, Function<ConversionContext, MacroDefinitionHandler> handlerCreator) {
        // Content that is not a ContentEntityObject is ignored without logging.
        if (searchable instanceof ContentEntityObject) {
            ContentEntityObject entityObject = (ContentEntityObject) searchable;

            // StringUtils.equals is null-safe, so a null type goes to the skip branch below.
            if (StringUtils.equals(entityObject.getType(), "page")) {
                log.debug("Extracting fields of page with title: {}", entityObject.getDisplayTitle());
                // The context is built once per page and used both to create the handler and to
                // walk the body.
                ConversionContext conversionContext = new ConversionContextCreator().createConversionContext(entityObject);
                try {
                    xhtmlContent.handleMacroDefinitions(entityObject.getBodyAsString(), conversionContext, handlerCreator.apply(conversionContext));
                } catch (XhtmlException e) {
                    log.warn("An Exception occurred when handling Macros", e);
                    // The full body and the content id are logged only at debug level.
                    log.debug("The PageBody was: {}", entityObject.getBodyAsString());
                    log.debug("The ContentId was: {}", entityObject.getContentId());
                }
            } else {
                log.debug("Skipping extraction of type '{}' with title '{}'", entityObject.getType(), entityObject.getDisplayTitle());
            }
        }
    }
}

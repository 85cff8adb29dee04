package eps.focuspro.cql;

import com.atlassian.confluence.plugins.index.api.FieldDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class FieldCreator {

    /**
     * Blank options (null, empty or whitespace) are skipped. With a non-blank page property, the
     * colon-joined property and option is Base64-encoded, so searches must encode that same
     * combined string. The encoded value is stored unanalysed, so an equality search matches it
     * exactly; the plain value goes unstored and analysed to the field with the text suffix, for
     * contains searches. The options list itself must not be null.
     */
    public List<FieldDescriptor> createFullOptionDescriptors(List<String> options, String indexableProperty, String pageProperty) {
        return options.stream()
                .filter(option -> !StringUtils.isBlank(option))
                .flatMap(option -> {
                    String formattedOption = !StringUtils.isBlank(pageProperty)
                            ? FormatUtils.getColonSeparatedValue(pageProperty, option)
                            : option;
                    String id = FormatUtils.encodeToBase64(formattedOption);

                    return Stream.of(new FieldDescriptor(indexableProperty, id, FieldDescriptor.Store.YES, FieldDescriptor.Index.NOT_ANALYZED),
                            new FieldDescriptor(indexableProperty + EdmMacroExtractor.INDEXABLE_PROPERTY_TEXT_SUFFIX, formattedOption, FieldDescriptor.Store.NO, FieldDescriptor.Index.ANALYZED));
                })
                .collect(Collectors.toList());
    }

    public List<FieldDescriptor> createSetAndOptionIdDescriptors(String setId, List<String> optionIds) {
        List<FieldDescriptor> fieldDescriptors = new ArrayList<>();

        // setId must not be null; an empty id adds no set field.
        if (!setId.isEmpty()) {
            fieldDescriptors.add(createSetIdFieldDescriptor(setId));
        }

        for (String optionId : optionIds) {
            // Null and empty option ids are skipped, but whitespace-only ids are kept.
            if(optionId != null && !optionId.isEmpty()){
                fieldDescriptors.add(createOptionIdFieldDescriptor(optionId));
            }
        }

        return fieldDescriptors;
    }

    private FieldDescriptor createSetIdFieldDescriptor(String setId) {
        // Ids are stored as given, without Base64 encoding.
        return new FieldDescriptor(EdmMacroExtractor.INDEXABLE_PROPERTY_SET_ID, setId, FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
    }

    private FieldDescriptor createOptionIdFieldDescriptor(String optionId) {
        return new FieldDescriptor(EdmMacroExtractor.INDEXABLE_PROPERTY_OPTION_ID, optionId, FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
    }

}

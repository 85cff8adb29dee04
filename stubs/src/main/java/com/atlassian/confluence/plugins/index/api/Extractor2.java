// Stand-in for the host's API: adds text and fields of a searchable object to the search index.
package com.atlassian.confluence.plugins.index.api;

import java.util.Collection;

public interface Extractor2 {
    StringBuilder extractText(Object searchable);

    Collection<FieldDescriptor> extractFields(Object searchable);
}

// Stand-in for the host's API: the identifier of a macro in the storage format.
package com.atlassian.confluence.content.render.xhtml.storage.macro;

import java.util.Objects;

public class MacroId {
    private final String id;

    public MacroId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MacroId && Objects.equals(id, ((MacroId) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}

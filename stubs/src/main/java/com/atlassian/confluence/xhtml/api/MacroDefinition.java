// Stand-in for the host's API: one macro of the storage format (name, id, schema version, parameters, body).
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class MacroDefinition {
    private String name;
    private MacroId macroId;
    private int schemaVersion = 1;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, Object> typedParameters = new LinkedHashMap<>();
    private String storageBody;

    public MacroDefinition() {
    }

    public MacroDefinition(String name) {
        this.name = name;
    }

    /** Copies name, id, schema version, parameters and body. */
    public MacroDefinition(MacroDefinition other) {
        this.name = other.name;
        this.macroId = other.macroId;
        this.schemaVersion = other.schemaVersion;
        this.parameters.putAll(other.parameters);
        this.typedParameters.putAll(other.typedParameters);
        this.storageBody = other.storageBody;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Optional<MacroId> getMacroIdentifier() {
        return Optional.ofNullable(macroId);
    }

    public void setMacroIdentifier(MacroId macroId) {
        this.macroId = macroId;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** The parameters in document order; the map is live. */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /** Replaces all parameters. */
    public void setParameters(Map<String, String> parameters) {
        this.parameters.clear();
        this.parameters.putAll(parameters);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, Object> getTypedParameters() {
        return typedParameters;
    }

    /** Also sets the string parameter, so getParameter shows the new value. */
    public void setTypedParameter(String name, Object value) {
        typedParameters.put(name, value);
        parameters.put(name, value == null ? null : String.valueOf(value));
    }

    /** The body's storage XHTML, or null when the macro has no body. */
    public String getStorageBodyStream() {
        return storageBody;
    }

    public void setStorageBody(String storageBody) {
        this.storageBody = storageBody;
    }
}

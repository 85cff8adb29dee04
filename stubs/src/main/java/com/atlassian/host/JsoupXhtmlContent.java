// Stand-in host service: reads and rewrites the macros of storage-format XHTML with jsoup.
package com.atlassian.host;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.jsoup.Jsoup;
import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Macros are ac:structured-macro elements, visited in document order. handleMacroDefinitions gives
 * the outermost macros (a macro in another's body is part of that body, e.g. of a page-properties
 * "details" table); updateMacroDefinitions also updates nested ones. The text outside a rewritten
 * macro is copied from the input as it was.
 */
public class JsoupXhtmlContent implements XhtmlContent {
    private static final String MACRO = "ac:structured-macro";
    private static final String PARAMETER = "ac:parameter";
    private static final String RICH_BODY = "ac:rich-text-body";
    private static final String PLAIN_BODY = "ac:plain-text-body";

    @Override
    public void handleMacroDefinitions(String storageXhtml, ConversionContext context, MacroDefinitionHandler handler)
            throws XhtmlException {
        for (Element macro : outermost(parse(storageXhtml))) {
            handler.handle(definition(macro, storageXhtml));
        }
    }

    @Override
    public String updateMacroDefinitions(String storageXhtml, ConversionContext context, MacroDefinitionUpdater updater)
            throws XhtmlException {
        Document doc = parse(storageXhtml);
        List<Element> changed = new ArrayList<>();
        for (Element macro : doc.getElementsByTag(MACRO)) {
            if (macro.ownerDocument() != doc) {
                continue; // inside the replaced body of an outer macro
            }
            MacroDefinition before = definition(macro, storageXhtml);
            MacroDefinition after = updater.update(new MacroDefinition(before));
            if (after != null && !same(before, after)) {
                write(macro, before, after);
                changed.add(macro);
            }
        }
        // Only the outermost changed macros are replaced; inner changes are part of their text.
        return replace(storageXhtml, changed.stream()
                .filter(m -> m.parents().stream().noneMatch(changed::contains))
                .toList(), Element::outerHtml);
    }

    /**
     * For the host's page views: each outermost macro is replaced by what render gives for it; the
     * rest of the text stays. Macros in a body are left to render (e.g. through this method again).
     */
    public String replaceMacros(String storageXhtml, Function<MacroDefinition, String> render) throws XhtmlException {
        return replace(storageXhtml, outermost(parse(storageXhtml)), m -> render.apply(definition(m, storageXhtml)));
    }

    private static List<Element> outermost(Document doc) {
        return doc.getElementsByTag(MACRO).stream()
                .filter(m -> m.parents().stream().noneMatch(p -> p.nameIs(MACRO)))
                .toList();
    }

    private static Document parse(String xhtml) throws XhtmlException {
        if (xhtml == null) {
            throw new XhtmlException("No storage format to parse");
        }
        Document doc = Jsoup.parse(xhtml, "", Parser.xmlParser().setTrackPosition(true));
        doc.outputSettings().prettyPrint(false).syntax(Document.OutputSettings.Syntax.xml);
        return doc;
    }

    private static String replace(String source, List<Element> macros, Function<Element, String> text) {
        StringBuilder out = new StringBuilder();
        int copied = 0;
        for (Element macro : macros) {
            int start = macro.sourceRange().startPos();
            out.append(source, copied, start).append(text.apply(macro));
            copied = Math.max(macro.sourceRange().endPos(), macro.endSourceRange().endPos());
        }
        return out.append(source.substring(copied)).toString();
    }

    private static MacroDefinition definition(Element macro, String source) {
        MacroDefinition definition = new MacroDefinition(macro.attr("ac:name"));
        String id = macro.attr("ac:macro-id");
        definition.setMacroIdentifier(id.isEmpty() ? null : new MacroId(id));
        try {
            definition.setSchemaVersion(Integer.parseInt(macro.attr("ac:schema-version").trim()));
        } catch (NumberFormatException e) {
            definition.setSchemaVersion(1);
        }
        for (Element child : macro.children()) {
            if (child.nameIs(PARAMETER)) {
                // Only the parameter's text is kept, so a parameter holding resource identifiers
                // such as ri:user or ri:page gives an empty or flattened string, whereas
                // Confluence reads those into typed values.
                definition.setParameter(child.attr("ac:name"), child.wholeText());
            } else if (child.nameIs(PLAIN_BODY)) {
                definition.setStorageBody(child.wholeText());
            } else if (child.nameIs(RICH_BODY)) {
                int end = child.endSourceRange().startPos();
                definition.setStorageBody(end > child.sourceRange().endPos()
                        ? source.substring(child.sourceRange().endPos(), end) : "");
            }
        }
        return definition;
    }

    private static boolean same(MacroDefinition a, MacroDefinition b) {
        return Objects.equals(a.getName(), b.getName())
                && a.getMacroIdentifier().equals(b.getMacroIdentifier())
                && a.getSchemaVersion() == b.getSchemaVersion()
                && a.getParameters().equals(b.getParameters())
                && Objects.equals(a.getStorageBodyStream(), b.getStorageBodyStream());
    }

    /** Writes the changed parts of after into the macro element. */
    private static void write(Element macro, MacroDefinition before, MacroDefinition after) {
        macro.attr("ac:name", after.getName());
        if (after.getSchemaVersion() != before.getSchemaVersion()) {
            macro.attr("ac:schema-version", String.valueOf(after.getSchemaVersion()));
        }
        after.getMacroIdentifier().ifPresentOrElse(id -> macro.attr("ac:macro-id", id.getId()),
                () -> macro.removeAttr("ac:macro-id"));
        Map<String, String> parameters = after.getParameters();
        Element body = null;
        List<String> written = new ArrayList<>();
        for (Element child : new ArrayList<>(macro.children())) {
            if (child.nameIs(PARAMETER)) {
                String name = child.attr("ac:name");
                if (!parameters.containsKey(name) || parameters.get(name) == null) {
                    child.remove();
                } else if (!parameters.get(name).equals(child.wholeText())) {
                    child.text(parameters.get(name));
                }
                written.add(name);
            } else if (child.nameIs(RICH_BODY) || child.nameIs(PLAIN_BODY)) {
                body = child;
            }
        }
        Element last = body;
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            if (!written.contains(p.getKey()) && p.getValue() != null) {
                Element parameter = new Element(PARAMETER).attr("ac:name", p.getKey()).text(p.getValue());
                if (last == null) {
                    macro.appendChild(parameter);
                } else {
                    last.before(parameter);
                }
            }
        }
        String newBody = after.getStorageBodyStream();
        if (!Objects.equals(newBody, before.getStorageBodyStream())) {
            if (newBody == null) {
                if (body != null) {
                    body.remove();
                }
                return;
            }
            if (body == null) {
                // A body added to a macro that had none is always a rich-text body here, whereas
                // Confluence picks plain or rich text from the macro's body type.
                body = macro.appendElement(RICH_BODY);
            }
            if (body.nameIs(PLAIN_BODY)) {
                body.empty().appendChild(new CDataNode(newBody));
            } else {
                body.html(newBody);
            }
        }
    }
}

/*
 * Writes a debug summary of the dropdown macros on a page to a logger named after the page's
 * space, so debug output can be switched on per space key. logMacrosOfPage loads the page and
 * builds the message only when that logger has debug enabled. createLogMessage walks the page's
 * macro definitions and appends each dropdown macro's name, macro id and the parameters for its
 * kind. Output is capped near MAX_LOG_MESSAGE_SIZE characters, and exceptions are caught and
 * logged as warnings.
 */
package eps.focuspro.rest.helper;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.mail.notification.ConversionContextCreator;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacroLogger {
    private final static Logger generalLogger = LoggerFactory.getLogger(MacroLogger.class);
    /**
     * Soft cap: it is checked before each macro is appended, so the final message can exceed it by
     * one macro entry plus the closing bracket.
     */
    public static final int MAX_LOG_MESSAGE_SIZE = 8000;
    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;

    public MacroLogger(PageManager pageManager, XhtmlContent xhtmlContent) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
    }

    /**
     * invocationName labels the log line with the calling operation. A missing page produces a
     * warning on the general logger. Any exception, including XhtmlException from parsing, is
     * caught so that logging cannot break the caller.
     */
    public void logMacrosOfPage(long pageId, String invocationName) {
        try {
            Page page = pageManager.getPage(pageId);
            if (page != null) {
                // The logger name ends with the space key; for example, a page in space DOCS logs
                // to eps.focuspro.edm.debug.DOCS.
                Logger log = LoggerFactory.getLogger("eps.focuspro.edm.debug." + page.getSpaceKey());
                // Checked first so the page body is parsed only when the message will actually be
                // written.
                if (log.isDebugEnabled()) {
                    String logMessage = createLogMessage(page, invocationName);
                    log.debug(logMessage);
                }
            } else {
                generalLogger.warn("Page with id '{}' not found", pageId);
            }
        } catch (Exception e) {
            generalLogger.warn("Exception while creating logs for page: " + pageId, e);
        }
    }

    private String createLogMessage(Page page, String invocationName) throws XhtmlException {
        StringBuilder sb = new StringBuilder();
        sb.append("EASY DROPDOWN MENU ::: ").append(invocationName).append(" ::: ");
        // Identifies the page as title.vVersion:spaceKey(id), for example Plan.v3:DOCS(42).
        sb.append("page='").append(page.getDisplayTitle()).append(".v").append(page.getVersion()).append(":").append(page.getSpaceKey()).append("(").append(page.getId()).append(")' ::: ");
        sb.append("macros=[");
        xhtmlContent.handleMacroDefinitions(page.getBodyAsString(), new ConversionContextCreator().createConversionContext(page), macroDefinition -> {
            // Once the cap is reached, later macros are skipped, but the traversal still visits
            // each of them.
            if (sb.length() >= MAX_LOG_MESSAGE_SIZE) {
                return;
            }
            // The prefix match covers the plain macro as well as suffixed names such as
            // easy-dropdown-menu-status and easy-dropdown-menu-predefined.
            if (isEdmMacro(macroDefinition.getName())) {
                // A macro without an identifier is printed with the id NULL.
                sb.append("{name:'").append(macroDefinition.getName())
                        .append("',macroId:'").append(macroDefinition.getMacroIdentifier().map(MacroId::getId).orElse("NULL"))
                        .append("',");
                // Only the exact name easy-dropdown-menu records current-option; every other
                // matching name logs set-id, option-id and current-option-value. An absent
                // parameter comes back as null, which StringBuilder writes as the text null.
                if (isNonPredefined(macroDefinition.getName())) {
                    sb.append("currentOption:'").append(macroDefinition.getParameter("current-option")).append("'");
                } else {
                    sb.append("setId:'").append(macroDefinition.getParameter("set-id"))
                            .append("',optionId:'").append(macroDefinition.getParameter("option-id"))
                            .append("',");
                    sb.append("optionValue:'").append(macroDefinition.getParameter("current-option-value")).append("'");
                }
                sb.append("},");
            }
        });
        // After truncation the warning goes to the general logger, not the per-space one.
        if (sb.length() >= MAX_LOG_MESSAGE_SIZE) {
            generalLogger.warn("Debug log message for page {} in debug mode exceeded custom EDM limit of {} characters - output will not be complete", page.getId(), MAX_LOG_MESSAGE_SIZE);
        }
        sb.append("]");
        return sb.toString();
    }

    private boolean isNonPredefined(String macroName) {
        return macroName.equals("easy-dropdown-menu");
    }

    private boolean isEdmMacro(String macroName) {
        // A null name counts as a non-dropdown macro instead of throwing.
        return macroName != null && macroName.startsWith("easy-dropdown-menu");
    }
}

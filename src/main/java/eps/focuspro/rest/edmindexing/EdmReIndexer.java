/*
 * Queues Confluence pages that hold dropdown macros for search reindexing, either the pages using
 * one dropdown set or every page with any of three macro names. Both paths funnel through
 * reIndexPage, which hands a page to the ConfluenceIndexer and returns its id. For the all-macros
 * path, PageSearcher supplies a mapping keyed by string to sets of strings, and MappingExecuter
 * receives that mapping together with reIndexPage as the per-page callback, returning a list of
 * ids whose size is reported.
 */
package eps.focuspro.rest.edmindexing;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.ConfluenceIndexer;

import eps.focuspro.search.MappingExecuter;
import eps.focuspro.search.PageSearcher;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdmReIndexer {

    private final Logger log = LoggerFactory.getLogger(EdmReIndexer.class);

    private final ConfluenceIndexer confluenceIndexer;
    private final PageSearcher pageSearcher;
    private final MappingExecuter mappingExecuter;

    public EdmReIndexer(ConfluenceIndexer confluenceIndexer, PageSearcher pageSearcher, MappingExecuter mappingExecuter) {
        this.confluenceIndexer = confluenceIndexer;
        this.pageSearcher = pageSearcher;
        this.mappingExecuter = mappingExecuter;
    }

    /**
     * Reindexes each page that PageSearcher finds for the set id, one after another; the ids
     * returned by reIndexPage are discarded here.
     */
    public void reIndexSetIds(String setId) {
        List<Page> pagesForSetId = pageSearcher.getPagesForSetId(setId);
        log.info("Adding " + pagesForSetId.size() + " pages that have the dropdownSetId " + setId + " to the reIndexQueue");
        for (Page page : pagesForSetId) {
            reIndexPage(page);
        }
    }

    /**
     * Returns the size of the id list that handlePages gives back, not a count computed in this
     * class.
     */
    public int reindexAllMacros() {
        Map<String, Set<String>> mappings = pageSearcher.getPagesMappingForMacroName(
                "easy-dropdown-menu-status",
                "easy-dropdown-menu-predefined",
                "easy-dropdown-menu-edit-mode");
        List<Long> reindexedPageIds = mappingExecuter.handlePages(mappings, this::reIndexPage);
        log.info("Added " + reindexedPageIds.size() + " pages to the ReindexQueue");
        return reindexedPageIds.size();
    }

    /**
     * Returns the page id after reindexing, or 0 for a null page, so the callback always yields a
     * long.
     */
    private long reIndexPage(Page page) {
        if (page != null) {
            log.info("Reindexing page with title" + page.getDisplayTitle());
            confluenceIndexer.reIndex(page);
            return page.getId();
        }
        log.info("Page was null");
        return 0;
    }
}

/*
 * Runs a caller-supplied update on the pages named by a mapping from space key to titles, and
 * collects the ids that the update reports. Each space's titles are cut into chunks of at most
 * MAX_SET_SIZE, and each chunk runs in its own transaction. Titles that no longer resolve to a
 * page are skipped, and getTotal gives the number of titles the mapping holds.
 */
package eps.focuspro.search;

import com.atlassian.confluence.pages.Page;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.search.core.PageConverter;
import eps.focuspro.search.util.SetSplitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingExecuter {

    /**
     * This chunk limit is passed to SetSplitter: a space with 45 titles becomes three transactions
     * of 20, 20 and 5 titles, while a space with fewer than 20 titles stays a single chunk.
     */
    private static final int MAX_SET_SIZE = 20;

    private final PageConverter pageConverter;

    private final TransactionTemplate transactionTemplate;

    private final SetSplitter setSplitter;

    private static final Logger log = LoggerFactory.getLogger(MappingExecuter.class);

    public MappingExecuter(PageConverter pageConverter, TransactionTemplate transactionTemplate) {
        this.pageConverter = pageConverter;
        this.transactionTemplate = transactionTemplate;
        this.setSplitter = new SetSplitter();
    }

    /**
     * The pageFunction returns the id of the page it updated, or 0 when it changed nothing. Only
     * nonzero ids reach the result, in processing order, and the one ids list is shared across all
     * spaces and transactions.
     */
    public List<Long> handlePages(Map<String, Set<String>> mapping, Function<Page, Long> pageFunction) {
        List<Long> ids = new ArrayList<>();
        mapping.forEach((spaceKey, titles) -> {
            // split in subsets of 20 items
            log.info("Trying to update pages in space: " + spaceKey);
            List<Set<String>> titleChunks = setSplitter.splitSet(titles, MAX_SET_SIZE);

            log.info("Splitting the pages in the space to " + titleChunks.size() + " transactions");
            for (Set<String> titleChunk : titleChunks) {
                // new transaction for this chunk of pages
                transactionTemplate.execute(() -> {
                    for (String title : titleChunk) {
                        // PageConverter returns null when the lookup fails, so that title is
                        // passed over without calling pageFunction.
                        Page page = this.pageConverter.convertToPage(spaceKey, title);
                        if (page != null) {
                            log.info("Updating Page: " + page.getDisplayTitle());
                            Long pageId = pageFunction.apply(page);
                            if (pageId != 0) {
                                //Update was performed
                                ids.add(pageId);
                            }
                        }
                    }
                    return null;
                });
            }
        });
        return ids;
    }

    /**
     * Sums the set sizes over all spaces, so the same title in two spaces counts twice and an
     * empty mapping gives 0.
     */
    public int getTotal(Map<String, Set<String>> pageMapping) {
        int total = 0;
        Collection<Set<String>> values = pageMapping.values();
        for (Set<String> value: values){
            total += value.size();
        }
        return total;
    }

}

/*
 * Turns page ids into a list of maps giving each page's display title and URL path.
 */
package eps.focuspro.taskUtils.helper;

import com.atlassian.confluence.pages.PageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageUrlMappingProvider {
    private final PageManager pageManager;

    public PageUrlMappingProvider(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public List<Map<String, String>> getPageMappings(List<Long> pageIds) {
        List<Map<String, String>> urls = new ArrayList<>();
        for (Long pageId : pageIds) {
            var page = pageManager.getPage(pageId);
            // Ids with no page are skipped, so the list can be shorter than the input. For
            // example, ids 5, 9 and 12 with page 9 gone yield two maps, for 5 and 12.
            if (page != null) {
                var map = new HashMap<String, String>();
                map.put("title", page.getDisplayTitle());
                map.put("url", page.getUrlPath());
                urls.add(map);
            }
        }
        return urls;
    }
}

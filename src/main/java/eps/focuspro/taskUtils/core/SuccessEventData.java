/*
 * Serializable success payload of a task: a message plus a list of page maps, which callers in
 * this code fill with "title" and "url" keys.
 */
package eps.focuspro.taskUtils.core;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SuccessEventData implements Serializable {
    private String successMessage;
    /**
     * May be empty, as when no duplicated sets were found, but in the shown callers never null.
     */
    private List<Map<String, String>> pageUrls;


    public SuccessEventData(String successMessage, List<Map<String, String>> pageUrls) {
        this.successMessage = successMessage;
        this.pageUrls = pageUrls;
    }


    public String getSuccessMessage() {
        return successMessage;
    }

    public List<Map<String, String>> getPageUrls() {
        return pageUrls;
    }
}

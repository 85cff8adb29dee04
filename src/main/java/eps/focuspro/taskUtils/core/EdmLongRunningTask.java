/*
 * Base for long-running tasks, each given a random UUID response id when constructed, under which
 * its result is later stored and fetched.
 */
package eps.focuspro.taskUtils.core;

import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;

import java.util.UUID;

public abstract class EdmLongRunningTask extends ConfluenceAbstractLongRunningTask {
    private final String responseId = UUID.randomUUID().toString();

    protected EdmLongRunningTask() {

    }


    public final String getResponseId() {
        return responseId;
    }
}

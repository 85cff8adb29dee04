/*
 * Starts long-running tasks as the current user and keeps their results in a remote cache keyed by
 * response id. A task calls add with its own response id when it finishes, and a client polls get
 * with the same id. A missing key loads a ResponseData with status 404 and a null entity, so get
 * returns that placeholder rather than null while the result is pending or expired.
 */
package eps.focuspro.taskUtils.core;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;

import jakarta.annotation.Nonnull;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager {

    private final Cache<String, ResponseData> responseCache;
    private LongRunningTaskManager longRunningTaskManager;

    private static final Logger log = LoggerFactory.getLogger(TaskManager.class);

    public TaskManager(CacheManager cacheManager, LongRunningTaskManager longRunningTaskManager) {
        responseCache = cacheManager.getCache("EDM Completed Task Cache",
                new CacheLoader<String, ResponseData>() {
                    @Nonnull
                    @Override
                    public ResponseData load(@Nonnull String key) {
                        return new ResponseData(404, null);
                    }
                },
                new CacheSettingsBuilder()
                        .expireAfterAccess(5, TimeUnit.MINUTES)
                        .expireAfterWrite(5, TimeUnit.MINUTES)
                        .remote().build());
        this.longRunningTaskManager = longRunningTaskManager;
    }


    public ResponseData get(String responseId) {
        return responseCache.get(responseId);
    }

    public String start(EdmLongRunningTask task) {
        // Returns the task manager's own task id as a string, which differs from the task's
        // response id used for the cache.
        return longRunningTaskManager.startLongRunningTask(AuthenticatedUserThreadLocal.get(), task).toString();
    }


    public void add(String responseId, ResponseData response) {
        log.info("Putting task in cache with response id: " + responseId);
        responseCache.put(responseId, response);
    }
}

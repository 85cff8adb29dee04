/*
 * Long-running task that migrates macros to a newer schema on every page holding any of three
 * macro names. It counts the matching pages for progress, passes each page to the migrator, and
 * stores a success result with title and url maps of the updated pages under the response id. Any
 * exception instead stores a status 500 result carrying the exception message and marks the run
 * unsuccessful.
 */
package eps.focuspro.taskUtils.tasks;

import eps.focuspro.migration.macroMigration.SchemaVersion1Updater;
import eps.focuspro.search.MappingExecuter;
import eps.focuspro.search.PageSearcher;
import eps.focuspro.taskUtils.core.EdmLongRunningTask;
import eps.focuspro.taskUtils.core.ResponseData;
import eps.focuspro.taskUtils.core.SuccessEventData;
import eps.focuspro.taskUtils.core.TaskManager;
import eps.focuspro.taskUtils.helper.PageUrlMappingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacroUpdateTask extends EdmLongRunningTask {

    private TaskManager taskManager;
    private final Logger log = LoggerFactory.getLogger(MacroUpdateTask.class);
    private SchemaVersion1Updater schemaVersion1Updater;
    private PageSearcher pageSearcher;
    private MappingExecuter mappingExecuter;
    private PageUrlMappingProvider pageUrlMappingProvider;

    public MacroUpdateTask(TaskManager taskManager,
                           SchemaVersion1Updater schemaVersion1Updater, PageSearcher pageSearcher,
                           MappingExecuter mappingExecuter, PageUrlMappingProvider pageUrlMappingProvider) {
        this.taskManager = taskManager;
        this.schemaVersion1Updater = schemaVersion1Updater;
        this.pageSearcher = pageSearcher;
        this.mappingExecuter = mappingExecuter;
        this.pageUrlMappingProvider = pageUrlMappingProvider;
    }

    @Override
    protected void runInternal() {
        runMigration();
    }


    private void runMigration() {
        progress.setStatus("Starting Macro Migration of Macros with SchemaVersion 1");

        try {
            var pageMapping = pageSearcher.getPagesMappingForMacroName(
                    "easy-dropdown-menu-edit-mode",
                    "easy-dropdown-menu-predefined",
                    "easy-dropdown-menu-status");

            // The total is pages plus 2 and the count starts at 1, so with 5 pages the count ends
            // at 6 of 7 before completion forces 100 percent.
            int total = mappingExecuter.getTotal(pageMapping) + 2;
            progress.setTotalObjects(total);
            progress.setCurrentCount(1);
            // Each page handed in raises the count by 1 before migrating; the returned list holds
            // only the ids handlePages reports as updated.
            var updatedPages = mappingExecuter.handlePages(pageMapping, page -> {
                progress.setCurrentCount(progress.getCurrentCount() + 1);
                return schemaVersion1Updater.migratePage(page);
            });

            var successMessage = "Updated a total of " + updatedPages.size() + " pages";
            updateCompletedTaskState(
                    new ResponseData(new SuccessEventData(successMessage, pageUrlMappingProvider.getPageMappings(updatedPages))),
                    successMessage, true);
            progress.setStatus(successMessage);

        } catch (Exception e) {
            log.error("Exception while trying to migrate macros with SchemaVersion 1");
            // e.getMessage() can be null, leaving the entity null; the status says the task was
            // aborted and the run is flagged as unsuccessful.
            updateCompletedTaskState(new ResponseData(500, e.getMessage()),
                    "Edm Update Task Aborted", false);
        }
    }

    /**
     * Caches the result first, then sets the status, 100 percent and the success flag, so anyone
     * seeing completion can already fetch the result.
     */
    private void updateCompletedTaskState(ResponseData response, String status, boolean successful) {
        taskManager.add(getResponseId(), response);
        progress.setStatus(status);
        progress.setPercentage(100);
        progress.setCompletedSuccessfully(successful);
    }


    @Override
    public String getName() {
        // Name shown for this task by the long-running task manager.
        return "EDM Macro Schema Version 1 Migration Process";
    }
}

/*
 * Long-running task that resolves one group of duplicated dropdown sets per run, checking text
 * sets first and status sets only when no text group exists. For the chosen group the analyzer
 * yields a main set, the sets to drop and id mappings. The set entities are changed in one
 * transaction, then each affected page has its macros rewritten through those mappings. The edited
 * page ids become title and url maps in a SuccessEventData, stored through TaskManager under this
 * task's response id for a poller to pick up.
 */
package eps.focuspro.taskUtils.tasks;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.fix.DuplicationAnalyzer;
import eps.focuspro.fix.DuplicationFinder;
import eps.focuspro.fix.ResolveInstantiation;
import eps.focuspro.fix.onpage.PageUpdater;
import eps.focuspro.search.MappingExecuter;
import eps.focuspro.taskUtils.core.EdmLongRunningTask;
import eps.focuspro.taskUtils.core.ResponseData;
import eps.focuspro.taskUtils.core.SuccessEventData;
import eps.focuspro.taskUtils.core.TaskManager;
import eps.focuspro.taskUtils.helper.PageUrlMappingProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicationResolveTask extends EdmLongRunningTask {

    private final Logger log = LoggerFactory.getLogger(DuplicationResolveTask.class);
    private final TaskManager taskManager;
    private final DuplicationFinder duplicationFinder;
    private final MappingExecuter mappingExecuter;
    private final SetEntityAccessor setEntityAccessor;
    private final PageUpdater pageUpdater;
    private final DuplicationAnalyzer duplicationAnalyzer;
    private final PageUrlMappingProvider pageUrlMappingProvider;
    private final TransactionTemplate transactionTemplate;


    public DuplicationResolveTask(TaskManager taskManager, DuplicationFinder duplicationFinder, MappingExecuter mappingExecuter,
                                  SetEntityAccessor setEntityAccessor, PageUpdater pageUpdater, DuplicationAnalyzer duplicationAnalyzer,
                                  ActiveObjects ao, PageUrlMappingProvider pageUrlMappingProvider, TransactionTemplate transactionTemplate) {
        this.taskManager = taskManager;
        this.duplicationFinder = duplicationFinder;
        this.mappingExecuter = mappingExecuter;
        this.setEntityAccessor = setEntityAccessor;
        this.pageUpdater = pageUpdater;
        this.duplicationAnalyzer = duplicationAnalyzer;
        // The ActiveObjects argument is only null-checked and not kept.
        Objects.requireNonNull(ao);
        this.pageUrlMappingProvider = pageUrlMappingProvider;
        this.transactionTemplate = transactionTemplate;
    }


    /**
     * No exception is caught here; if resolving throws, no result is stored and TaskManager.get
     * keeps returning the 404 placeholder until the entry is written.
     */
    @Override
    protected void runInternal() {
        // Count 0 of a total of 100; completeProgress later sets 100 percent.
        progress.setPercentage(0, 100);
        progress.setStatus("Looking for duplicated set");

        List<DropdownSet<TextOption>> textSets = duplicationFinder.getFirstDuplicatedTextSetList("");
        // Null and empty both mean no duplicated text sets, and only then are status sets
        // searched, so one run handles at most one group.
        if (textSets != null && !textSets.isEmpty()) {
            resolveTextSet(textSets);
        } else {
            List<DropdownSet<LozengeOption>> statusSets = duplicationFinder.getFirstDuplicatedStatusSetList("");
            if (statusSets != null && !statusSets.isEmpty()) {
                resolveStatusSet(statusSets);
            } else {
                // With nothing to resolve, progress is completed with 0 pages and a success result
                // with an empty page list is stored, so a poller stops getting 404.
                completeProgress(0, "none");
                taskManager.add(
                        getResponseId(),
                        new ResponseData(new SuccessEventData("No duplicated sets found", new ArrayList<>()))
                );
            }
        }
    }


    private void resolveTextSet(List<DropdownSet<TextOption>> sets) {
        // The first set's name labels the group in logs, status and the result message.
        String setName = sets.get(0).getName();
        log.warn("Starting to resolve duplication of textSet with name: " + setName);
        progress.setStatus("Resolving text set with name: " + setName);

        ResolveInstantiation<TextOption> updateInstantiation = duplicationAnalyzer.createUpdateInstantiation(sets);

        // Only the analyzer's unused sets are deleted, and the main set is saved, before any page
        // is edited.
        deleteAndSaveTextSets(updateInstantiation.getUnusedSets(),
                updateInstantiation.getMainSet());


        int total = mappingExecuter.getTotal(updateInstantiation.getAffectedPagesMapping());
        // The total is the page count plus 2 and the count restarts at 0, rising by 1 per page
        // handled. With 8 affected pages the total is 10 and the count ends at 8.
        progress.setTotalObjects(total + 2);
        progress.setCurrentCount(0);
        log.warn("Found a total of " + total + " pages, that had the Text setName " + setName + " and need to be updated");

        // handlePages returns the ids of edited pages; for each page it is given, the callback
        // bumps the count, then rewrites that page's text macros using the set and option
        // mappings.
        List<Long> editedPages = mappingExecuter.handlePages(updateInstantiation.getAffectedPagesMapping(),
                page -> {
                    progress.setCurrentCount(progress.getCurrentCount() + 1);
                    return pageUpdater.updateTextMacrosOnPage(page, updateInstantiation.getSetMapping(),
                            updateInstantiation.getOptionsMapping());
                });
        // The result is cached before progress reaches 100 percent, so a poller that sees
        // completion finds it.
        taskManager.add(getResponseId(),
                new ResponseData(new SuccessEventData("Text set: " + setName + " resolved, " + editedPages.size() + " pages updated", pageUrlMappingProvider.getPageMappings(editedPages))));

        completeProgress(editedPages.size(), setName);
    }

    private void resolveStatusSet(List<DropdownSet<LozengeOption>> sets) {
        log.warn("Starting to resolve duplication of statusSet with name: " + sets.get(0).getName());

        String setName = sets.get(0).getName();
        log.warn("Starting to resolve duplication of status with name: " + setName);
        progress.setStatus("Resolving status set with name: " + setName);


        ResolveInstantiation<LozengeOption> updateInstantiation = duplicationAnalyzer.createUpdateInstantiation(sets);


        // Unlike the text path, every set in the input list is deleted, not just the analyzer's
        // unused ones, before the main set is saved.
        deleteAndSaveStatusSets(sets, updateInstantiation.getMainSet());


        int total = mappingExecuter.getTotal(updateInstantiation.getAffectedPagesMapping());
        progress.setTotalObjects(total + 2);
        progress.setCurrentCount(0);
        progress.setStatus("Resolving " + total + " pages with Status setname: " + setName);
        // Logs the count before raising it, so the first page is logged as number 0.
        List<Long> editedPages = mappingExecuter.handlePages(updateInstantiation.getAffectedPagesMapping(), page -> {
            int currentCount = progress.getCurrentCount();
            log.info("Currently Modifying page number: " + currentCount);
            progress.setCurrentCount(currentCount + 1);
            return pageUpdater.updateStatusMacrosOnPage(page, updateInstantiation.getSetMapping(),
                    updateInstantiation.getOptionsMapping());
        });

        // Here progress reaches 100 percent before the result is cached, so until add runs, get
        // still returns the 404 placeholder.
        completeProgress(editedPages.size(), setName);
        taskManager.add(getResponseId(),
                new ResponseData(new SuccessEventData("Status set: " + setName + " resolved, " + editedPages.size() + " pages updated", pageUrlMappingProvider.getPageMappings(editedPages))));
    }

    /**
     * Sets the final status and 100 percent without calling setCompletedSuccessfully.
     */
    private void completeProgress(int pagesUpdated, String setName) {
        progress.setStatus("Updated a total of " + pagesUpdated + " pages with macros with setname: " + setName);
        progress.setPercentage(100);
    }

    private void deleteAndSaveTextSets(List<DropdownSet<TextOption>> list, DropdownSet<TextOption> main) {
        // The deletes and the save run inside one SAL transaction, so an exception in any step
        // rolls back all of them.
        transactionTemplate.execute(() -> {
            for (var set : list) {
                setEntityAccessor.deleteTextSetEntity(set.getId());
            }
            setEntityAccessor.saveTextSetUnTransactional(main, "");
            return null;
        });
    }

    private void deleteAndSaveStatusSets(List<DropdownSet<LozengeOption>> list, DropdownSet<LozengeOption> main) {
        // Same transaction pattern as the text variant, using the lozenge set calls.
        transactionTemplate.execute(() -> {
            for (var set : list) {
                setEntityAccessor.deleteLozengeSetEntity(set.getId());
            }
            setEntityAccessor.saveLozengeSetUnTransactional(main, "");
            return null;
        });
    }

    @Override
    public String getName() {
        // Name shown for this task by the long-running task manager.
        return "EDM Duplication Resolve Process";
    }
}

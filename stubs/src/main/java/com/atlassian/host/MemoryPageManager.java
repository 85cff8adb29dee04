// Stand-in host service: PageManager and DraftsTransitionHelper over in-memory pages, with old versions and drafts.
package com.atlassian.host;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.Modification;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class MemoryPageManager implements PageManager, DraftsTransitionHelper {

    private final MemorySpaceManager spaces;
    /** Current versions by page id, in id order. */
    private final Map<Long, Page> pages = new TreeMap<>();
    /** Old versions of each page, oldest first. */
    private final Map<Long, List<Page>> history = new TreeMap<>();
    /** The draft of each page, by page id. */
    private final Map<Long, Page> drafts = new TreeMap<>();
    private final List<Consumer<Page>> saveListeners = new CopyOnWriteArrayList<>();
    private long nextId = 1;

    public MemoryPageManager(MemorySpaceManager spaces) {
        this.spaces = spaces;
    }

    @Override
    public Page getAbstractPage(long id) {
        return getPage(id);
    }

    @Override
    public synchronized Page getPage(long id) {
        return pages.get(id);
    }

    @Override
    public synchronized Page getPage(String spaceKey, String title) {
        return pages.values().stream()
                .filter(p -> p.getSpaceKey().equals(spaceKey) && p.getDisplayTitle().equals(title))
                .findFirst().orElse(null);
    }

    /**
     * A page: its state before the change is kept as an old version (isCurrent false), then the
     * modification is applied to the page itself, its version goes up by one and the listeners are
     * told. A draft is changed in place.
     */
    @Override
    public <T extends ContentEntityObject> void saveNewVersion(T current, Modification<T> modification, SaveContext saveContext) {
        Page saved = null;
        synchronized (this) {
            if (current.isDraft()) {
                modification.modify(current);
                current.setLastModificationDate(new Date());
                storeDraft(current);
            } else {
                Page page = knownPage(current);
                Page old = copy(page, nextId++);
                old.setCurrent(false);
                history.computeIfAbsent(page.getId(), id -> new ArrayList<>()).add(old);
                modification.modify(current);
                page.setVersion(page.getVersion() + 1);
                page.setLastModificationDate(new Date());
                pages.put(page.getId(), page);
                saved = page;
            }
        }
        notifyListeners(saved);
    }

    /** Stores the content as it is, with no new version: a draft as the draft, a page as the current version. */
    @Override
    public void saveContentEntity(ContentEntityObject content, SaveContext saveContext) {
        Page saved = null;
        synchronized (this) {
            content.setLastModificationDate(new Date());
            if (content.isDraft()) {
                storeDraft(content);
            } else {
                saved = knownPage(content);
                pages.put(saved.getId(), saved);
            }
        }
        notifyListeners(saved);
    }

    @Override
    public synchronized ContentEntityObject getDraftForPage(Page page) {
        return page == null ? null : drafts.get(page.getId());
    }

    /** Creates a page with a new id in an existing space; the title must be free in that space. */
    public Page createPage(String spaceKey, String title, String storageBody) {
        Page page;
        synchronized (this) {
            page = addPage(nextId, spaceKey, title, storageBody);
        }
        notifyListeners(page);
        return page;
    }

    /** Creates or replaces the draft of a page (as an editor's unpublished change would). */
    public synchronized Page saveDraft(Page page, String storageBody) {
        knownPage(page);
        Page draft = drafts.get(page.getId());
        if (draft == null) {
            draft = copy(page, nextId++);
            draft.setDraft(true);
            draft.setPersistent(false);
            drafts.put(page.getId(), draft);
        }
        draft.setBodyAsString(storageBody);
        draft.setLastModificationDate(new Date());
        return draft;
    }

    /** The current versions of all pages, in id order. */
    public synchronized List<Page> getPages() {
        return List.copyOf(pages.values());
    }

    /** The old versions of a page, oldest first. */
    public synchronized List<Page> getHistory(long pageId) {
        return List.copyOf(history.getOrDefault(pageId, List.of()));
    }

    /** Called with the page after each page save or create (not for drafts). */
    public void addSaveListener(Consumer<Page> listener) {
        saveListeners.add(listener);
    }

    /** Adds a site page with a given id (Site.load); listeners are not told. */
    synchronized Page addPage(long id, String spaceKey, String title, String storageBody) {
        if (spaces.getSpace(spaceKey) == null) {
            throw new IllegalArgumentException("No space " + spaceKey);
        }
        if (pages.containsKey(id) || getPage(spaceKey, title) != null) {
            throw new IllegalArgumentException("Page " + id + " or title '" + title + "' in " + spaceKey + " exists already");
        }
        Page page = new Page();
        page.setId(id);
        page.setSpaceKey(spaceKey);
        page.setTitle(title);
        page.setBodyAsString(storageBody);
        page.setLastModificationDate(new Date());
        pages.put(id, page);
        nextId = Math.max(nextId, id + 1);
        return page;
    }

    private Page knownPage(ContentEntityObject content) {
        if (!(content instanceof Page page) || !pages.containsKey(page.getId())) {
            throw new IllegalArgumentException("Not a page of this site: " + content.getId());
        }
        return page;
    }

    private void storeDraft(ContentEntityObject draft) {
        drafts.entrySet().stream()
                .filter(e -> e.getValue().getId() == draft.getId())
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Not a draft of this site: " + draft.getId()))
                .setValue((Page) draft);
    }

    private static Page copy(Page page, long id) {
        Page copy = new Page();
        copy.setId(id);
        copy.setSpaceKey(page.getSpaceKey());
        copy.setTitle(page.getDisplayTitle());
        copy.setBodyAsString(page.getBodyAsString());
        copy.setBodyType(page.getBodyContent().getBodyType());
        copy.setVersion(page.getVersion());
        copy.setLastModificationDate(page.getLastModificationDate());
        return copy;
    }

    private void notifyListeners(Page page) {
        if (page != null) {
            saveListeners.forEach(l -> l.accept(page));
        }
    }
}

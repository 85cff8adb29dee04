// Stand-in for the host's API: the ActiveObjects entity store.
package com.atlassian.activeobjects.external;

import java.util.function.Consumer;

import net.java.ao.Entity;
import net.java.ao.Query;

public interface ActiveObjects {

    <T extends Entity> T create(Class<T> type);

    <T extends Entity> T[] find(Class<T> type);

    <T extends Entity> T[] find(Class<T> type, Query query);

    <T extends Entity> T get(Class<T> type, int id);

    void delete(Entity... entities);

    <T extends Entity> void stream(Class<T> type, Consumer<T> callback);
}

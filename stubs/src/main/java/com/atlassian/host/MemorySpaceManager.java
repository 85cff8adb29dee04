// Stand-in host service: SpaceManager and SpaceService over the site's spaces, in site order.
package com.atlassian.host;

import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.content.service.space.SpaceLocator;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceStatus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemorySpaceManager implements SpaceManager, SpaceService {

    private final Map<String, Site.SpaceRules> rules = new LinkedHashMap<>();
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    public MemorySpaceManager(List<Site.SpaceRules> spaces) {
        for (Site.SpaceRules s : spaces) {
            rules.put(s.key(), s);
            this.spaces.put(s.key(), new Space(s.key(), s.name()));
        }
    }

    @Override
    public Space getSpace(String key) {
        return key == null ? null : spaces.get(key);
    }

    /** Every site space is current. */
    @Override
    public List<String> getAllSpaceKeys(SpaceStatus status) {
        // The status argument is ignored and every space key comes back for any status, whereas
        // Confluence returns only the spaces with that status.
        return List.copyOf(spaces.keySet());
    }

    @Override
    public List<Space> getAllSpaces() {
        return List.copyOf(spaces.values());
    }

    @Override
    public SpaceLocator getKeySpaceLocator(String spaceKey) {
        return () -> getSpace(spaceKey);
    }

    /** The groups and anonymous flag of a space, or null. */
    Site.SpaceRules rules(String key) {
        return key == null ? null : rules.get(key);
    }
}

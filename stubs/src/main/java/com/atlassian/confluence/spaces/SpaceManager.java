// Stand-in for the host's API: the space service.
package com.atlassian.confluence.spaces;

import java.util.List;

public interface SpaceManager {
    /** The space, or null when the key is unknown. */
    Space getSpace(String key);

    List<String> getAllSpaceKeys(SpaceStatus status);

    List<Space> getAllSpaces();
}

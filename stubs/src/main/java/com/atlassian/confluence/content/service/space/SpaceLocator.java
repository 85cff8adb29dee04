// Stand-in for the host's API: finds one space.
package com.atlassian.confluence.content.service.space;

import com.atlassian.confluence.spaces.Space;

public interface SpaceLocator {
    /** The space, or null when it does not exist. */
    Space getSpace();
}

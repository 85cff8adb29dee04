// Stand-in for the host's API: the space service.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.content.service.space.SpaceLocator;

public interface SpaceService {
    SpaceLocator getKeySpaceLocator(String spaceKey);
}

// Stand-in for the host's API: the Bandana key-value store.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

public interface BandanaManager {
    Object getValue(ConfluenceBandanaContext context, String key);
}

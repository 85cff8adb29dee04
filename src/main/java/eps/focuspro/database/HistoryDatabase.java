/*
 * Reads history lists kept in Bandana, globally or per space, under a key the caller passes, such
 * as the four constants here. Both readers catch any exception from the lookup or the cast, log it
 * as a warning and return an empty list. A failing read therefore yields an empty list rather than
 * an exception.
 */
package eps.focuspro.database;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class HistoryDatabase {
		private final static Logger log = LoggerFactory.getLogger(HistoryDatabase.class);
		private final BandanaManager bandanaManager;
		public final static String STATUS_SET_HISTORY_LIST_ADMIN = "status-set-history-list-admin2";
		public final static String STATUS_SET_HISTORY_LIST_SPACE = "status-set-history-list-space2";
		public final static String TEXT_SET_HISTORY_LIST_ADMIN = "text-set-history-list-admin";
		public final static String TEXT_SET_HISTORY_LIST_SPACE = "text-set-history-list-space";


		public HistoryDatabase(BandanaManager bandanaManager) {
		this.bandanaManager = bandanaManager;
		}


		public List<Object> getGlobalStatusSetHistoryList(String databaseKey) {
			try {
				Object historyList = bandanaManager.getValue( new ConfluenceBandanaContext(), databaseKey);
				// A missing global entry gives a new, modifiable ArrayList. The space reader and
				// both catch branches give an unmodifiable empty list instead.
				if (historyList == null) return new ArrayList<>();
				// The unchecked cast sits inside the try, so a stored value that is not a List
				// ends in the catch branch.
				List<Object> setHistoryList = (List<Object>) historyList;
				return new ArrayList<>(setHistoryList);
			} catch ( Exception e) {
				log.warn("An exception occured when trying to access a bandana field in the old HistoryDatabase", e);
				return Collections.emptyList();
			}
		}

		public List<Object> getSpaceStatusSetHistoryList(String spaceKey, String databaseKey) {
			try {
				Object historyList = bandanaManager.getValue( new ConfluenceBandanaContext(spaceKey), databaseKey);
				if (historyList == null) return Collections.emptyList();
				List<Object> setHistoryList = (List<Object>) historyList;
				return new ArrayList<>(setHistoryList);
			} catch ( Exception e) {
				log.warn("An exception occured when trying to access a bandana field in the old Space History Database", e);
				return Collections.emptyList();
			}
		}
}

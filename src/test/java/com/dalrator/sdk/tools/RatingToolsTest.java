package com.dalrator.sdk.tools;

import static org.junit.Assert.assertEquals;

import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.start.AppRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The ratings a server reply carries are kept per item and rating id. */
@RunWith(AppRunner.class)
public class RatingToolsTest {

	@Test
	public void repliesUpsertByRatingIdAndStopAtABadEntry() {
		// Two ratings for item 7 with rating ids 1 and 2.
		RatingTools.saveRatingsJson("[{\"item_id\":7,\"rating_id\":1,\"rating\":5,\"evaluation\":\"好\"},"
				+ "{\"item_id\":7,\"rating_id\":2,\"rating\":3,\"evaluation\":\"一般\"}]", 7L);
		// the same rating again, changed: updated in place, not added
		RatingTools.saveRatingsJson("[{\"item_id\":7,\"rating_id\":1,\"rating\":4,\"evaluation\":\"还行\"}]", 7L);
		List<Ratings> ratings = RatingTools.getRatingsFromItemId(7L);
		assertEquals(2, ratings.size());
		// Looked up by item and rating id together.
		assertEquals("还行", RatingTools.getRatingsFromRatingId(7L, 1L).getEvaluation());
		assertEquals(4, (int) RatingTools.getRatingsFromRatingId(7L, 1L).getRating());
		// an entry without its rating ends the reply: the one after it is not kept
		RatingTools.saveRatingsJson("[{\"item_id\":7,\"rating_id\":3},{\"item_id\":7,\"rating_id\":4,\"rating\":1}]", 7L);
		// Still 2: neither the bad entry nor the one after it is kept.
		assertEquals(2, RatingTools.getRatingsFromItemId(7L).size());
	}
}

/*
 * A Retrofit interface whose search call blocks the calling thread, so it must run off the main
 * thread.
 */
package com.wellaren.feedly;

import retrofit.http.GET;
import retrofit.http.Query;

/** The Feedly feed search. */
public interface FeedlyService {
	@GET("/v3/search/feeds")
	FeedlySearchResponse search(@Query("query") String query, @Query("count") String count);
}

/*
 * A Retrofit interface; search blocks the calling thread and sends media and term as query
 * parameters.
 */
package com.wellaren.itunes;

import retrofit.http.GET;
import retrofit.http.Query;

/** The iTunes search API. */
public interface ITunesService {
	@GET("/search")
	ITunesSearchResponse search(@Query("media") String media, @Query("term") String term);
}

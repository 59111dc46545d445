/*
 * A Retrofit interface built in AppUtils. Both calls block and return a ServiceResult whose data
 * holds one page of up to size items for the given feed or list id.
 */
package com.wellaren.remote;

import com.wellaren.data.model.ArticlePage;
import com.wellaren.data.model.ListPage;
import com.wellaren.remote.response.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

/** The app's content web service. Pages count from 1. */
public interface WebService {
	@GET("/articles")
	ServiceResult<ArticlePage> getArticlePage(@Query("feedId") String feedId, @Query("page") int page, @Query("size") int size);

	@GET("/entries")
	ServiceResult<ListPage> getListPage(@Query("listId") String listId, @Query("page") int page, @Query("size") int size);
}

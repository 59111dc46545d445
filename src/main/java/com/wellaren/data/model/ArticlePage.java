/*
 * One page of a feed's articles, carried as the data of a ServiceResult from getArticlePage.
 */
package com.wellaren.data.model;

import java.util.List;

public class ArticlePage {
	public List<Article> articles;
}

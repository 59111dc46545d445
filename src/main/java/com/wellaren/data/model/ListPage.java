/*
 * One page of a list's entries, carried as the data of a ServiceResult from getListPage.
 */
package com.wellaren.data.model;

import java.util.List;

public class ListPage {
	public List<Entry> entries;
}

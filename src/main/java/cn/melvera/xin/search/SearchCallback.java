/*
 * Receives a search query together with the results found for it.
 */
package cn.melvera.xin.search;

import java.util.List;

public interface SearchCallback {
  void onSearchResult(String query, List<SearchResult2> result);
}

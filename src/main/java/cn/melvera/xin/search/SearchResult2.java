/*
 * Pairs a conversation thread with its matching messages as one search result.
 */
package cn.melvera.xin.search;

import cn.melvera.xin.util.SmsUtils;

import java.util.ArrayList;

public class SearchResult2 {
  /**
   * Equality and hashCode use only group, so two results for the same thread are equal even when
   * their item lists differ.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    SearchResult2 result = (SearchResult2) obj;

    return group != null ? group.equals(result.group) : result.group == null;
  }

  @Override public int hashCode() {
    return group != null ? group.hashCode() : 0;
  }

  SmsUtils.SmsThread group;

  /**
   * Both fields stay null when the no-argument constructor is used.
   */
  ArrayList<SmsUtils.SmsMessage> items;

  public SearchResult2() {
  }

  public SearchResult2(SmsUtils.SmsThread group, ArrayList<SmsUtils.SmsMessage> items) {
    this.group = group;
    this.items = items;
  }

  public SmsUtils.SmsThread getGroup() {
    return group;
  }

  public ArrayList<SmsUtils.SmsMessage> getItems() {
    return items;
  }
}

/*
 * A news item with its links, text, timestamps, type and read flag. compareTo orders by updatedAt
 * descending, so the most recently updated article sorts first.
 */
package com.peltafen.sql.bo;

import unnamed.AppLog;
import unnamed.AppUtils;

public class Article implements Comparable<Article> {

	public enum NewsType {
		HNBUS_NEWS(0), //
		FORESHADOW(1);

		private int value;

		private NewsType(int value) {
			this.value = value;
		}

		/**
		 * Searches by numeric value, so 1 gives FORESHADOW; an unknown value such as 7 is logged
		 * and falls back to HNBUS_NEWS, so the result is never null.
		 */
		public static NewsType fromValue(int value) {
			for(NewsType t : NewsType.values()) {
				if (t.getValue() == value) {
					return t;
				}
			}
			AppLog.logError("Type không phù hợp: " + value);
			return HNBUS_NEWS;
		}

		public int getValue() {
			return this.value;
		}
	}

	public int articleId;
	public String url;
	public String title;
	public String summary;
	public String content;
	public String imageUrl;
	public long publishedAt;
	public long createdAt;
	public long updatedAt;
	public NewsType type;
	/**
	 * New articles start unread.
	 */
	public boolean read = false;


	@Override
	public int compareTo(Article other) {
		return AppUtils.compareLongsDescending(this.updatedAt, other.updatedAt);
	}
}

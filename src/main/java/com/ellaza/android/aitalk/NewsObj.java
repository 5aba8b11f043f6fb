/*
 * Carries one news item's fields: id, title, abstract, publish time, source, small picture url,
 * type, author and content. Only setters are declared, so values are filled here and not read
 * inside this class.
 */
package com.ellaza.android.aitalk;

/**
 * One item of the news list the news app sends.
 */
public class NewsObj {
	private String newsId;
	private String title;
	private String abstracts;
	/**
	 * Kept as a raw long, with no unit conversion or range check.
	 */
	private long pubDate;
	private String source;
	private String smallpicurl;
	private String newsType;
	private String author;
	private String content;

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSmallpicurl(String smallpicurl) {
		this.smallpicurl = smallpicurl;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * One callback that delivers a list of NewsRemind items together with their type and a state code.
 */
package com.ellaza.meldeza.launcher.model;

import com.ellaza.im.NewsRemind;

import java.util.List;

/**
 * Told of the received messages (type 1 WeChat, 2 QQ, 3 SMS).
 */
public interface NewsListener {
	void onResult(List<NewsRemind> resultlist, int type, int state);
}

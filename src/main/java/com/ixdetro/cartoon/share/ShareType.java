/*
 * Lists the share destinations that ShareUtil passes on to Share.
 */
package com.ixdetro.cartoon.share;

public enum ShareType {
	WX_Session,
	WX_Timeline,
	Sina_weibo,
	QQ,
	QZONE,
	Other,
}

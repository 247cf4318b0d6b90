/*
 * Public-field holder for Sina Weibo media share data; shareWeb fills it for web pages and stores
 * it in ShareContentModel.
 */
package com.ixdetro.cartoon.share;

public class SinaWeiboMediaModel {
	public ShareToSinaWeibo.SinaWeiboMediaType type;
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;
	public String thumbImagePath;
}

/*
 * Message row; its one constructor takes all seven fields in declaration order, so every kind of
 * message, chosen by newSort, is built with the full argument list.
 */
package cn.qualeria.shCultureCloud.dto;

public class MyNews {
	public int newSort;// 0:系统消息，1:小红点，2:通知
	public int avatarId;// 返回用户头像img的id值
	public String name;// 返回从服务器拿到的用户名称
	public String detail;// 通知返回图片的说明文字
	public int picBg;// 返回点击小红点的图片的id值
	public String time;// 返回通知或者点小红点消息发布或者获取的时间
	public String sysNews;// 系统消息

	public MyNews(int newSort, int avatarId, String name, String detail,
			int picBg, String time, String sysNews) {
		super();
		this.newSort = newSort;
		this.avatarId = avatarId;
		this.name = name;
		this.detail = detail;
		this.picBg = picBg;
		this.time = time;
		this.sysNews = sysNews;
	}

}

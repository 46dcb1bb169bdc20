/*
 * Message record with a read status and a type code; a new instance is unread and of type
 * SYSTEM_PRAISE_MSG (0) until set.
 */
package cn.qualeria.shCultureCloud.dto;

import java.util.Date;

public class UserMessage extends BaseModel {
	
	public static final int SYSTEM_MSG = 1;				//系统发布消息
	public static final int PRAISE_MSG = 2;				//点赞消息
	public static final int SYSTEM_PRAISE_MSG = 0;		//系统点赞消息
	
	public Date created;//发布时间
	public User frindMobileUser;//好友
	public UserRelease frindUserRelease;//好友分享 
	public int status = 0;// 0:未读；1：已读
	public int type = SYSTEM_PRAISE_MSG;//消息类别：0系统点赞消息；1系统消息；2点赞消息；
	public String content;//消息内容
}

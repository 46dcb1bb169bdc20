/*
 * Shared post holding attachments, text, a point count and a type code for its liked state.
 */
package cn.qualeria.shCultureCloud.dto;

import java.util.List;

/**
 * 晒一晒
 * @ClassName: UserRelease 
 *
 */
public class UserRelease extends BaseModel {
	public String id;
	public List<Attachment> attachments;
	public String content;
	public int pointCount;//点数
	public int type;//类型：0未点过；1点过赞
	public String contents;
}

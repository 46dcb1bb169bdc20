/*
 * Friend entry whose integer status and type codes control display and registration state.
 */
package cn.qualeria.shCultureCloud.dto;

public class Friend extends BaseModel {
	public String id;
	public String filePath;
	public String nickName;
	public String phone;
	public String nameLetter;
	public int status;// 0:不显示（未注册、未同意添加好友）;1:正常显示
	public int type;// 0:未注册;1:已注册并申请发起加好友;2:已注册并同意加好友;3:已注册并同意加好友
}

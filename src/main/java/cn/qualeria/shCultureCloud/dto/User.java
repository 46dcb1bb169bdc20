/*
 * User whose nickname and sex are read and written through accessors that switch on isOtherLogin:
 * when it is true they use otherNick and otherSex, otherwise nickname and sex. The face path lives
 * in attachment.filePath; addUserFace creates the Attachment on first use, and getUserFace returns
 * null while none exists.
 */
package cn.qualeria.shCultureCloud.dto;

public class User extends BaseModel {
	public String id;
	public String sourceAccount;
	public String password;
	public String nickname;
	public String userName;
	public int sex;//1:男  2:女
	public int lastLoginCount;
	public Attachment attachment;
	
	public boolean isOtherLogin = false;
	public String otherNick;
	public int otherSex;
	
	public void addUserFace(String face){
		if(attachment == null){
			attachment = new Attachment();
		}
		attachment.filePath = face;
	}
	
	public String getUserFace(){
		return attachment==null?null:attachment.filePath;
	}
	
	public String getNickName(){
		String nick = null;
		if(isOtherLogin){
			nick = otherNick;
		}else{
			nick = nickname;
		}
		return nick;
	}
	
	public int getSex(){
		int sex2 = 0;
		if(isOtherLogin){
			sex2 = otherSex;
		}else{
			sex2 = sex;
		}
		return sex2;
	}
	
	public void setNickName(String nick){
		if(isOtherLogin){
			otherNick = nick;
		}else{
			nickname = nick;
		}
	}
	
	public void setSex(int sex){
		if(isOtherLogin){
			otherSex = sex;
		}else{
			this.sex = sex;
		}
	}
}

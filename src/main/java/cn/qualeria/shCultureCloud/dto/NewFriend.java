/*
 * Friend row set wholly by its constructor from avatarId, name and selectStated.
 */
package cn.qualeria.shCultureCloud.dto;

public class NewFriend {
	public int avatarId;
	public String name;
	public int selectStated;

	public NewFriend(int avatarId, String name, int selectStated) {
		super();
		this.avatarId = avatarId;
		this.name = name;
		this.selectStated = selectStated;
	}

}

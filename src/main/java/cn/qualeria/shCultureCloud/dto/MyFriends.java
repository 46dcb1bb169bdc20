/*
 * Friend list row; the two three-argument constructors differ only in whether the third value
 * fills selectStated or nameLetter, leaving the other at its default.
 */
package cn.qualeria.shCultureCloud.dto;

public class MyFriends {
	public int avatarId;
	public String name;
	public int selectStated;
	public String nameLetter;

	public MyFriends() {
		super();
	}

	public MyFriends(int avatarId, String name, int selectStated) {
		super();
		this.avatarId = avatarId;
		this.name = name;
		this.selectStated = selectStated;
	}

	public MyFriends(int avatarId, String name, String nameLetter) {
		super();
		this.avatarId = avatarId;
		this.name = name;
		this.nameLetter = nameLetter;
	}

}

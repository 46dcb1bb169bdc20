package cn.qualeria.shCultureCloud.util;

import cn.qualeria.shCultureCloud.dto.Friend;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Friend> {
	@Override
	public int compare(Friend o1, Friend o2) {
		// "@" sorts first and "#" last, other keys sort lexicographically; equal keys are equal.
		// nameLetter must be non-null on both.
		if (o1.nameLetter.equals(o2.nameLetter)) {
			return 0;
		} else if (o1.nameLetter.equals("@")|| o2.nameLetter.equals("#")) {
			return -1;
		} else if (o1.nameLetter.equals("#")|| o2.nameLetter.equals("@")) {
			return 1;
		} else {
			return o1.nameLetter.compareTo(o2.nameLetter);
		}
	}
}

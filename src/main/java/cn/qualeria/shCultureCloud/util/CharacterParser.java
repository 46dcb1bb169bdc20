/*
 * Turns Chinese text into plain pinyin with pinyin4j, one character at a time, using a format
 * fixed in the constructor: lowercase, no tone marks, and v for ü.
 */
package cn.qualeria.shCultureCloud.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音,用于好友按拼音排序和检索
 */
public class CharacterParser {

	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字转为小写无声调拼音(多音字取第一个读音),其他字符原样保留。如"张三b"得"zhangsanb"。
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			// pinyin4j returns null for characters that are not Chinese, and those characters then
			// pass through unchanged.
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Only an invalid format combination throws; the character is then kept as it is.
				BaseLog.printLog(LogLevel.ERROR, "CharacterParser", e.toString());
			}
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}

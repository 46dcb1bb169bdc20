/*
 * Shared string keys and integer codes, grouped by prefix, that other classes use to name values
 * and tell cases apart.
 */
package cn.qualeria.shCultureCloud.util;

public class Constant {

	public static final String PASSCODE_NEW = "passcode_new";

	public static final String PASSCODE_PHONE = "passcode_reset";

	public static final String PASSCODE_CAPTCHA = "passcode_captcha";

    public final static String NEARBY_MAP = "naerby_map";

	public final static String PERDONAL_SETUP_IMAGEUNSPECIFIED = "image/*";
	/**
	 * The three PERDONAL_SETUP codes are distinct consecutive ints (49, 50, 51), so a switch on an
	 * incoming code can separate them.
	 */
	public final static int PERDONAL_SETUP_PHOTOHRAPH = 49;
	public final static int PERDONAL_SETUP_PHOTOZOOM = 50;
	public final static int PERDONAL_SETUP_PHOTORESOULT = 51;

	/**
	 * These are boxed Integer values 1 to 4, so comparing them with == against another Integer
	 * relies on Integer caching rather than equals.
	 */
	public static final Integer KSINA  = 1;
	public static final Integer KQQ  = 2;
	public static final Integer KRENREN  = 3;
	public static final Integer KDOUBAN  = 4;

	public static final int MYNEWS_SYS = 1;
	public static final int MYNEWS_PRAISE = 2;
	public static final int MYNEWS_NOTICE = 3;

	public static final int NEWFRIEND_Add = 20;
	public static final int NEWFRIEND_HAS_Add = 21;
	public static final int NEWFRIEND_ACCEPT = 22;
	public static final int NEWFRIEND_MYFRIEND = 23;
}

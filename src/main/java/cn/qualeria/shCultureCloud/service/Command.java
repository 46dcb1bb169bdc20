/*
 * Builds the full request URL for each server endpoint and returns it as a string; no request is
 * sent from here. url() joins the base address and the endpoint path, query parameters are
 * appended either URL-encoded through enc() or raw when the caller has already encoded them, and
 * page() adds pageNo and pageSize. The base address is read from a system property on every call,
 * so changing the property redirects every URL built after that.
 */
package cn.qualeria.shCultureCloud.service;

import cn.qualeria.shCultureCloud.dto.Page;
import cn.qualeria.shCultureCloud.dto.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务端接口地址,每个请求一个方法。参数放在查询串中;
 * 服务端地址取自系统属性 culturecloud.server (默认 http://localhost:8089/)
 */
public class Command {

	public static final String SERVER_KEY = "culturecloud.server";

	/**
	 * 每次读取设置,测试可在运行中改指向
	 */
	private static String url(String path) {
		// Read on each call and never cached; when the property is unset, the local default
		// applies.
		String base = System.getProperty(SERVER_KEY, "http://localhost:8089/");
		// A base without a trailing slash gets one before the path, so the base with or without a
		// slash yields the same URL.
		return (base.endsWith("/") ? base : base + "/") + path;
	}

	/**
	 * URL编码(UTF-8),调用方已编码过的参数不再经过此方法
	 */
	private static String enc(Object value) {
		try {
			// String.valueOf turns null into the text null, so a null parameter is sent as that
			// word rather than left out.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch returns the value
			// unencoded only in theory.
			return String.valueOf(value);
		}
	}

	private static String page(Page page) {
		// Starts with an ampersand so it can follow other parameters, and page must not be null;
		// pageNo 2 with pageSize 10 gives &pageNo=2&pageSize=10.
		return "&pageNo=" + page.pageNo + "&pageSize=" + page.pageSize;
	}

	public static String getLoginUrl(User user) {
		return url("user/login?userName=" + enc(user.userName) + "&password=" + enc(user.password));
	}

	public static String getRegisterUrl(String phone, String password) {
		return url("user/register?phone=" + enc(phone) + "&password=" + enc(password));
	}

	public static String getSendVerifyCodeUrl(String phone) {
		return url("user/sendVerifyCode?phone=" + enc(phone));
	}

	public static String getModifyPwUrl(String phone, String password, String code) {
		return url("user/modifyPassword?phone=" + enc(phone) + "&password=" + enc(password) + "&code=" + enc(code));
	}

	/**
	 * 昵称已由调用方编码
	 */
	public static String getUpdateSettingUrl(User user) {
		// Only id passes through enc; sex is appended raw, like nickname.
		return url("user/updateSetting?id=" + enc(user.id) + "&nickname=" + user.nickname + "&sex=" + user.sex);
	}

	public static String getUpdateUserFaceUrl(String userId) {
		return url("user/updateFace?userId=" + enc(userId));
	}

	/**
	 * 发布内容已由调用方编码
	 */
	public static String getUserReleaseUrl(String userId, String utf8Content) {
		return url("user/release?userId=" + enc(userId) + "&content=" + utf8Content);
	}

	public static String getHotListUrl(Page page) {
		// substring(1) drops page()'s leading ampersand because paging is the first parameter
		// here: page 1 with size 20 gives hot/list?pageNo=1&pageSize=20.
		return url("hot/list?" + page(page).substring(1));
	}

	/**
	 * isPraised为true时点赞,false时取消点赞
	 */
	public static String getPraiseUrl(String userId, String id, boolean isPraised) {
		// The boolean is written as the literal text true or false.
		return url("hot/praise?userId=" + enc(userId) + "&id=" + enc(id) + "&isPraised=" + isPraised);
	}

	public static String getPraiseListUrl(String userId) {
		return url("hot/praiseList?userId=" + enc(userId));
	}

	public static String getNearByListUrl(String venuesVersion) {
		return url("venues/list?version=" + enc(venuesVersion));
	}

	/**
	 * idsQuery 是现成的查询串片段,如 ids=3&ids=7
	 */
	public static String getActivityListUrl(String type, String area, String idsQuery) {
		// A null or empty fragment adds nothing; otherwise the fragment is joined with an
		// ampersand and left unencoded, so ids=3&ids=7 ends the URL as ...&area=x&ids=3&ids=7.
		String ids = idsQuery == null || idsQuery.length() == 0 ? "" : "&" + idsQuery;
		return url("activity/list?type=" + enc(type) + "&area=" + enc(area) + ids);
	}

	public static String getVenuesDetail(String id) {
		return url("venues/detail?id=" + enc(id));
	}

	/**
	 * 名称已由调用方编码
	 */
	public static String getSearchVenuesUrl(String utf8Name) {
		return url("venues/search?name=" + utf8Name);
	}

	public static String getFriendListUrl(String userId) {
		return url("friend/list?userId=" + enc(userId));
	}

	public static String getFriendCountUrl(String userId) {
		return url("friend/count?userId=" + enc(userId));
	}

	public static String getQueryFriendListUrl(String userId, Page page) {
		// Paging follows userId directly because page() supplies its own ampersand.
		return url("friend/query?userId=" + enc(userId) + page(page));
	}

	public static String getNewFriendListUrl(String userId) {
		return url("friend/newList?userId=" + enc(userId));
	}

	public static String getAddFriendUrl(String userId, String addUserId) {
		return url("friend/add?userId=" + enc(userId) + "&addUserId=" + enc(addUserId));
	}

	public static String getCheckFriendUrl(String userId, String addUserId) {
		return url("friend/check?userId=" + enc(userId) + "&addUserId=" + enc(addUserId));
	}

	public static String getMessageList(String userId, Page page) {
		return url("message/list?userId=" + enc(userId) + page(page));
	}
}

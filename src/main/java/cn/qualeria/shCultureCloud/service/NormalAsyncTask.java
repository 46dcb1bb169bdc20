/*
 * Finishes a server request on the screen that started it. After the work step, afterTask checks
 * the success flag. It then uses commandId, and for some ids the runtime class of the context or
 * the main screen's current content, to choose a callback. The raw data body is converted by
 * serialising it back to JSON and parsing it into the target type, either as one object or as a
 * list. tag goes unchanged from the caller to the callback, and for paged requests the server page
 * is written back into the caller's Page field by reflection. commandId and tag must be set before
 * the task runs, because afterTask reads them.
 */
package cn.qualeria.shCultureCloud.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.dto.Hot;
import cn.qualeria.shCultureCloud.dto.Page;
import cn.qualeria.shCultureCloud.dto.Result;
import cn.qualeria.shCultureCloud.dto.SunActivity;
import cn.qualeria.shCultureCloud.dto.User;
import cn.qualeria.shCultureCloud.dto.UserMessage;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.ui.AddFriendsActivity;
import cn.qualeria.shCultureCloud.ui.BaiduMapActivity;
import cn.qualeria.shCultureCloud.ui.GuideActivity;
import cn.qualeria.shCultureCloud.ui.LoginActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.NewFriendsActivity;
import cn.qualeria.shCultureCloud.ui.ReleaseActivity;
import cn.qualeria.shCultureCloud.ui.ResetPasswordFirstActivity;
import cn.qualeria.shCultureCloud.ui.ResetPasswordSecondActivity;
import cn.qualeria.shCultureCloud.ui.SearchFriendsActivity;
import cn.qualeria.shCultureCloud.ui.fragment.BaseMainContent;
import cn.qualeria.shCultureCloud.ui.fragment.MainSMenuHotContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyFriendsContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyNewsContent;
import cn.qualeria.shCultureCloud.ui.fragment.PersonalSetupContent;
import cn.qualeria.shCultureCloud.util.BaseLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通请求任务: 成功后按commandId(及上下文类)把解析好的数据交给对应界面的回调
 */
public class NormalAsyncTask extends BaseAsyncTask {

	// 请求编号,决定回调哪个界面方法;0为重置密码的两个请求
	public int commandId;
	// 随请求带回回调的附加信息
	public Object tag;

	/**
	 * 显示加载对话框,POST方式(无参数时不带请求体)
	 */
	public NormalAsyncTask(Context ctx, String title, String content) {
		// Uses the normal pre-task mode and POST by default.
		this(ctx, title, content, PRE_TASK_NORMAL, BaseService.REQUEST_POST);
	}

	public NormalAsyncTask(Context ctx, String title, String content, byte preType, byte requestType) {
		super(ctx, title, content, preType, requestType);
	}

	/**
	 * 自定义预处理: 以提示代替加载对话框
	 */
	@Override
	void customPreExcuteDoing() {
		Context mContext = ctx.get();
		// When content is null or the context is gone, no toast is shown.
		if (mContext != null && content != null) {
			Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 自动登录失败后转到登录界面
	 */
	@Override
	void errorPositive() {
		// Acts only when the task was started from the guide screen; from any other screen nothing
		// happens.
		if (judgeContextToActivity(GuideActivity.class)) {
			GuideActivity guide = (GuideActivity) ctx.get();
			guide.startActivity(new Intent(guide, LoginActivity.class));
			// Finishing the guide screen keeps back from returning to it after the login screen
			// opens.
			guide.finish();
		}
	}

	@Override
	void afterTask(Result result) {
		// On failure no callback runs; only the server's error message is shown.
		if (!result.success) {
			showNormalError(false, result.getErrmessage());
			return;
		}
		Context mContext = ctx.get();
		// The screen may be gone by the time the reply arrives; its callbacks are then skipped.
		if (mContext == null) {
			return;
		}
		Object data = result.data;
		// Any id without a case, such as 5 or 8, falls through to default and is only logged.
		switch (commandId) {
		// Id 0 serves two screens: the second reset screen gets the data as text, and the first
		// gets no data.
		case 0:// 验证码 / 新密码
			if (judgeContextToActivity(ResetPasswordSecondActivity.class)) {
				((ResetPasswordSecondActivity) mContext).afterVerifyCodeCallBack(String.valueOf(data));
			} else if (judgeContextToActivity(ResetPasswordFirstActivity.class)) {
				((ResetPasswordFirstActivity) mContext).afterMoifyPwCallBack();
			}
			break;
		case 1:// 登录
			// GuideActivity is checked first, so the same login reply feeds either auto-login or
			// manual login.
			if (judgeContextToActivity(GuideActivity.class)) {
				((GuideActivity) mContext).afterGuideLoginCallBack(toObject(data, User.class));
			} else if (judgeContextToActivity(LoginActivity.class)) {
				((LoginActivity) mContext).afterLoginCallBack(toObject(data, User.class));
			}
			break;
		// Unlike ids 0 and 1, there is no type check here: the context must be a LoginActivity or
		// the cast throws.
		case 2:// 注册
			((LoginActivity) mContext).afterRegisterCallBack(toObject(data, User.class));
			break;
		case 3:// 最热列表
			// hotContent casts to MainActivity, so ids 3, 4 and 22, and id 6 without a tag,
			// require the main screen as context.
			hotContent(mContext).afterGetHotListCallback(toList(data, Hot.class), result.page, tag);
			break;
		case 4:// 点赞数
			hotContent(mContext).afterPraiseCallBack(String.valueOf(data));
			break;
		case 6:// 场馆: 无tag为最热页存库,有tag为附近页
			// tag only selects the target page here and is passed through unchanged.
			if (tag == null) {
				hotContent(mContext).afterGetVenuesListCallback(toList(data, Venues.class), result.page, tag);
			} else {
				((MainActivity) mContext).getMainSMenuContent().getMainSMenuNearbyContent()
						.afterGetHotListCallback(toList(data, Venues.class), result.page, tag);
			}
			break;
		case 7:// 个人设置
			// current returns null outside MainActivity, and instanceof is false for null, so
			// other screens are skipped without error.
			if (current(mContext) instanceof PersonalSetupContent) {
				((PersonalSetupContent) current(mContext)).afterSubmitCallBack(toObject(data, User.class));
			}
			break;
		case 9:// 好友列表
		// Ids 9 and 10 share the type check; both parse a Friend list and differ only in the
		// callback.
		case 10:// 好友个数
			if (current(mContext) instanceof MyFriendsContent) {
				MyFriendsContent friends = (MyFriendsContent) current(mContext);
				if (commandId == 9) {
					friends.afterFriendListCallBack(toList(data, Friend.class));
				} else {
					friends.afterFriendNumCallBack(toList(data, Friend.class));
				}
			}
			break;
		case 12:// 查找朋友(分页)
			// putPage writes result.page into the activity's Page-typed fields before the callback
			// runs, so the callback already sees the new paging.
			putPage(mContext, result.page);
			((SearchFriendsActivity) mContext).afterSearchFriendsCallBack(toList(data, Friend.class), tag);
			break;
		case 13:// 通讯录匹配的朋友
			((AddFriendsActivity) mContext).afteAddFriendListCallBack(toList(data, Friend.class), tag);
			break;
		case 14:// 添加/接受好友后的列表
			// The screens are checked in this order; a context that matches none gets no callback.
			if (judgeContextToActivity(AddFriendsActivity.class)) {
				((AddFriendsActivity) mContext).afterAddFriendsCheckedCallBack(toList(data, Friend.class));
			} else if (judgeContextToActivity(NewFriendsActivity.class)) {
				((NewFriendsActivity) mContext).afterNewFriendsCheckedCallBack(toList(data, Friend.class));
			} else if (judgeContextToActivity(SearchFriendsActivity.class)) {
				((SearchFriendsActivity) mContext).afterSearchFriendsCheckedCallBack(toList(data, Friend.class), tag);
			}
			break;
		case 15:// 新的朋友
			((NewFriendsActivity) mContext).afterNewFriendsCallBack(toList(data, Friend.class));
			break;
		case 17:// 消息列表(分页)
			if (current(mContext) instanceof MyNewsContent) {
				// Here the page is written into the content object, not into the activity.
				putPage(current(mContext), result.page);
				((MyNewsContent) current(mContext)).afterMsgListCallBack(toList(data, UserMessage.class), tag);
			}
			break;
		case 18:// 场馆详情
			((BaiduMapActivity) mContext).afterVenuesDetailCallBack(toObject(data, Venues.class), tag);
			break;
		case 19:// 头像
			if (current(mContext) instanceof PersonalSetupContent) {
				((PersonalSetupContent) current(mContext)).afterUpdateFaceCallBack(tag);
			}
			break;
		case 20:// 发布
			((ReleaseActivity) mContext).afterUserReleaseCallback();
			break;
		case 22:// 点赞列表
			hotContent(mContext).afterPraiseListCallBack(toList(data, String.class));
			break;
		case 23:// 场馆搜索: 场馆与活动
			// A body that is not a JSONObject becomes an empty object, so get returns null and
			// toList yields two empty lists.
			JSONObject found = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
			((BaiduMapActivity) mContext).afterSearchCallBack(toList(found.get("venues"), Venues.class),
					toList(found.get("activities"), SunActivity.class));
			break;
		// tag must be an integer in decimal text, or parseInt throws NumberFormatException.
		case 26:// 场馆的活动,tag为距离(米)
			((MainActivity) mContext).getMainSMenuContent().getMainSMenuNearbyContent()
					.afterGetActivityCallBack(toList(data, SunActivity.class), Integer.parseInt(tag.toString()));
			break;
		default:
			// Unhandled ids are only logged, so a new request id needs its own case here.
			BaseLog.printLog(this, "未处理的请求编号:" + commandId);
			break;
		}
	}

	private static MainSMenuHotContent hotContent(Context mContext) {
		// Reaches the hot content through the main screen's cached main content; throws
		// ClassCastException when mContext is not a MainActivity.
		return ((MainActivity) mContext).getMainSMenuContent().getMainSMenuHotContent();
	}

	/**
	 * 主界面当前显示的内容
	 */
	private static BaseMainContent current(Context mContext) {
		// Returns null when the context is any other activity.
		return mContext instanceof MainActivity ? ((MainActivity) mContext).getCurrentContent() : null;
	}

	static <T> T toObject(Object data, Class<T> clazz) {
		// The JSON round trip turns whatever fastjson parsed, for example a JSONObject, into an
		// instance of clazz; null stays null.
		return data == null ? null : JSON.parseObject(JSON.toJSONString(data), clazz);
	}

	static <T> List<T> toList(Object data, Class<T> clazz) {
		// Null becomes an empty list, so callbacks can iterate without a null check.
		return data == null ? new ArrayList<T>() : JSON.parseArray(JSON.toJSONString(data), clazz);
	}

	/**
	 * 把服务端返回的分页写回调用方的Page字段(MyNewsContent的mPage为私有,只能反射写入)
	 */
	private static void putPage(Object owner, Page page) {
		// A reply without paging leaves the caller's fields untouched.
		if (page == null) {
			return;
		}
		// Scans only fields declared on the owner's own class, not inherited ones, and sets every
		// field of type Page, not just the first.
		for (Field f : owner.getClass().getDeclaredFields()) {
			if (f.getType() == Page.class) {
				try {
					// setAccessible lets a private field be written.
					f.setAccessible(true);
					f.set(owner, page);
				} catch (IllegalAccessException e) {
					// A failure is logged and the loop goes on to the next field.
					BaseLog.printLog(owner, "分页写回失败!");
				}
			}
		}
	}
}

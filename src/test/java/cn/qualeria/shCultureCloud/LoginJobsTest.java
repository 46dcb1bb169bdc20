/*
 * Walks the app's entry flow: the guide pager, the register and login sides of the login screen,
 * the service agreement and password reset. It also checks what survives a restart. restart ends
 * the process and rebuilds app().mSetting from preferences, so checks after it see only what was
 * saved. Server replies reach the screen asynchronously, so tests move on with next and waitUntil,
 * and refusal reads and then closes the error dialog. The server is not restarted between tests,
 * so each test uses its own phone numbers.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.qualeria.shCultureCloud.ui.GuideActivity;
import cn.qualeria.shCultureCloud.ui.LoginActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.ResetPasswordFirstActivity;
import cn.qualeria.shCultureCloud.ui.ResetPasswordSecondActivity;
import cn.qualeria.shCultureCloud.ui.ServiceAgreementActivity;
import cn.qualeria.shCultureCloud.util.Setting;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Guide, auto-login, register, login, agreement and reset password, from the app's start. */
public class LoginJobsTest extends AppTestBase {

	/** The app starts at the guide; the person pages to the end and taps enter. */
	private static LoginActivity throughGuide() {
		// The enter button is tapped on page 2, the last of three guide pages.
		GuideActivity guide = launch(GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.guide_viewPage)).setCurrentItem(2);
		guide.findViewById(R.id.guide_mButton).performClick();
		return next(guide, LoginActivity.class);
	}

	/** The process ends and starts again: settings are read back from the preferences. */
	private void restart() throws Exception {
		endProcess();
		// Without a fresh Setting, values still in memory would hide whether they were saved.
		app().mSetting = Setting.newIntance(app());
	}

	/** Taps the card showing below, which slides from the register side to the login side. */
	private static void toLoginSide(LoginActivity login) {
		login.findViewById(R.id.login_bottomBg).performClick();
		// Idling a second lets the slide animation end, so isShown reflects the login side.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(login.findViewById(R.id.login_forgetpsd).isShown());
		assertFalse(login.findViewById(R.id.login_checkbox).isShown());
	}

	private static void submit(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_phoneView)).setText(phone);
		((EditText) login.findViewById(R.id.login_psdView)).setText(password);
		// Whether this registers or logs in depends on which side is showing.
		login.findViewById(R.id.login_submitBt).performClick();
	}

	/** Waits for the app's error dialog, reads it and taps OK. */
	private static String refusal() {
		// The dialog can still be null or closed while the request runs, so both are checked.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Closing it sets isShowing to false, so the next refusal waits for a new dialog instead
		// of rereading this one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message;
	}

	@Test
	public void guidePagesToEnterThenOnlyOnce() throws Exception {
		GuideActivity guide = launch(GuideActivity.class);
		ViewGroup dots = guide.findViewById(R.id.guide_dotsLayout);
		View enter = guide.findViewById(R.id.guide_mButton);
		// One dot per guide page.
		assertEquals(3, dots.getChildCount());
		((ViewPager) guide.findViewById(R.id.guide_viewPage)).setCurrentItem(1);
		// Enter is hidden until the last page.
		assertFalse(enter.isShown());
		((ViewPager) guide.findViewById(R.id.guide_viewPage)).setCurrentItem(2);
		// The dot for the current page uses guide_dot_pre and the others use guide_dot_nor.
		assertEquals(R.drawable.guide_dot_pre, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guide_dot_nor, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		enter.performClick();
		LoginActivity login = next(guide, LoginActivity.class);
		assertTrue(login.findViewById(R.id.login_checkbox).isShown());// 没有账号: 注册一面
		restart();
		// After a restart the guide moves on to login again, without paging.
		next(launch(GuideActivity.class), LoginActivity.class);
	}

	@Test
	public void savedAccountLogsInByItself() throws Exception {
		startLoggedIn("13800000002", "secret2", MainActivity.class);
		assertEquals(server.findUser("13800000002").getString("id"), app().loginUser.id);
		// One login request reached the server.
		assertEquals(1, server.findUser("13800000002").getIntValue("lastLoginCount"));
	}

	/** Register keeps account and password but not the login flag: after a restart the login side is prefilled. */
	@Test
	public void registerThenLoginAfterRestartThenAutoLogin() throws Exception {
		LoginActivity login = throughGuide();
		((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
		submit(login, "13800000003", "secret3");
		next(login, MainActivity.class);
		assertTrue(ShadowToast.showedToast("用户注册成功!"));
		String id = server.findUser("13800000003").getString("id");
		assertEquals(id, app().loginUser.id);
		restart();
		login = next(launch(GuideActivity.class), LoginActivity.class);
		assertEquals("13800000003", ((EditText) login.findViewById(R.id.login_phoneView)).getText().toString());
		// The forgotten-password link shows, so the login side is open without a tap.
		assertTrue(login.findViewById(R.id.login_forgetpsd).isShown());
		((EditText) login.findViewById(R.id.login_psdView)).setText("secret3");
		login.findViewById(R.id.login_submitBt).performClick();
		next(login, MainActivity.class);
		restart();
		// Now the login flag is saved, so the guide goes straight to the main screen.
		next(launch(GuideActivity.class), MainActivity.class);
		assertEquals(id, app().loginUser.id);
	}

	@Test
	public void loginSideLogsInAndSavesAccount() throws Exception {
		call("user/register?phone=13800000004&password=secret4");
		LoginActivity login = throughGuide();
		toLoginSide(login);
		submit(login, "13800000004", "secret4");
		next(login, MainActivity.class);
		assertTrue(ShadowToast.showedToast("用户登录成功!"));
		// The count of 1 shows one login reached the server.
		assertEquals(1, server.findUser("13800000004").getIntValue("lastLoginCount"));
		restart();
		assertTrue(app().mSetting.isLogin);
		assertEquals("13800000004", app().mSetting.account);
		assertEquals("secret4", app().mSetting.password);
	}

	@Test
	public void agreementOpensAndGoesBack() {
		LoginActivity login = throughGuide();
		login.findViewById(R.id.login_protocalWords).performClick();
		ServiceAgreementActivity agreement = next(login, ServiceAgreementActivity.class);
		agreement.findViewById(R.id.serviceagreement_mBack).performClick();
		// Back finishes only the agreement, leaving login under it.
		assertTrue(agreement.isFinishing());
		assertFalse(login.isFinishing());
	}

	/** A screen that Android destroys and builds again (a turn) without finish leaves the app's stack. */
	@Test
	public void screenBuiltAgainLeavesTheStack() throws Exception {
		// setup runs the full start, so the first instance is on the stack before recreate
		// replaces it.
		ActivityController<ServiceAgreementActivity> turned = Robolectric.buildActivity(ServiceAgreementActivity.class).setup();
		ServiceAgreementActivity old = turned.get();
		turned.recreate();
		// The stack field is private and is read by reflection.
		Field stack = MyActivityManager.class.getDeclaredField("activityStack");
		stack.setAccessible(true);
		List<?> open = (List<?>) stack.get(app().mActivityManager);
		assertFalse(open.contains(old));
		assertTrue(open.contains(turned.get()));
	}

	/** 忘记密码: asks for a code, types the one the phone got (plus {@code extra}) and the new password, submits. */
	private static ResetPasswordFirstActivity reset(LoginActivity login, String phone, String extra, String password) {
		login.findViewById(R.id.login_forgetpsd).performClick();
		ResetPasswordSecondActivity second = next(login, ResetPasswordSecondActivity.class);
		((EditText) second.findViewById(R.id.resetpasswordsecond_mPhone)).setText(phone);
		second.findViewById(R.id.resetpasswordsecond_mCaptchaBtn).performClick();
		// The progress bar hides once the code request ends, and only then does the server hold a
		// code.
		waitUntil(() -> !second.findViewById(R.id.resetpasswordsecond_mProgressbar).isShown());
		String code = server.lastVerifyCode(phone);// 短信里收到的验证码
		((EditText) second.findViewById(R.id.resetpasswordsecond_mCaptchaValue)).setText(code + extra);
		second.findViewById(R.id.resetpasswordsecond_mNext).performClick();
		ResetPasswordFirstActivity first = next(second, ResetPasswordFirstActivity.class);
		((EditText) first.findViewById(R.id.resetpasswordfirst_mNewPassword)).setText(password);
		first.findViewById(R.id.resetpasswordfirst_mSubmit).performClick();
		return first;
	}

	/** The server checks the code the person typed: a wrong one leaves the old password in place. */
	@Test
	public void resetPasswordReplacesTheOldOne() throws Exception {
		call("user/register?phone=13800000006&password=oldpass6");
		LoginActivity login = throughGuide();
		toLoginSide(login);
		ResetPasswordFirstActivity first = reset(login, "13800000006", "0", "newpass6");
		// The wrong code is refused, so the old password still logs in.
		assertEquals("短信验证码有误", refusal());
		assertTrue(JSON.parseObject(call("user/login?userName=13800000006&password=oldpass6")).getBooleanValue("success"));
		// Back from the second step returns to login, so reset can start again from its link.
		first.onBackPressed();
		first = reset(login, "13800000006", "", "newpass6");
		// A successful reset returns to login with a toast, and only the new password works.
		login = next(first, LoginActivity.class);
		assertTrue(ShadowToast.showedToast("新密码设置成功"));
		assertFalse(JSON.parseObject(call("user/login?userName=13800000006&password=oldpass6")).getBooleanValue("success"));
		toLoginSide(login);
		submit(login, "13800000006", "newpass6");
		next(login, MainActivity.class);
	}

	@Test
	public void appRefusesBadInputWithoutRequest() {
		LoginActivity login = throughGuide();
		// Each submit breaks one rule in turn: empty phone, short phone, 5-character password,
		// then an unticked agreement.
		submit(login, "", "secret7");
		assertEquals("请先输入手机号码", ShadowToast.getTextOfLatestToast());
		submit(login, "1380000", "secret7");
		assertEquals("手机号码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000007", "12345");
		assertEquals("请输入6~15位密码", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000007", "secret7");
		assertEquals("请同意并勾选《文化云服务协议》", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());// 没有请求: 加载对话框从未出现
		// No request went out, so the server has no such user.
		assertNull(server.findUser("13800000007"));
	}

	@Test
	public void serverRefusalsShowAndStayOnLogin() throws Exception {
		call("user/register?phone=13800000008&password=secret8");
		LoginActivity login = throughGuide();
		toLoginSide(login);
		// Wrong password, then an unknown phone; each one shows its dialog.
		submit(login, "13800000008", "wrongpw8");
		assertEquals("密码错误", refusal());
		submit(login, "13800000009", "secret8");
		assertEquals("该用户不存在,请先注册", refusal());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		restart();
		// Failed logins leave the login flag unset in the saved settings.
		assertFalse(app().mSetting.isLogin);
	}
}

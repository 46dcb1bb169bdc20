/*
 * Covers the settings content of the side menu. Nickname and sex are saved to the server and to
 * the logged-in user, an empty nickname is refused, and logout goes through a confirmation dialog.
 * An avatar is taken from the camera or the album and passed through a crop step before it is
 * uploaded, both when the upload succeeds and when there is no network. Robolectric does not
 * answer activities started for a result, so answer hands each result back by hand. pickFace runs
 * the whole avatar chain: the popup button, the source activity's answer, then the crop request
 * answered with a 100x100 bitmap.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import cn.qualeria.shCultureCloud.ui.LoginActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Personal settings and the avatar upload. */
public class PersonalSettingsTest extends AppTestBase {

	/**
	 * idle() runs the posted work of the content switch before the test reads the settings views.
	 */
	private static MainActivity openSettings(MainActivity main) {
		main.findViewById(R.id.main_navLeftBtn).performClick();
		main.findViewById(R.id.sm_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Answers the activity the app started for a result, as Android would. */
	private static Intent answer(MainActivity main, String action, Intent result) {
		// This takes the most recent activity started for a result; checking its action makes the
		// test fail if the app asked for something other than expected.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		// The result goes back with the original request intent, and idling lets the work that
		// onActivityResult posts run before the caller continues.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		return asked.intent;
	}

	/** Taps the avatar, then the popup's button; the crop answers with a 100x100 picture. */
	private static void pickFace(MainActivity main, int button, String action, Intent result) {
		// The saved avatar lives under external storage (the photo test finds it in myImages
		// there), so the storage is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.psc_mAvatar).performClick();
		PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
		Intent asked = answer(main, action, result);
		// the picture to crop is the one the camera wrote or the album gave
		Uri picture = result == null ? (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : result.getData();
		// The crop answer carries the picture in the "data" extra, as a bitmap rather than a Uri.
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// The crop must be asked to work on the very picture from the previous step.
		assertEquals(picture, answer(main, "com.android.camera.action.CROP", crop).getData());
	}

	@Test
	public void settingsSaveNicknameAndSexThenLogout() throws Exception {
		MainActivity main = openSettings(startLoggedIn("13800000020", "secret20", MainActivity.class));
		EditText nick = main.findViewById(R.id.psc_mNickName);
		Spinner sex = main.findViewById(R.id.psc_mSpinner);
		assertEquals("13800000020", nick.getText().toString());
		// A new user's spinner starts at position 0; selecting position 1 stores sex 1, so spinner
		// positions map directly to stored values.
		assertEquals("男", sex.getSelectedItem());
		nick.setText("小文");
		sex.setSelection(1);
		main.findViewById(R.id.psc_mComplete).performClick();
		// Saving is an asynchronous server call, so the success toast is polled for.
		waitUntil(() -> "个人资料修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = server.findUser("13800000020");
		assertEquals("小文", saved.getString("nickname"));
		assertEquals(1, saved.getIntValue("sex"));
		assertEquals("小文", app().loginUser.nickname);
		assertEquals(1, app().loginUser.sex);

		// Logout asks for confirmation first, and only the positive button leads to the login
		// screen.
		main.findViewById(R.id.psc_mExit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否确认退出登录？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		MainActivity main = openSettings(startLoggedIn("13800000021", "secret21", MainActivity.class));
		((EditText) main.findViewById(R.id.psc_mNickName)).setText("");
		// The empty nickname is refused before any request: neither the server's copy nor the
		// local user changes.
		main.findViewById(R.id.psc_mComplete).performClick();
		assertEquals("请设置昵称！！！", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000021", server.findUser("13800000021").getString("nickname"));
		assertEquals("13800000021", app().loginUser.nickname);
	}

	@Test
	public void photoIsCroppedUploadedAndShownInTheSideMenu() throws Exception {
		MainActivity main = openSettings(startLoggedIn("13800000022", "secret22", MainActivity.class));
		// With the camera there is no result intent, so pickFace takes the picture from the output
		// Uri the app gave the camera.
		pickFace(main, R.id.pscp_mPhotograph, MediaStore.ACTION_IMAGE_CAPTURE, null);
		waitUntil(() -> "头像设置成功！！！".equals(ShadowToast.getTextOfLatestToast()));
		File local = new File(app().loginUser.getUserFace());
		// The cropped face is written into myImages under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "myImages"), local.getParentFile());
		String stored = server.findUser("13800000022").getJSONObject("attachment").getString("filePath");
		// The stored filePath begins with /files/; stripping that prefix leaves the name inside
		// the server's file directory, and equal lengths show the whole file arrived.
		File onServer = new File(server.getFileDir(), stored.substring("/files/".length()));
		assertEquals(local.length(), onServer.length());
		assertTrue(local.length() > 0);
		// The side menu's face is loaded asynchronously; a width of 100 shows that it is the
		// cropped bitmap, not a default image.
		waitUntil(() -> main.findViewById(R.id.sm_face).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) main.findViewById(R.id.sm_face).getBackground()).getBitmap().getWidth() == 100);
	}

	@Test
	public void failedUploadShowsTheError() throws Exception {
		MainActivity main = openSettings(startLoggedIn("13800000023", "secret23", MainActivity.class));
		// A null active network makes the app see no connection when it tries the upload.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pickFace(main, R.id.pscp_mAlbum, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络数据连接异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the failure, neither the server's user nor the local user has a face.
		assertEquals(null, server.findUser("13800000023").get("attachment"));
		assertEquals(null, app().loginUser.getUserFace());
	}
}

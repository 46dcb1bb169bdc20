/*
 * Tests the publish screen, its nine photo slots, the photo picker over the phone's camera folder,
 * and the viewer that selects or deletes one photo. The folder is emptied before and after each
 * test, so photos(n) decides exactly which files the picker lists. The publish screen starts the
 * camera as soon as it opens; each test either answers that request or leaves it and taps a slot
 * to open the picker. Robolectric does not deliver activity results between activities, so confirm
 * and viewAndPress pass them back to the caller by hand. The grid shows three column containers
 * per page; tiles are found by column and row, and a tile's tag indexes the folder listing.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.OperatorImageActivity;
import cn.qualeria.shCultureCloud.ui.PicSelectActivity;
import cn.qualeria.shCultureCloud.ui.ReleaseActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish with photos from the camera folder, pick them, preview them. */
public class PublishTest extends AppTestBase {

	/**
	 * The camera folder the picker lists.
	 */
	private static final File DIR = new File(MyApplication.PHOTO_SAVE_PATH);
	/**
	 * The three column containers of the grid. The tests place photo i in column i % 3 and row i /
	 * 3; with 30 photos to a page, 42 photos give 10 per column on page one and 4 per column on
	 * page two.
	 */
	private static final int[] COLS = { R.id.ps_layout01, R.id.ps_layout02, R.id.ps_layout03 };

	/** The phone's camera folder holds only the photos a test makes. */
	@Before
	@After
	public void emptyCameraFolder() {
		// mkdirs comes first because listFiles returns null for a folder that does not exist.
		DIR.mkdirs();
		for (File f : DIR.listFiles()) {
			f.delete();
		}
	}

	private static void photos(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Files are named p0.png, p1.png and so on, so that n photos are n distinct files.
			write(new File(DIR, "p" + i + ".png"));
		}
	}

	private static void write(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Any small decodable image will do; a 40x40 PNG keeps the folder light.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** From the app's start to the publish screen; the camera it opens at once is answered by the caller. */
	private ReleaseActivity openRelease(String phone) throws Exception {
		// Every user logs in with the same password; only the phone differs between tests.
		MainActivity main = startLoggedIn(phone, "123456", MainActivity.class);
		main.findViewById(R.id.main_publicTitleView).performClick();
		return next(main, ReleaseActivity.class);
	}

	private static Intent camera(Activity release) {
		// The action string is the value of MediaStore.ACTION_IMAGE_CAPTURE, the camera request
		// the publish screen makes on opening.
		Intent i = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", i.getAction());
		return i;
	}

	/** Leaves the camera unanswered and taps "+" (slot 1) to open the photo grid. */
	private static PicSelectActivity openPicker(ReleaseActivity release) {
		// The pending camera request is taken from the queue and left unanswered, so slot 1 stays
		// the "+" that opens the picker.
		camera(release);
		slot(release, 1).performClick();
		return next(release, PicSelectActivity.class);
	}

	private static ImageView slot(Activity release, int n) {
		// Slots are found by id name, release_addView followed by n, so n follows the layout's
		// numbering starting at 1.
		return release.findViewById(release.getResources().getIdentifier("release_addView" + n, "id", release.getPackageName()));
	}

	private static int icon(View tile) {
		// The resource id the select mark was built from shows its state: pic_select_btn when
		// chosen, pic_select_btn1 when not.
		return shadowOf(((ImageView) tile.findViewById(R.id.is_select)).getDrawable()).getCreatedFromResId();
	}

	/** The grid tile in column col (0-2) at row row of the page shown. */
	private static View tile(PicSelectActivity pic, int col, int row) {
		// row counts within the page now shown, not across the whole folder.
		return ((ViewGroup) pic.findViewById(COLS[col])).getChildAt(row);
	}

	private static String counts(PicSelectActivity pic) {
		int[] n = new int[3];
		for (int c = 0; c < 3; c++) {
			n[c] = ((ViewGroup) pic.findViewById(COLS[c])).getChildCount();
		}
		// Gives the child counts of the three columns, for example "[10, 10, 10]" for a full first
		// page.
		return Arrays.toString(n);
	}

	/** The file a tile shows: its image's tag is the file's number in the folder's listing. */
	private static String path(View tile) {
		// The tag is an index into listFiles, so the path found depends on the folder's listing
		// staying the same while the test runs.
		return DIR.listFiles()[(Integer) tile.findViewById(R.id.is_img).getTag()].getPath();
	}

	/** Opens the viewer from the screen's started intent and returns its right-button answer to the screen. */
	private static OperatorImageActivity viewAndPress(Activity from, int opt) {
		// A missing opt extra reads as 0, so the assert also fails when the caller did not pass
		// one.
		OperatorImageActivity view = next(from, OperatorImageActivity.class);
		assertEquals(opt, view.getIntent().getIntExtra("opt", 0));
		assertNotNull(((ImageView) view.findViewById(R.id.oi_opImgView)).getDrawable());
		// The right button sets the viewer's result, which is then delivered to the opening screen
		// together with its original request intent.
		view.rightNavBtn.performClick();
		shadowOf(from).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		return view;
	}

	/** Presses 确定 and hands the chosen paths back to the publish screen. */
	private static String[] confirm(PicSelectActivity pic, ReleaseActivity release) {
		// The chosen paths travel back in the selectImgs extra, in the order they were selected.
		pic.findViewById(R.id.ps_okBtn).performClick();
		Intent result = shadowOf(pic).getResultIntent();
		shadowOf(release).receiveResult(pic.getIntent(), shadowOf(pic).getResultCode(), result);
		return result.getStringArrayExtra("selectImgs");
	}

	private static boolean shows(Activity release, int n) {
		// A slot counts as showing a photo only when it holds a BitmapDrawable with a bitmap, not
		// merely any drawable.
		return slot(release, n).getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot(release, n).getDrawable()).getBitmap() != null;
	}

	private static void loaded(Activity release, int n) {
		// Slot images load asynchronously after a result, so they are polled for.
		waitUntil(() -> shows(release, n));
	}

	@Test
	public void publishSendsTextAndEveryPhoto() throws Exception {
		photos(2);
		ReleaseActivity release = openRelease("13800002201");
		Intent camera = camera(release);
		// The camera is told where to write through its output extra; writing a real file there
		// stands in for taking the photo.
		File shot = new File(((Uri) camera.getParcelableExtra("output")).getPath());
		write(shot);
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		// A camera result fills slot 1 during receiveResult, so no wait is needed here.
		assertTrue(shows(release, 1));

		slot(release, 2).performClick();
		PicSelectActivity pic = next(release, PicSelectActivity.class);
		// Worked limit: nine slots minus the one camera shot leave 8 for the picker.
		assertEquals(8, pic.getIntent().getIntExtra("limit", 0));
		// The shot may itself be listed in the grid, so the first tile is used unless it is the
		// shot, in which case the next column's first tile is used.
		View tile = path(tile(pic, 0, 0)).equals(shot.getPath()) ? tile(pic, 1, 0) : tile(pic, 0, 0);
		tile.findViewById(R.id.is_select).performClick();
		String[] chosen = confirm(pic, release);
		loaded(release, 2);

		int before = server.getReleases().size();
		release.rightNavBtn.performClick();
		// Publishing with empty text is refused with a toast, and the server gains no release.
		assertEquals("你还没写发布内容哦!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.getReleases().size());

		((EditText) release.findViewById(R.id.release_editView)).setText("周末去看展");
		release.rightNavBtn.performClick();
		// The screen finishes once the publish answer arrives, and that is polled for.
		waitUntil(release::isFinishing);
		assertEquals("消息发布成功!", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.getReleases().get(0);
		assertEquals("周末去看展", stored.getString("content"));
		assertEquals(server.findUser("13800002201").get("id"), stored.get("userId"));
		JSONArray files = stored.getJSONArray("attachmentList");
		// Attachments follow slot order, the camera shot then the picked photo, and each uploaded
		// file must match its source byte for byte.
		assertEquals(2, files.size());
		String[] sent = { shot.getPath(), chosen[0] };
		for (int i = 0; i < 2; i++) {
			String name = files.getJSONObject(i).getString("filePath").substring("/files/".length());
			assertArrayEquals(Files.readAllBytes(new File(sent[i]).toPath()), Files.readAllBytes(new File(server.getFileDir(), name).toPath()));
		}
	}

	@Test
	public void pickPagesTheCameraFolderAndReturnsChosenPaths() throws Exception {
		// 42 photos make two pages: 30 on page one and 12 on page two.
		photos(42);
		ReleaseActivity release = openRelease("13800002301");
		PicSelectActivity pic = openPicker(release);
		// The camera was not answered, so no slot is used and the picker gets the full 9.
		assertEquals(9, pic.getIntent().getIntExtra("limit", 0));
		assertEquals("[10, 10, 10]", counts(pic));
		// Chosen on page one before any scrolling, to show that the choice survives leaving the
		// page.
		tile(pic, 0, 1).findViewById(R.id.is_select).performClick();// chosen before the page is left
		ScrollView grid = pic.findViewById(R.id.ps_lazyScrollView);
		// Scrolling to the bottom loads page two; the wait is for the last tile's image in the
		// third column.
		grid.scrollTo(0, 100000);
		waitUntil(() -> tile(pic, 2, 3) != null && ((ImageView) tile(pic, 2, 3).findViewById(R.id.is_img)).getDrawable() != null);
		assertEquals("[4, 4, 4]", counts(pic));
		// Scrolling back near the top and then to the top shows page one whole again.
		grid.scrollTo(0, 30);
		grid.scrollTo(0, 0);
		assertEquals("[10, 10, 10]", counts(pic));

		// a and b are both page-one tiles: column 0 row 1, and column 2 row 3.
		View a = tile(pic, 0, 1), b = tile(pic, 2, 3);
		assertEquals(R.drawable.pic_select_btn, icon(a));
		b.findViewById(R.id.is_select).performClick();
		assertEquals("当前选中2张(最多选9张)", ((TextView) pic.findViewById(R.id.ps_infoView)).getText().toString());
		// The paths come back in selection order, a before b.
		assertArrayEquals(new String[] { path(a), path(b) }, confirm(pic, release));
		loaded(release, 2);
		assertTrue(shows(release, 1));
		// Two filled slots show the next slot's layout as the "+" and keep the one after it
		// invisible.
		assertEquals(View.VISIBLE, release.findViewById(R.id.release_addViewLayout3).getVisibility());
		assertEquals(View.INVISIBLE, release.findViewById(R.id.release_addViewLayout4).getVisibility());
	}

	@Test
	public void previewSelectsAndDeletesInTheGridAndDeletesFromASlot() throws Exception {
		photos(3);
		ReleaseActivity release = openRelease("13800002401");
		PicSelectActivity pic = openPicker(release);
		String first = path(tile(pic, 0, 0));
		// Tapping the image, rather than the mark, opens the viewer; from the grid it opens with
		// OPT_SELECT, and its right button selects the photo.
		tile(pic, 0, 0).findViewById(R.id.is_img).performClick();
		viewAndPress(pic, OperatorImageActivity.OPT_SELECT);
		// a second photo chosen, then deleted in the viewer: its mark shows unselected again
		tile(pic, 1, 0).findViewById(R.id.is_img).performClick();
		viewAndPress(pic, OperatorImageActivity.OPT_SELECT);
		tile(pic, 1, 0).findViewById(R.id.is_img).performClick();
		viewAndPress(pic, OperatorImageActivity.OPT_DEL);
		// After a delete from the viewer, that tile's mark returns to the unselected drawable and
		// the count drops to one.
		assertEquals(R.drawable.pic_select_btn1, icon(tile(pic, 1, 0)));
		assertEquals("当前选中1张(最多选9张)", ((TextView) pic.findViewById(R.id.ps_infoView)).getText().toString());
		assertArrayEquals(new String[] { first }, confirm(pic, release));
		loaded(release, 1);

		slot(release, 1).performClick();
		// A filled slot opens the viewer with OPT_DEL and the photo's path; deleting empties slot
		// 1 and hides slot 2's layout.
		assertEquals(first, viewAndPress(release, OperatorImageActivity.OPT_DEL).getIntent().getStringExtra("path"));
		assertFalse(shows(release, 1));
		assertEquals(View.INVISIBLE, release.findViewById(R.id.release_addViewLayout2).getVisibility());
	}

	@Test
	public void selectionStopsAtTheLimitPassedIn() throws Exception {
		photos(10);
		ReleaseActivity release = openRelease("13800002402");
		PicSelectActivity pic = openPicker(release);
		for (int i = 0; i < 10; i++) {
			// Ten taps across the first tiles: the tenth goes past the limit of 9, so it is
			// refused with a dialog and the count stays at 9.
			tile(pic, i % 3, i / 3).findViewById(R.id.is_select).performClick();
		}
		assertEquals("不能在选了哦 亲~~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("当前选中9张(最多选9张)", ((TextView) pic.findViewById(R.id.ps_infoView)).getText().toString());
		assertEquals(9, confirm(pic, release).length);
		loaded(release, 9);

		// Deleting the photo in slot 5 leaves 8 filled slots, so tapping that slot again opens the
		// picker with a limit of 9 minus 8, which is 1.
		slot(release, 5).performClick();
		viewAndPress(release, OperatorImageActivity.OPT_DEL);
		slot(release, 5).performClick();
		assertEquals(1, next(release, PicSelectActivity.class).getIntent().getIntExtra("limit", 0));
	}

	@Test
	public void viewerSelectsAPhotoPastTheFirstRowOfALaterPage() throws Exception {
		photos(42);
		ReleaseActivity release = openRelease("13800002403");
		PicSelectActivity pic = openPicker(release);
		((ScrollView) pic.findViewById(R.id.ps_lazyScrollView)).scrollTo(0, 100000);
		// Row 1 on page two; selecting it through the viewer must mark this tile and not the one
		// in the same place on page one.
		View chosen = tile(pic, 1, 1), neighbour = tile(pic, 0, 1);
		chosen.findViewById(R.id.is_img).performClick();
		viewAndPress(pic, OperatorImageActivity.OPT_SELECT);
		// The grid is still on page two after the viewer returns; only the chosen tile shows as
		// selected, and its path is what comes back.
		assertEquals("[4, 4, 4]", counts(pic));
		assertEquals(R.drawable.pic_select_btn, icon(chosen));
		assertEquals(R.drawable.pic_select_btn1, icon(neighbour));
		assertArrayEquals(new String[] { path(chosen) }, confirm(pic, release));
	}
}

/*
 * Lets the user write a text post, attach up to nine images from a picker or the camera, and send
 * it to the server. Each of the nine image slots carries an ImageTag in its view tag that records
 * whether it is filled and with which file path, and that tag is the shared state that every
 * handler reads and updates. Slot clicks open a picker or a delete screen, and their results come
 * back through onActivityResult, which fills or clears tags and then calls initImageViewStatus to
 * recompute which slot layouts are visible. The publish button checks the text, attaches every
 * tagged path and runs a FileAsyncTask. afterUserReleaseCallback then reports success and closes
 * the screen.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.FileAsyncTask;
import cn.qualeria.shCultureCloud.ui.fragment.MainSMenuContent;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.ImageDownLoadAsyncTask;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * As an ImageHandler it gets handlerDownLoadImg once an asynchronous image load has placed its
 * bitmap, and uses that to refresh slot visibility.
 */
public class ReleaseActivity extends BaseActivity implements ImageHandler {

	/** 相册选取请求码 */
	public static final int	INTENT_SELECT			= 0x89;
	/** 照相机请求码 */
	public static final int	INTENT_PHOTO			= 0x99;

	/**
	 * Holds only the most recently started load, because each selected image starts its own task
	 * and overwrites this field.
	 */
	private ImageDownLoadAsyncTask asyncTask;


	/**
	 * The nine slots are listed in allImgs in numeric order, and that order is the order in which
	 * empty slots get filled.
	 */
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView1;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView2;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView3;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView4;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView5;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView6;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView7;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView8;
	@AutoInitialize(idFormat = "release_?")
	@AutoOnClick(clickSelector = "myImgClick")
	private ImageView			addView9;

	/**
	 * Each layout wraps the image slot with the same number and shares its index in
	 * allParentViews, so showing or hiding it shows or hides that slot.
	 */
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout1;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout2;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout3;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout4;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout5;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout6;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout7;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout8;
	@AutoInitialize(idFormat = "release_?")
	private View			addViewLayout9;


	@AutoInitialize(idFormat = "release_?")
	private EditText		editView;
	private List<ImageView> allImgs;
	private List<View>		allParentViews;
	private File			photoPath;							//照相机的图片路径

	/**
	 * Returns the first slot, in list order, whose tag is not filled, or null once all nine are
	 * filled.
	 */
	private ImageView operatorImageView() {
		for (ImageView iv : allImgs) {
			ImageTag imageTag = getImageTag(iv);
			if (!imageTag.hasSetImg) {
				return iv;
			}
		}
		return null;
	}

	/**
	 * Stored as the view tag of each slot; index is 0 to 8 and is fixed in initialize, while path
	 * and hasSetImg change as images are added or removed.
	 */
	static class ImageTag {
		String	path;
		int		index;
		boolean	hasSetImg;

		private ImageTag(boolean hasSetImg, int index) {
			this.index = index;
			this.hasSetImg = hasSetImg;
		}
	}

	/**
	 * Counts down from nine for each filled slot, so with three images set it returns 6, which
	 * becomes the picker's selection limit.
	 */
	private int getSurplusCount() {
		int num = 9;
		for (ImageView iv : allImgs) {
			if (getImageTag(iv).hasSetImg) {
				num--;
			}
		}
		return num;
	}

	/**
	 * Returns null for a view whose tag is not an ImageTag; every slot gets one in initialize,
	 * which must run before any lookup here.
	 */
	private ImageTag getImageTag(View v) {
		if (v.getTag() instanceof ImageTag) {
			return (ImageTag) v.getTag();
		}
		return null;
	}

	// 对加号的相关操作
	private View.OnClickListener	myImgClick	= new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// A filled slot opens OperatorImageActivity for
												// deletion with its path, which comes back and is
												// matched by path; an empty slot opens the picker
												// limited to the remaining free slots.
												ImageTag imageTag = getImageTag(v);
												if (imageTag.hasSetImg) {
													Intent i = new Intent();
													i.setClass(getApplicationContext(), OperatorImageActivity.class);
													i.putExtra("opt", OperatorImageActivity.OPT_DEL);
													i.putExtra("path", imageTag.path);
													startActivityForResult(i, OperatorImageActivity.INTENT_OPT);
												}
												else {
													Intent i = new Intent();
													i.setClass(getApplicationContext(), PicSelectActivity.class);
													i.putExtra("limit", getSurplusCount());
													startActivityForResult(i, INTENT_SELECT);
												}
											}
										};

	/**
	 * Rules: a filled slot is shown; the first slot is always shown; an empty slot is shown if the
	 * slot before it is filled, or (except the last) if any later slot is filled. With slots 0 and
	 * 1 filled, slot 2 shows as the next add spot and slots 3 to 8 are hidden.
	 */
	private void initImageViewStatus() {
		for (int i = 0; i < allImgs.size(); i++) {
			ImageView imgView = allImgs.get(i);
			ImageTag tag = getImageTag(imgView);
			if (tag.hasSetImg) {
				allParentViews.get(i).setVisibility(View.VISIBLE);
			}
			else {
				if (i == 0) {
					allParentViews.get(i).setVisibility(View.VISIBLE);
					continue;
				}
				// The last slot has no later slots to scan, so only its predecessor decides.
				if (i == allImgs.size() - 1) {
					ImageView preImgView = allImgs.get(i - 1);
					ImageTag t = getImageTag(preImgView);
					if (t.hasSetImg) {
						allParentViews.get(i).setVisibility(View.VISIBLE);
					}
					else {
						allParentViews.get(i).setVisibility(View.INVISIBLE);
					}
					continue;
				}
				if (i < allImgs.size() - 1) {
					boolean isExistHasImg = false;
					// A filled slot further on keeps this empty gap visible, for example after
					// deleting the middle one of three images.
					for (int j = i + 1; j < allImgs.size(); j++) {
						ImageView nextImgView = allImgs.get(j);
						ImageTag nextTag = getImageTag(nextImgView);
						if (nextTag.hasSetImg) {
							isExistHasImg = true;
							break;
						}
					}
					ImageView preImgView = allImgs.get(i - 1);
					ImageTag t = getImageTag(preImgView);
					if (isExistHasImg || t.hasSetImg) {
						allParentViews.get(i).setVisibility(View.VISIBLE);
					}
					else {
						allParentViews.get(i).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		if (requestCode == INTENT_PHOTO) {

			if (resultCode == RESULT_OK) {

				// The captured photo goes into the first empty slot; the tag update and visibility
				// refresh happen only when the file exists, otherwise a log line is written.
				Bitmap photo = CommonUtil.decodeFile(photoPath);
				ImageView imgView = operatorImageView();
				imgView.setImageBitmap(photo);
				if (photoPath.exists()) {
					ImageTag tag = getImageTag(addView1);
					tag.hasSetImg = true;
					tag.path = photoPath.getPath();

					initImageViewStatus();

				} else {
					BaseLog.printLog(MainSMenuContent.class, "获取照相机的图片失败！");
				}
			}

		} else if (requestCode == INTENT_SELECT) {

			if (resultCode == RESULT_OK) {

				// Each returned path claims the next empty slot, and its tag is marked filled at
				// once so the next operatorImageView call moves on to the following slot.
				String[] selectImgs = data.getStringArrayExtra("selectImgs");
				for (String p : selectImgs) {
					ImageView imgView = operatorImageView();
					getImageTag(imgView).hasSetImg = true;
					getImageTag(imgView).path = p;

					// The bitmap is loaded in the background with a quarter and a full screen
					// width as size arguments; visibility is refreshed in handlerDownLoadImg when
					// it arrives.
					asyncTask = new ImageDownLoadAsyncTask(ReleaseActivity.this, this, new File(p), imgView, mApplication.screenWidth/4, mApplication.screenWidth);
					asyncTask.execute();
				}
			}
		} else if (requestCode == OperatorImageActivity.INTENT_OPT) {
			if (resultCode == RESULT_OK) {

				// Clears every slot whose path equals the returned one, blanks its bitmap and
				// recomputes visibility.
				String path = data.getStringExtra("path");
				for (ImageView iv : allImgs) {
					ImageTag tag = getImageTag(iv);
					if (path.equals(tag.path)) {
						tag.path = null;
						tag.hasSetImg = false;
						iv.setImageBitmap(null);
						initImageViewStatus();
					}
				}

			}
		}
	}

	@Override
	protected void initialize() {

		showNavBar("发布", new Runnable() {

			@Override
			public void run() {
				// An empty post is refused with a toast and nothing is sent.
				String content = editView.getText().toString();
				if (content == null || content.length() == 0) {
					Toast.makeText(getApplicationContext(), "你还没写发布内容哦!", Toast.LENGTH_SHORT).show();
					return;
				}
				FileAsyncTask fileAsyncTask = new FileAsyncTask(ReleaseActivity.this, "发布内容", "正在发布内容,请稍等...");
				fileAsyncTask.commandId = 20;
				// The request URL is built from the logged-in user's id and the converted text;
				// only slots with a non-empty path are attached, in slot order.
				BaseBo baseBo = BaseBo.newInstance(Command.getUserReleaseUrl(mApplication.loginUser.id, CommonUtil.transformStringToUtf8(content)));
				for (ImageView iv : allImgs) {
					ImageTag imageTag = getImageTag(iv);
					if (imageTag.path != null && imageTag.path.length() > 0) {
						baseBo.addFiles(imageTag.path);
					}
				}
				fileAsyncTask.execute(baseBo);
			}
		}, null);
		rightNavBtn.setBackgroundResource(R.drawable.newfriends_add_btn);
		rightNavBtn.setText("发布");
		rightNavBtn.setTextColor(0xffffffff);

		allImgs = new ArrayList<ImageView>();
		allImgs.add(addView1);
		allImgs.add(addView2);
		allImgs.add(addView3);
		allImgs.add(addView4);
		allImgs.add(addView5);
		allImgs.add(addView6);
		allImgs.add(addView7);
		allImgs.add(addView8);
		allImgs.add(addView9);
		// Starts at -1 so the pre-increment gives the slots indexes 0 through 8.
		int index = -1;
		for (ImageView iv : allImgs) {
			iv.setTag(new ImageTag(false, ++index));
		}

		allParentViews = new ArrayList<View>();
		allParentViews.add(addViewLayout1);
		allParentViews.add(addViewLayout2);
		allParentViews.add(addViewLayout3);
		allParentViews.add(addViewLayout4);
		allParentViews.add(addViewLayout5);
		allParentViews.add(addViewLayout6);
		allParentViews.add(addViewLayout7);
		allParentViews.add(addViewLayout8);
		allParentViews.add(addViewLayout9);

		// With every tag still empty, this leaves only the first slot visible.
		initImageViewStatus();
	}

	@Override
	protected void addListener() {

		// 相机
		try {
			// A timestamped name gives each capture a new file; the path is kept so
			// onActivityResult can decode it.
			photoPath = new File("/mnt/sdcard/DCIM/Camera/" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoPath));
			startActivityForResult(intent, INTENT_PHOTO);
		} catch (Exception e) {
			BaseLog.printLog(MainSMenuContent.class, "启动照相机失败！");
		}

	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
	}

	/**
	 * Recomputes visibility once a loaded image has been placed.
	 */
	@Override
	public void handlerDownLoadImg(String path, Bitmap mBitmap, ImageView mImageView) {

		initImageViewStatus();
	}

	@Override
	public void recycleImage(String path, Bitmap mBitmap) {
	}

	/**
	 * Shows a success toast and closes the screen, leaving the composed post behind.
	 */
	public void afterUserReleaseCallback(){
		Toast.makeText(getApplicationContext(), "消息发布成功!", Toast.LENGTH_SHORT).show();
		finish();
	}
}

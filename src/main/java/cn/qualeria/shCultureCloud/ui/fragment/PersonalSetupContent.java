/*
 * Lets the logged-in user edit their nickname, sex and avatar, reading from and writing back to
 * the application's loginUser. onCreateView builds the shared click listener, and onStart fills
 * the views and sizes the layouts from the screen width. Tapping the avatar opens a popup that
 * starts the camera (request 49) or the gallery (request 50). onActivityResult sends either image
 * to the system crop screen (request 51), saves the cropped bitmap as a JPEG and uploads it.
 * initPopView must run before a crop result arrives, because it sets savePath, which the save step
 * uses.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.User;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.FileAsyncTask;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.LoginActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalSetupContent extends BaseMainContent {
	/**
	 * The AutoOnClick annotations name this field through clickSelector, so the listener they
	 * attach is whatever onCreateView assigns here.
	 */
	private View.OnClickListener myClick;
	@AutoInitialize(idFormat = "psc_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button mComplete;
	@AutoInitialize(idFormat = "psc_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button mExit;
	private int min = 100000000;
	private int max = 2000000000;
	@AutoInitialize(idFormat = "psc_?")
	private Spinner mSpinner;
	@AutoInitialize(idFormat = "psc_?")
	private EditText mNickName;
	@AutoInitialize(idFormat = "psc_?")
	@AutoOnClick(clickSelector = "myClick")
	private RoundImageView mAvatar;
	@AutoInitialize(idFormat = "psc_?")
	private LinearLayout mMainView;
	@AutoInitialize(idFormat = "psc_?")
	private LinearLayout mTopView;
	@AutoInitialize(idFormat = "psc_?")
	private LinearLayout firstView;
	@AutoInitialize(idFormat = "psc_?")
	private LinearLayout buttonView;
	/**
	 * Built once on the first avatar tap and shown again on later taps, so its button listeners
	 * are set only once.
	 */
	private PopupWindow mPopView;
	/**
	 * Set when the camera is launched and read again when result 49 comes back, so the file name
	 * is fixed before the camera writes to it.
	 */
	private String photoPath;
	/**
	 * Directory for cropped avatars; it stays null until initPopView has run.
	 */
	private String savePath;

	public PersonalSetupContent(MainActivity pActivity) {
		super(pActivity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single listener serves the avatar, submit and exit views, telling them apart
				// by identity.
				if (v == mAvatar) {
					initPopView();
				} else if (v == mComplete) {
					NormalAsyncTask task = new NormalAsyncTask(mMainActivity,
															   "个人设置", "正在提交个人信息,请稍等...");
					task.commandId = 7;
					String nickName = mNickName.getText().toString();
					// An empty nickname sends no request and only shows a toast.
					if (nickName != null && !nickName.equals("")) {
						User user = new User();
						user.id = mMainActivity.mApplication.loginUser.id;
						user.nickname = CommonUtil.transformStringToUtf8(nickName);
						// The first spinner item maps to sex 0 and any other item to 1, matching
						// how onStart turns sex into a selection.
						if (mSpinner.getSelectedItem().equals("男"))
							user.sex = 0;
						else
							user.sex = 1;
						BaseBo bo = BaseBo.newInstance(Command.getUpdateSettingUrl(user));
						task.execute(bo);
					} else
						Toast.makeText(mMainActivity, "请设置昵称！！！", Toast.LENGTH_SHORT).show();
				} else if (v == mExit) {
					AlertDialog dialog = new AlertDialog.Builder(mMainActivity)
					.setTitle("用户退出").setMessage("您是否确认退出登录？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent exit = new Intent();
							exit.setClass(mMainActivity, LoginActivity.class);
							mMainActivity.startActivity(exit);
						}
					}).create();
					dialog.show();
				}
			}
		};
		return inflater.inflate(R.layout.personal_setup_content, container, false);
	}

	@Override
	public void onStart() {
		String path = mMainActivity.mApplication.loginUser.getUserFace();
		if (path != null && !path.equals(""))
			mMainActivity.mApplication.mImageLoader.displayImage(path, mAvatar, true);
		else
			mAvatar.setBackgroundResource(R.drawable.face_default);
		int width = mMainActivity.mApplication.screenWidth;
		RelativeLayout.LayoutParams lRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// All margins scale with screen width; for width 720 this gives a top margin of 36+72=108
		// and side margins of 48.
		lRp.topMargin = width / 20 + width / 10;
		lRp.leftMargin = width / 15;
		lRp.rightMargin = width / 15;
		mMainView.setLayoutParams(lRp);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp.topMargin = width / 20;
		// Each side of the top view takes two fifths of the width, so at 720 the margins are 288
		// each and the view gets the middle 144 pixels.
		llp.leftMargin = width * 2 / 5;
		llp.rightMargin = width * 2 / 5;
		mTopView.setLayoutParams(llp);
		LinearLayout.LayoutParams lfp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lfp.topMargin = width / 15;
		lfp.leftMargin = width / 30;
		lfp.rightMargin = width / 30;
		firstView.setLayoutParams(lfp);
		LinearLayout.LayoutParams lbp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lbp.topMargin = width / 40;
		lbp.leftMargin = width / 30;
		lbp.rightMargin = width / 30;
		// For width 720 the button row gets a top margin of 18, side margins of 24 and a bottom
		// margin of 36.
		lbp.bottomMargin = width / 20;
		buttonView.setLayoutParams(lbp);
		// The adapter is rebuilt on every onStart, so the two items are never added twice to one
		// adapter.
		ArrayAdapter<String> SpinnerAdapter = new ArrayAdapter<String>(mMainActivity, R.layout.personal_spinner_item);
		SpinnerAdapter.setDropDownViewResource(R.layout.myspinner);
		SpinnerAdapter.add("男");
		SpinnerAdapter.add("女");
		mSpinner.setAdapter(SpinnerAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Any sex other than 0 selects the second item.
		mSpinner.setSelection(mMainActivity.mApplication.loginUser.sex==0?0:1);
		mNickName.setText(mMainActivity.mApplication.loginUser.nickname);
	}
	@Override
	public void onResumeDoing() {
	}
	@Override
	public void onLeaveDoing() {
	}
	@Override
	public boolean onKeyBackDoing() {
		return false;
	}

	private void requestUploadFace(String tempFile) {
		FileAsyncTask task = new FileAsyncTask(mMainActivity,"用户头像", "正在上传用户头像");
		// Storing the file path as the tag lets afterUpdateFaceCallBack record the new face once
		// the upload finishes.
		task.commandId = 19;
		task.tag = tempFile;
		BaseBo bo = BaseBo.newInstance(Command.getUpdateUserFaceUrl(mMainActivity.mApplication.loginUser.id));
		bo.addFiles(tempFile);
		task.execute(bo);
	}

	private void initPopView() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Recomputed on every avatar tap, so savePath always matches the current external storage
		// directory.
		savePath = sdcardDir.getPath() + File.separator + "myImages";
		createSDCardDir();
		if (mPopView == null) {
			View view = LayoutInflater.from(mMainActivity).inflate(R.layout.personal_setup_content_pop, null);
			Button mPhotograph = (Button) view.findViewById(R.id.pscp_mPhotograph);
			Button mAlbum = (Button) view.findViewById(R.id.pscp_mAlbum);
			Button mCancel = (Button) view.findViewById(R.id.pscp_mCancel);
			mPopView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The background drawable together with outside-touchable and focusable lets a touch
			// outside the popup close it.
			mPopView.setBackgroundDrawable(new BitmapDrawable());
			mPopView.setOutsideTouchable(true);
			mPopView.setFocusable(true);
			mPopView.setAnimationStyle(R.style.menu_show);
			// The popup is anchored to the exit button's window and pinned to the bottom edge.
			mPopView.showAtLocation(mExit, Gravity.BOTTOM, 0, 0);
			mAlbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					mMainActivity.startActivityForResult(intent, 50);
				}
			});
			mPhotograph.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current time in milliseconds gives each capture a distinct file name
					// under the camera folder.
					photoPath = "/mnt/sdcard/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
					File file = new File(photoPath);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					mMainActivity.startActivityForResult(intent, 49);
				}
			});
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopView.dismiss();
				}
			});
		} else
			mPopView.showAtLocation(mExit, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three request codes chain together: camera or gallery results go to the crop screen,
		// and only a crop result is saved and uploaded.
		if (requestCode == 49) {
			File file = new File(photoPath);
			startPhotoZoom(Uri.fromFile(file));
		}
		if (requestCode == 50)
			startPhotoZoom(data.getData());
		if (requestCode == 51) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop request asks for return-data, so the cropped bitmap arrives in the
				// extras under "data" rather than as a file.
				Bitmap photo = extras.getParcelable("data");
				// 裁剪后的头像保存在initPopView创建的myImages目录下
				String savePath = this.savePath + File.separator + System.currentTimeMillis() + ".jpg";
				FileOutputStream fos = null;
				try {
					// The file name comes from the current time in milliseconds; the avatar view
					// is updated and the upload starts only after compress has written the file.
					fos = new FileOutputStream(new File(savePath));
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					mAvatar.setImageBitmap(photo);
					requestUploadFace(savePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * 调用系统自带的裁剪图片的功能
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 ratio together with the 100×100 output size yields a square 100-pixel bitmap for
		// the round avatar view.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		// Request code 51 routes the cropped result back to the save-and-upload branch of
		// onActivityResult.
		mMainActivity.startActivityForResult(intent, 51);
	}

	/**
	 * 在SD卡上创建保存图片的目录
	 */
	public void createSDCardDir() {
		// The directory is created only when external storage is mounted; otherwise savePath may
		// not exist and saving the cropped file fails with FileNotFoundException, which is logged.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			System.out.println("SD卡存在可以进行操作！！！");
			File filePath = new File(savePath);
			if (!filePath.exists()) {
				filePath.mkdirs();
				System.out.println("保存文件路劲创建OK！！！");
			}
		} else
			System.out.println("SD卡不存在，请插入SD卡！！！");
	}

	/**
	 * 获取SD卡的剩余容量 单位MB
	 */
	public long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// The multiplication is done in long before dividing down to megabytes, and integer
		// division truncates. For example, 256000 free blocks of 4096 bytes give 1048576000 bytes,
		// which is 1000 MB.
		return freeBlocks * blockSize / 1024 / 1024;
	}

	public void afterSubmitCallBack(User user) {
		Toast.makeText(mMainActivity, "个人资料修改成功!", Toast.LENGTH_SHORT).show();
		// Only the local copy of the login user is updated here, so the form shows the new values
		// the next time onStart runs.
		mMainActivity.mApplication.loginUser.nickname = user.nickname;
		mMainActivity.mApplication.loginUser.sex = user.sex;
	}
	public void afterUpdateFaceCallBack(Object tag) {
		// The popup is closed whether or not a path came back.
		if (mPopView != null)
			mPopView.dismiss();
		// The face is recorded and the main activity's face view refreshed only for a non-empty
		// tag, which requestUploadFace sets to the saved file path.
		if (tag != null && !tag.equals("")) {
			mMainActivity.mApplication.loginUser.addUserFace(tag.toString());
			mMainActivity.setMyFaceBack();
			Toast.makeText(mMainActivity, "头像设置成功！！！", Toast.LENGTH_SHORT).show();
		}
	}
}

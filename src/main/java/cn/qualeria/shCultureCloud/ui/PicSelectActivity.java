/*
 * Lets the user pick up to a given number of images from the camera folder on external storage and
 * returns their paths. Image files are listed once, then shown 30 per page as tiles dealt
 * round-robin into three column layouts; reaching the bottom or top of the lazy scroll view swaps
 * in the next or previous page. Each tile's toggle shares an ImgHolder with a thumbnail in
 * selectLayout, whose children drive the count, the limit check and the returned array. Thumbnails
 * come from MemoryCache or from an ImageDownLoadAsyncTask, whose handlerDownLoadImg callback fills
 * the cache. Tapping a tile opens OperatorImageActivity, and its result is traced back to the tile
 * through the holder's encoded index.
 */
package cn.qualeria.shCultureCloud.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.custom.LazyScrollView;
import cn.qualeria.shCultureCloud.util.ImageDownLoadAsyncTask;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageHandler;
import cn.qualeria.shCultureCloud.util.imageLoader.MemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择Activity,选择完毕后会传递一个String[]给上一个Activity
 *
 */
public class PicSelectActivity extends BaseActivity implements
		ImageHandler,LazyScrollView.OnScrollListener{
	/** 当前页码 */
	private int current_page = 0;
	/** 每一页显示的最多的数目 */
	private int count = 30;
	/** LayoutInflater */
	private LayoutInflater mInflater;
	/** 用于显示摄像头拍摄的图片 */
	@AutoInitialize(idFormat="ps_?")
	private LinearLayout layout01;
	/** 用于显示摄像头拍摄的图片 */
	@AutoInitialize(idFormat="ps_?")
	private LinearLayout layout02;
	/** 用于显示摄像头拍摄的图片 */
	@AutoInitialize(idFormat="ps_?")
	private LinearLayout layout03;
	/** lazyScrollView */
	@AutoInitialize(idFormat="ps_?")
	private LazyScrollView lazyScrollView;
	/** 内存缓存对象 */
	private MemoryCache mMemoryCache;
	/** 图片异步加载对象 */
	private ImageDownLoadAsyncTask asyncTask;
	/** AssetManager */
	private AssetManager assetManager;
	/** 图片列表 */
	private List<File> imgFileList;
	private TextView loadtext;
	/** 显示信息 */
	@AutoInitialize(idFormat="ps_?")
	private TextView infoView;
	/** 确定按钮 */
	@AutoInitialize(idFormat="ps_?")
	@AutoOnClick(clickSelector="myClick")
	private Button okBtn;
	/** 获取选择图片的容器 */
	@AutoInitialize(idFormat="ps_?")
	private LinearLayout selectLayout;
	/**
	 * 获取选择图片的最大数目
	 */
	private int selectImgLimit;
	/**
	 * Tile width is a third of the screen after 6 pixels of gaps; a 720-pixel screen gives
	 * (720-6)/3 = 238.
	 */
	private int imageWidth;
	
	/**
	 * 可供选择的所有图片集合
	 */
	private HashMap<String,ImageView> allImageView=new HashMap<String, ImageView>();
	@Override
	protected void initialize() {
		showNavBar("选择照片", null, null);
		// With no "limit" extra the limit is 0, and isCanSelectImg then refuses every selection.
		selectImgLimit=getIntent().getIntExtra("limit", 0);
		mInflater = LayoutInflater.from(getApplicationContext());
		lazyScrollView.getView();
		// 实例化内存缓存对象
		mMemoryCache = new MemoryCache();
		// 设置接口回调对象
		mMemoryCache.delegate = this;
		// 创建图片列表
		imgFileList = new ArrayList<File>();
		//每张图片的宽度
		imageWidth=(mApplication.screenWidth-6)/3;
		// 获得SD卡中的图片列表对象
		File[] files01 = new File("/mnt/sdcard/DCIM/Camera/").listFiles();
		// listFiles gives null when the folder is missing or unreadable, which leaves the list
		// empty and the page blank.
		if (files01 != null) {
		for (File mFile : files01) {
				//过滤掉文件夹
				if(mFile.isDirectory()) continue;
				// Lower-casing makes the extension test case-insensitive, so IMG_01.JPG is
				// accepted.
				String fName = mFile.getName().toLowerCase();
				if (fName.endsWith(".ai") 
						||fName.endsWith(".bmp")
						||fName.endsWith(".cdr")
						||fName.endsWith(".dcs")
						||fName.endsWith(".dxf")
						||fName.endsWith(".eps")
						||fName.endsWith(".exif")
						||fName.endsWith(".emf")
						||fName.endsWith(".fpx")
						||fName.endsWith(".gif")
						||fName.endsWith(".jpeg")
						||fName.endsWith(".jpg")
						||fName.endsWith(".jpe")
						||fName.endsWith(".lic")
						||fName.endsWith(".png")
						||fName.endsWith(".pict")
						||fName.endsWith(".pxc")
						||fName.endsWith(".pxr")
						||fName.endsWith(".psd")
						||fName.endsWith(".pcd")
						||fName.endsWith(".raw")
						||fName.endsWith(".sct")
						||fName.endsWith(".swf")
						||fName.endsWith(".svg")
						||fName.endsWith(".tiff")
						||fName.endsWith(".tga")
						||fName.endsWith(".ufo")
						||fName.endsWith(".wmf")
						) {
					imgFileList.add(mFile);
				}
		}
		}
		// 首次加载图片
		addImage(current_page, count);
	}

	@Override
	protected void addListener() {
		// 注册接口侦听器
		lazyScrollView.setOnScrollListener(this);
	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
		
	}
	/**
	 * Column for the next tile, cycling 0, 1, 2; it is kept in a field so it carries over between
	 * addImage calls.
	 */
	private int y;
	private int x;
	/**
	 * 添加图片
	 * 
	 * @param current_page
	 * @param count
	 */
	private void addImage(int current_page, int count) {
		// 此时的索引
		for (int x = current_page * count; x < (current_page + 1) * count
				&& x < imgFileList.size(); x++) {
			// 调用添加单个图和图片的方法
			addBitMapToImage(imgFileList.get(x), y, x);
			// 循环递增
			y++;
			// Wrapping at 3 deals files round-robin: starting from column 0, file k of the page
			// goes to column k%3 and row k/3, which onActivityResult relies on to find a tile.
			if (y >= 3) {
				y = 0;
			}
		}
	}

	/**
	 * 添加单个图片的方法
	 * 
	 * @param mFile
	 * @param j
	 * @param i
	 */
	public void addBitMapToImage(File mFile, int j, final int i) {
		View view=getImageview();
		ImageView imageView=(ImageView) view.findViewById(R.id.is_img);
		
		ImageView btn=(ImageView) view.findViewById(R.id.is_select);
		// index = file position * 1000 + column; file 7 in column 1 gives 7001. The first file in
		// column 0 gives 0.
		ImgHolder holder=chosenHolder(i*1000+j, mFile.getPath());
		// The icon follows the holder, so a file already in selectLayout shows as selected when
		// its page comes back.
		btn.setImageResource(holder.isSelect?R.drawable.pic_select_btn:R.drawable.pic_select_btn1);
		btn.setTag(holder);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i =new Intent();
				i.setClass(getApplicationContext(), OperatorImageActivity.class);
				// A selected image opens in delete mode and an unselected one in select mode; the
				// encoded index is passed along so the result can be traced to this tile.
				i.putExtra("opt", holder.isSelect?OperatorImageActivity.OPT_DEL:OperatorImageActivity.OPT_SELECT);
				i.putExtra("path", holder.path);
				i.putExtra("index", holder.index);
				//开启的用户提交的Activivty必须包含返回结果
				startActivityForResult(i, OperatorImageActivity.INTENT_OPT);
			}
		});
		// Looked up by file name here; on a miss, an async load into this view at tile width is
		// started.
		Bitmap mBitmap = mMemoryCache.get(mFile.getName());
        if (mBitmap != null) {
        // 直接设置mBitmap
        	imageView.setImageBitmap(mBitmap);
        } else {
        	asyncTask = new ImageDownLoadAsyncTask(this,this,mFile,imageView,imageWidth,mApplication.screenWidth);
			asyncTask.setLoadtext(loadtext);
			asyncTask.execute();
         }
        	// 循环添加图片
          imageView.setTag(i);
          // The column number picks the layout, and tiles are appended in page order, so a tile's
          // child position in its layout is its row on the page.
          if (j == 0) {
         	layout01.addView(view);
         } else if (j == 1) {
        	layout02.addView(view);
        } else if (j == 2) {
         	layout03.addView(view);
          }
	}

	/**
	 * A file already chosen, on a page shown again, gets back the holder its bottom tile shares
	 * (with the tile's new index), so it shows selected and is not chosen twice.
	 */
	private ImgHolder chosenHolder(int index, String path) {
		ImgHolder holder=new ImgHolder(index);
		holder.isSelect=false;
		holder.path=path;
		// Matching goes through ImgHolder.equals, which compares paths, so the thumbnail's holder
		// is found even though the tile itself was rebuilt.
		for (int i = 0; i < selectLayout.getChildCount(); i++) {
			ImgHolder chosen=(ImgHolder) selectLayout.getChildAt(i).findViewById(R.id.is_select).getTag();
			if(chosen.equals(holder)){
				// The reused holder takes the new index, so a later result from
				// OperatorImageActivity finds the current tile.
				chosen.index=index;
				return chosen;
			}
		}
		return holder;
	}
	
	public View getImageview() {
		// The view is inflated without a parent, and the caller adds it to a column layout; the
		// toggle handler reads the tile's ImgHolder from the tag set in addBitMapToImage.
		View view=mInflater.inflate(R.layout.img_select, null);
		ImageView btn=(ImageView) view.findViewById(R.id.is_select);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView view=(ImageView) v;
				Object obj=v.getTag();
				if(obj instanceof ImgHolder){
					ImgHolder holder=(ImgHolder) obj;
					// Selecting is refused at the limit (isCanSelectImg shows a dialog), while
					// deselecting is always allowed.
					if(!holder.isSelect&&!isCanSelectImg()) return;
					holder.isSelect=!holder.isSelect;
					if(!holder.isSelect) {
						view.setImageResource(R.drawable.pic_select_btn1);
						int childNum =selectLayout.getChildCount();
						for (int i = 0; i < childNum; i++) {
							// Finds the bottom thumbnail holding the same path, removes it and
							// updates the count text.
							if(selectLayout.getChildAt(i).findViewById(R.id.is_select).getTag().equals(holder)){
								selectLayout.removeViewAt(i);
								modifySelectInfo();
								return;
							}
						}
					}else {
						view.setImageResource(R.drawable.pic_select_btn);
						// addBottomView adds the thumbnail and updates the count text.
						addBottomView(holder);
					}
				}
			}
		});
		return view;
	}
	/**
	 * 为视图添加选中计数的选择图片视图
	 * @param holder
	 */
	private void addBottomView(ImgHolder holder) {
		
		// The thumbnail shares the tile's holder object, so clearing isSelect in its delete
		// handler is seen by the tile once refleshImages redraws the icons.
		View view=mInflater.inflate(R.layout.img_select, null);
		ImageView btn=(ImageView) view.findViewById(R.id.is_select);
		btn.setImageResource(R.drawable.pic_del_btn);
		btn.setTag(holder);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// view is the thumbnail inflated above, captured by this listener.
				selectLayout.removeView(view);
				holder.isSelect=false;
				refleshImages();
				modifySelectInfo();
			}
		});
		ImageView imageView=(ImageView) view.findViewById(R.id.is_img);
		// Looked up by full path here, where addBitMapToImage uses the file name.
		Bitmap mBitmap = mMemoryCache.get(holder.path);
        if (mBitmap != null) {
        // 直接设置mBitmap
        	imageView.setImageBitmap(mBitmap);
        } else {
        	asyncTask = new ImageDownLoadAsyncTask(this,this,new File(holder.path),imageView,imageWidth,mApplication.screenWidth);
			asyncTask.setLoadtext(loadtext);
			asyncTask.execute();
         }
		//添加外边距
		LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.bottomMargin=2;
		llp.topMargin=2;
		llp.leftMargin=2;
		llp.rightMargin=2;
		selectLayout.addView(view,llp);
		modifySelectInfo();
	}
	/**
	 * 刷新图标
	 */
	private void refleshImages(){
		//按选中状态刷新三个布局中的选择图标
		int childNum1=layout01.getChildCount();
		for (int i = 0; i < childNum1; i++) {
			View view=layout01.getChildAt(i);
			ImageView img=(ImageView) view.findViewById(R.id.is_select);
			Object obj=view.findViewById(R.id.is_select).getTag();
			if(obj instanceof ImgHolder){
				ImgHolder holder=(ImgHolder) obj;
				img.setImageResource(holder.isSelect?R.drawable.pic_select_btn:R.drawable.pic_select_btn1);
			}
		}
		int childNum2=layout02.getChildCount();
		for (int i = 0; i < childNum2; i++) {
			View view=layout02.getChildAt(i);
			ImageView img=(ImageView) view.findViewById(R.id.is_select);
			Object obj=view.findViewById(R.id.is_select).getTag();
			if(obj instanceof ImgHolder){
				ImgHolder holder=(ImgHolder) obj;
				img.setImageResource(holder.isSelect?R.drawable.pic_select_btn:R.drawable.pic_select_btn1);
			}
		}
		int childNum3=layout03.getChildCount();
		for (int i = 0; i < childNum3; i++) {
			View view=layout03.getChildAt(i);
			ImageView img=(ImageView) view.findViewById(R.id.is_select);
			Object obj=view.findViewById(R.id.is_select).getTag();
			if(obj instanceof ImgHolder){
				ImgHolder holder=(ImgHolder) obj;
				img.setImageResource(holder.isSelect?R.drawable.pic_select_btn:R.drawable.pic_select_btn1);
			}
		}
	}
	/**
	 * 选择完图片后显示信息
	 */
	private void modifySelectInfo() {
		infoView.setText("当前选中"+selectLayout.getChildCount()+"张(最多选"+selectImgLimit+"张)");
	}

	/**
	 * 点击选中按钮后
	 * @return
	 */
	private boolean isCanSelectImg() {
		// At the limit this shows a dialog and returns false: with a limit of 3, three thumbnails
		// give false and two give true.
		if(selectLayout.getChildCount()>=selectImgLimit) {
			AlertDialog dialog=new AlertDialog.Builder(this) 
			.setTitle("无效操作")
			.setMessage("不能在选了哦 亲~~")
			.setPositiveButton("确定", null)
			.create();
			dialog.show();
			
		}
		return selectLayout.getChildCount()<selectImgLimit;
	}

	@Override
	public void onBottom() {
		// Turns the page only when there are more files than one page holds and the next page
		// starts inside the list. With 65 files, page 1 moves on since 2*30 = 60 < 65, and page 2
		// shows files 60 to 64; page 2 stays put since 90 is not below 65. Chosen images survive
		// in selectLayout, and chosenHolder reattaches them when their page returns.
		if (imgFileList.size() > count
				&& (this.current_page + 1) * count < imgFileList.size()) {
			// 清空view
			this.layout01.removeAllViews();
			this.layout02.removeAllViews();
			this.layout03.removeAllViews();
			// addImage
			addImage(++this.current_page, count);
		}
	}

	/**
	 * onTop goes back one page under the same size rule and never below page 0.
	 */
	@Override
	public void onTop() {
		// 判断集合数量
		if (imgFileList.size() > count && this.current_page > 0) {
			// 清空view
			this.layout01.removeAllViews();
			this.layout02.removeAllViews();
			this.layout03.removeAllViews();
			// addImage
			addImage(--this.current_page, count);
		}

	}

	@Override
	public void onScroll() {
		
	}

	/**
	 * Called by the image loader with a bitmap for id; the bitmap is only cached here, and the
	 * view parameter is not used.
	 */
	@Override
	public void handlerDownLoadImg(String id,Bitmap bitmap, ImageView view) {
		// 存储到内存缓存
		mMemoryCache.put(id, bitmap);
	}

	@Override
	public void recycleImage(String id, Bitmap bitmap) {
	}

	@Override
	protected void onDestroy() {
		// Tile bitmaps and holder tags are cleared before the views are removed, so no tile keeps
		// a bitmap.
		super.onDestroy();
		//回收已经分配的Imageview中图片
		int childNum1=layout01.getChildCount();
		for (int i = 0; i < childNum1; i++) {
			View view=layout01.getChildAt(i);
			ImageView img=(ImageView) view.findViewById(R.id.is_select);
			ImageView showImg=(ImageView) view.findViewById(R.id.is_img);
			img.setImageBitmap(null);
			showImg.setImageBitmap(null);
			img.setTag(null);
		}
		int childNum2=layout02.getChildCount();
		for (int i = 0; i < childNum2; i++) {
			View view=layout02.getChildAt(i);
			ImageView img=(ImageView) view.findViewById(R.id.is_select);
			ImageView showImg=(ImageView) view.findViewById(R.id.is_img);
			img.setImageBitmap(null);
			showImg.setImageBitmap(null);
			img.setTag(null);
		}
		int childNum3=layout03.getChildCount();
		for (int i = 0; i < childNum3; i++) {
			View view=layout03.getChildAt(i);
			ImageView img=(ImageView) view.findViewById(R.id.is_select);
			ImageView showImg=(ImageView) view.findViewById(R.id.is_img);
			img.setImageBitmap(null);
			showImg.setImageBitmap(null);
			img.setTag(null);
		}
		//清空
		layout01.removeAllViews();
		layout02.removeAllViews();
		layout03.removeAllViews();
		
	}



	/**
	 * Attached to okBtn through the AutoOnClick selector "myClick".
	 */
	View.OnClickListener myClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//选择确定按钮后返回Intent
			if(v==okBtn){
			ArrayList<String> data=new ArrayList<String>();
			// Paths are read in selectLayout's child order, which is the order in which images
			// were chosen.
			int chlidNum=selectLayout.getChildCount();
			for (int i = 0; i < chlidNum; i++) {
				ImgHolder holder=(ImgHolder) selectLayout.getChildAt(i).findViewById(R.id.is_select).getTag();
				data.add(holder.path);
			}
			String[] paths=new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				paths[i]=data.get(i);
			}
			Intent intent =new Intent();
			// Returned under "selectImgs" as a String[], matching the class contract.
			intent.putExtra("selectImgs",paths);
			setResult(RESULT_OK, intent);
			finish();
			return;
			}
		}
	};

	/**
	 * Imagview holder
	 */
	class ImgHolder{
		String path;
		boolean isSelect;
		/**
		 * Holds file position * 1000 + column, as built in addBitMapToImage.
		 */
		int index;
		public ImgHolder(int index) {
			this.index=index;
		}
		
		@Override
		public boolean equals(Object o) {

			// Two holders are equal when their paths match, whatever their index or selection
			// state; this is how tiles and thumbnails find each other.
			if(o instanceof ImgHolder){
				ImgHolder img=(ImgHolder) o;
				return img.path.equals(path);
			}
			return super.equals(o);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is the launch intent handed back by OperatorImageActivity, carrying the "opt" and
		// "index" that the tile sent.
		if (requestCode == OperatorImageActivity.INTENT_OPT && resultCode == RESULT_OK) {
			int optMode=data.getIntExtra("opt", OperatorImageActivity.OPT_SELECT);
			data.getStringExtra("imgPath");
			int index=data.getIntExtra("index",-1);
			ImgHolder holder=null;
			// -1 means no index came back, so nothing is done.
			if(index<0) return;
			else {
				// Splits the encoded index: 7001 on page 0 gives lie 1 (layout02) and row hang (7-0)/3 = 2.
				int hang=(index/1000-current_page*count)/3;
				// The column comes from the remainder after dividing by 1000.
				int lie=index%1000;
				if(lie==0){
					holder=(ImgHolder) layout01.getChildAt(hang).findViewById(R.id.is_select).getTag();
				}else if(lie==1){
					holder=(ImgHolder) layout02.getChildAt(hang).findViewById(R.id.is_select).getTag();
				}else if(lie==2){
					holder=(ImgHolder) layout03.getChildAt(hang).findViewById(R.id.is_select).getTag();
				}
				// A column outside 0 to 2 leaves holder null, so nothing changes.
				if(holder==null) return;
				else{
					//执行操作
					if(optMode==OperatorImageActivity.OPT_SELECT){
						// Selecting through the viewer obeys the same limit as the tile toggle.
						if(!isCanSelectImg()) return;
						//添加图片到已选图片中
						holder.isSelect = true;
						addBottomView(holder);
						ImageView view=(ImageView) (lie==0?layout01:lie==1?layout02:layout03).getChildAt(hang).findViewById(R.id.is_select);
						view.setImageResource(holder.isSelect?R.drawable.pic_select_btn:R.drawable.pic_select_btn1);
					}
					else if(optMode==OperatorImageActivity.OPT_DEL){
						// Deleting clears the holder and drops its thumbnail, found by path, then
						// redraws the icons and the count.
						holder.isSelect=false;
						int childNum =selectLayout.getChildCount();
						for (int i = 0; i < childNum; i++) {
							if(selectLayout.getChildAt(i).findViewById(R.id.is_select).getTag().equals(holder)){
								selectLayout.removeViewAt(i);
								break;
							}
						}
						refleshImages();
						modifySelectInfo();
					}
				}
			}
			
		}
	}
	
	
	
	
}

/*
 * Base for the app's screens: a final onCreate fixes the startup order, and subclasses fill in
 * initialize and addListener. It loads a layout named after the class. It then uses reflection
 * over annotated fields to find views, attach click listeners and wrap values in observables that
 * call back into notifyObserver. It also registers each screen with the application's activity
 * manager, keeps weak references to async tasks so they can be cancelled together, and sets up the
 * shared navigation bar.
 */
package cn.qualeria.shCultureCloud.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.MyApplication;
import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.base.ModelObservable;
import cn.qualeria.shCultureCloud.util.base.ObserverContainer;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;
import cn.qualeria.shCultureCloud.util.base.annotation.OberverLoad;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseActivity extends Activity implements Observer{
	
	// 包名
	private static String packageName;
	// 当前Activity名称
	private String activityName;
	// 顶部导航右边按钮
	public Button rightNavBtn;
	// 顶部导航返回按钮
	public Button backNavBtn;
	// 顶部导航栏标题
	public TextView titleNavView;
	public MyApplication mApplication;
	
	/**
	 * Weak references let finished tasks be collected; entries whose task is gone are skipped when
	 * cancelling.
	 */
	private LinkedList<WeakReference<BaseAsyncTask>> taskList;
	

	/**
	 * 最终的oncreate方法,子类不能覆盖此方法
	 * @param savedInstanceState
	 */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化包名
        if(packageName==null){
        	packageName = getPackageName();
        }
        
        activityName = getClass().getSimpleName();
        
        // The cast requires the application class to be MyApplication; subclasses use mApplication
        // in initialize, so it is set before that call.
        mApplication = (MyApplication) getApplication();
        //将对象放入队列管理
        if(mApplication.mActivityManager!=null){
        	mApplication.mActivityManager.pushActivity(this);
        }
        
        taskList = new LinkedList<WeakReference<BaseAsyncTask>>();
        
        // The layout must be set before loadField, because findViewById searches the content view;
        // initialize and addListener then rely on the filled fields.
        onBaseCreate(savedInstanceState);
        
        // 实例化成员变量
        loadField();
        
        // 扩展此方法
        initialize();
        
        // 添加监听
        addListener();
    }

	// 按类名（去掉activity后缀）加载同名布局
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Lower-cases the class name and then removes "activity", so AddFriendsActivity becomes
		// "addfriendsactivity" and then layout "addfriends". With no matching layout getIdentifier
		// returns 0.
		int layoutId = getResources().getIdentifier(activityName.toLowerCase().replace("activity", ""), "layout",packageName);
		setContentView(layoutId);
	}
	
    /**
     * 根据field上的注解，对property进行直接初始化
     */
	private final void loadField() {
		//初始化成员变量
		Class<? extends Activity> clazz = this.getClass();
		// getDeclaredFields returns only fields declared on the concrete subclass, so annotated
		// fields in a superclass are skipped.
		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			//1.findviewById
			AutoInitialize autoInitialize = f.getAnnotation(AutoInitialize.class);
			if(autoInitialize!=null){
				String idFormat = autoInitialize.idFormat();
				// Each "?" becomes the field name: idFormat "guide_?" on field mButton gives id
				// name "guide_mButton".
				String idFromFormat = idFormat.replace("?",f.getName());
				int value = getIdValueIntoR(idFromFormat);//资源id值
				f.setAccessible(true);
				try {
					f.set(this,findViewById(value));
				} catch (IllegalArgumentException e) {
					BaseLog.printLog(this, f.getName()+"赋值失败!");
				} catch (IllegalAccessException e) {
					BaseLog.printLog(this, f.getName()+"赋值时访问失败!");
				}
			}
			
			// The selector names a field, not a method, and that field must already hold a
			// listener. Inline field initializers run at construction, before onCreate, so such
			// listeners are set by now. This runs after AutoInitialize in the same pass, so a
			// field with both annotations gets its view first.
			AutoOnClick autoOnClick = f.getAnnotation(AutoOnClick.class);
			if(autoOnClick!=null){
				Class<?> viewClazz = f.getType();
				Method clickMethod = null;
				try {
					// getMethod finds public methods, inherited ones included, so any View subtype
					// works.
					clickMethod = viewClazz.getMethod("setOnClickListener", View.OnClickListener.class);
				} catch (NoSuchMethodException e) {
					BaseLog.printLog(this, f.getName()+"设置setOnClickListener()方法失败!");
				}
				
				if(clickMethod!=null){
					try {
						Field clickField = clazz.getDeclaredField(autoOnClick.clickSelector());
						clickField.setAccessible(true);
						clickMethod.invoke(f.get(this), clickField.get(this));
					} catch (NoSuchFieldException e) {
						BaseLog.printLog(this, "没有找到方法:"+autoOnClick.clickSelector());
					} catch (IllegalArgumentException e) {
						BaseLog.printLog(BaseUtil.class, f.getName()+"赋值失败!");
					} catch (IllegalAccessException e) {
						BaseLog.printLog(BaseUtil.class, f.getName()+"赋值时访问失败!");
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					
				}
			}
			
			OberverLoad oberverLoad = f.getAnnotation(OberverLoad.class);
			// Wraps the field's current value, registers this activity as its observer, and stores
			// the observable in ObserverContainer under the field name.
			if(oberverLoad!=null){
				f.setAccessible(true);
				try {
					Object obj = f.get(this);
					ModelObservable mModelObservable = new ModelObservable(obj);
					mModelObservable.addObserver(this);
					//记录加入ObserverContainer
					ObserverContainer.addObservable(f.getName(), mModelObservable);
				} catch (IllegalArgumentException e) {
					BaseLog.printLog(BaseUtil.class, f.getName()+"赋值失败!");
				} catch (IllegalAccessException e) {
					BaseLog.printLog(BaseUtil.class, f.getName()+"赋值时访问失败!");
				}
			}
		}
	}

	private int getIdValueIntoR(String idName) {
		return getResources().getIdentifier(idName, "id",packageName);
	}

	/**
	 * 子类扩展此方法
	 */
	protected abstract void initialize();
	
	/**
	 * 子类扩展此方法
	 */
	protected abstract void addListener();

	/**
	 * Observable对应的Observer被观察者更新抽象方法
	 */
	public abstract void notifyObserver(Object oldObj,Object newObj);
	
	@Override
	public final void update(Observable observable, Object data) {
		if(observable instanceof ModelObservable){
			ModelObservable mModelObservable = (ModelObservable)observable;
			//update时调用notifyObserver方法
			notifyObserver(mModelObservable.getData(),data);
			//更新数据
			mModelObservable.setData(data);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this animation replaces the default exit transition; the
		// activity is then removed from the manager stack.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
		mApplication.mActivityManager.popActivity(this);
	}
	
	/**
	 * 系统销毁而未调用finish时(如旋转重建)也从栈中移除
	 */
	@Override
	protected void onDestroy() {
		// Covers destruction without finish; unlike finish, it checks the manager for null first.
		super.onDestroy();
		if(mApplication.mActivityManager!=null){
			mApplication.mActivityManager.popActivity(this);
		}
	}
	
	/**
	 * 添加Task
	 * @param task
	 */
	public void addTask(BaseAsyncTask task){
		taskList.add(new WeakReference<BaseAsyncTask>(task));
	};
	
	
	/**
	 * 清空并取消任务列表
	 */
	public void clearTaskList(){
		// Cancels each task still alive, allowing interruption, then drops every reference.
		for (WeakReference<BaseAsyncTask> task : taskList) {
			BaseAsyncTask mBaseAsyncTask = task.get();
			if(mBaseAsyncTask!=null){
				mBaseAsyncTask.cancel(true);
			}
		}
		taskList.clear();
	};

	/**
	 * 预留的注册右侧按钮接口
	 */
	public void showNavBar(String title,final Runnable rightDoing,final Runnable backDoing) {
		// Missing back or right buttons are tolerated, but the title view is used without a null
		// check, so the layout must include navigation_title.
		backNavBtn = (Button) findViewById(R.id.navigation_back);
		if(backNavBtn!=null){
			backNavBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity finishes before backDoing runs.
					BaseActivity.this.finish();
					if(backDoing!=null){
						backDoing.run();
					}
				}
			});
		}
		
		rightNavBtn = (Button) findViewById(R.id.navigation_right);
		if(rightNavBtn!=null){
			// The right button is shown only when an action is given; otherwise it is hidden and
			// takes no space.
			if(rightDoing!=null){
				rightNavBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rightDoing.run();
					}
				});
				rightNavBtn.setVisibility(View.VISIBLE);
			}else{
				rightNavBtn.setVisibility(View.GONE);
			}
		}
		
		titleNavView = (TextView) findViewById(R.id.navigation_title);
		titleNavView.setText(title);
	}

}

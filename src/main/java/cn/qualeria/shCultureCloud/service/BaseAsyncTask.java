/*
 * Runs one JSON request off the UI thread and reports the outcome in dialogs. onPreExecute
 * optionally shows a loading dialog or calls the subclass hook. doInBackground builds the request
 * from a BaseBo through excuteTask and BaseService.callJSON, turning its three checked exceptions
 * into an error message on the Result. onPostExecute closes the dialog and either shows an error
 * dialog or hands the Result to afterTask. UI steps first call judgeTaskValid, and the context is
 * held weakly and registered with a BaseActivity.
 */
package cn.qualeria.shCultureCloud.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Result;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.exception.CallJSONException;
import cn.qualeria.shCultureCloud.exception.CallServiceException;
import cn.qualeria.shCultureCloud.exception.NetworkAvailableException;
import cn.qualeria.shCultureCloud.ui.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class BaseAsyncTask extends AsyncTask<BaseBo, Integer, Result>{
	
	// 请求预处理类型,无、正常状态
	public static final byte PRE_TASK_DONOTHING = 3;
	public static final byte PRE_TASK_NORMAL = 1;
	public static final byte PRE_TASK_CUSTOM = 2;
	// 请求类型
	private byte preType;
	/**
	 * Holds BaseService.REQUEST_GET, REQUEST_POST or REQUEST_PUT; it picks the HTTP method in
	 * BaseService and whether excuteTask sends the BaseBo as a body.
	 */
	private byte requesType;
	
	private String title;
	
	public String content;
	
	// 请求预处理对话框
	private Dialog mPreDialog;
	// 判断任务是否成功
	public boolean isTaskSuccess = true;
	// 判断是否API请求成功
	protected boolean requestSuccess = false;
	// 请求上下文
	public WeakReference<Context> ctx;
	
	private BaseBo mBaseBo;
	
	/**
	 * 完整构造方法,上下文为BaseActivity时将任务登记到该Activity
	 */
	public BaseAsyncTask(Context ctx, String title, String content, byte type, byte requesType, boolean isAddPadMsg) {
		this.ctx = new WeakReference<Context>(ctx);
		this.title = title;
		this.content = content;
		this.preType = type;
		this.requesType = requesType;
		if(ctx instanceof BaseActivity){
			((BaseActivity) ctx).addTask(this);
		}
	}
	
	public BaseAsyncTask(Context ctx, String title, String content, byte type) {
		// Defaults the request type to GET.
		this(ctx, title, content, type, BaseService.REQUEST_GET);
	}
	
	public BaseAsyncTask(Context ctx, String title, String content, byte type, byte requesType) {
		this(ctx, title, content, type, requesType, false);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(judgeTaskValid()){
			// PRE_TASK_DONOTHING has no case here, so neither the loading dialog nor
			// customPreExcuteDoing runs for it.
			switch (preType) {
				case PRE_TASK_NORMAL: 
					Context mContext = ctx.get();
					// The loading dialog needs both title and content to be non-null, though only
					// content is displayed in it.
					if(mContext != null && title != null && content != null){
						showMyDialog(mContext);
					}
					break;
				case PRE_TASK_CUSTOM:
					customPreExcuteDoing();
					break;
			}
		}
	}
	
	/**
	 * 预处理方法体,子类实现此方法可完成特殊操作
	 */
	abstract void customPreExcuteDoing();
	
	
	
	@Override
	protected Result doInBackground(BaseBo... params) {
		// This placeholder survives if excuteTask throws, so each catch block below has a non-null
		// Result to carry its error message.
		Result result = new Result();
		try {
			// Returns null when the context is already gone or the server body is empty;
			// onPostExecute reports that as an empty data body.
			result = excuteTask(params);
		} catch (NetworkAvailableException e) {
			if(judgeTaskValid() && mPreDialog != null &&  mPreDialog.isShowing()){// 判断还在预处理阶段,要去除对话框,避免窗口溢出
				mPreDialog.dismiss();
				mPreDialog.cancel();
			}
			result.setErrmessage("网络数据连接异常");
			isTaskSuccess = false;
		} catch (CallJSONException e) {
			if(judgeTaskValid() && mPreDialog != null &&  mPreDialog.isShowing()){
				mPreDialog.dismiss();
				mPreDialog.cancel();
			}
			result.setErrmessage("获取数据出错");
			isTaskSuccess = false;
		} catch (CallServiceException e) {
			if(judgeTaskValid() && mPreDialog != null &&  mPreDialog.isShowing()){
				mPreDialog.dismiss();
				mPreDialog.cancel();
			}
			result.setErrmessage("获取数据出错");
			isTaskSuccess = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The loading dialog is closed before any error or result handling, so it never sits under
		// the error dialog.
		if(judgeTaskValid() && mPreDialog != null ){
			mPreDialog.cancel();
		}
		if(!isTaskSuccess){
			// result is the placeholder from doInBackground holding the message; with
			// requestSuccess at its initial false, !requestSuccess is true and the info icon is
			// used.
			showNormalError(!requestSuccess, result.getErrmessage());
		}else{
			// Reached when excuteTask returned null; with requestSuccess false the alert icon is
			// used.
			if(result == null){
				showNormalError(requestSuccess,"从服务端获得的数据体为空!");
			}else{
				afterTask(result);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * 判断任务是否仍然有效(上下文存在、未结束且任务未取消)
	 * @return
	 */
	private final boolean judgeTaskValid(){
		Context mContext = ctx.get();
		// The context is cast to Activity, so any context given to this task must be an Activity.
		return (mContext != null &&  !((Activity) mContext).isFinishing() && !this.isCancelled());
	}
	
	/**
	 * 通用错误展示
	 * @param isSuccess  true 显示信息图标, false 显示警告图标
	 * @param errorContent  错误内容
	 */
	public void showNormalError(Boolean isSuccess,String errorContent){
		Context mContext = ctx.get();
		if(mContext != null && errorContent != null){
			AlertDialog.Builder mCommonError = new AlertDialog.Builder(mContext);
			if(isSuccess){
				mCommonError.setIcon(android.R.drawable.ic_dialog_info);
			}else{
				mCommonError.setIcon(android.R.drawable.ic_dialog_alert);
			}
			mCommonError.setTitle("请求服务失败").setMessage(errorContent).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					errorPositive();
				}
			});
			// The builder is prepared regardless, but the dialog is shown only while the task is
			// still valid.
			if(judgeTaskValid()){
				mCommonError.show();
			}
		}		
	}
	
	abstract void errorPositive();
	
	abstract void afterTask(Result result);
	
	/**
	 * 不带参数的Task,参数走对象的传递
	 * @param mBaseBo
	 */
	public void setmBaseBo(BaseBo mBaseBo) {
		this.mBaseBo = mBaseBo;
	}
	
	/**
	 * 执行任务
	 * @return
	 */
	Result excuteTask(BaseBo... params) throws NetworkAvailableException, CallJSONException, CallServiceException{
		BaseBo bo;
		// A BaseBo set through setmBaseBo takes precedence over the execute arguments; otherwise
		// the first argument is used.
		if(mBaseBo != null){
			bo = mBaseBo;
		}else{
			bo = params[0];
		}
		Context mContext = ctx.get();
		if(mContext == null){
			return null;
		}
		BaseService mBaseService = new BaseService(mContext, requesType);
		Result mResult = null;
		switch (requesType) {
			case BaseService.REQUEST_GET:
				// GET sends no body; POST and PUT send bo.toString() as the JSON body.
				mResult = mBaseService.callJSON(bo.getRequestUrl(), null, bo.getHeaders());
				break;
			case BaseService.REQUEST_POST:
			case BaseService.REQUEST_PUT:
				mResult = mBaseService.callJSON(bo.getRequestUrl(),bo.toString(), bo.getHeaders());
			default:
				break;
		}
		return mResult;
	}
	
	/**
	 * 
	 * @param dialogContext
	 */
	private void showMyDialog(Context dialogContext){
		View mLoadingView = LayoutInflater.from(dialogContext).inflate(R.layout.pre_dialog,null);
		TextView mLoadingTxt = (TextView) mLoadingView.findViewById(R.id.pd_info);
		mPreDialog = new Dialog(dialogContext,R.style.dialog);
		mLoadingTxt.setText(content);
		if(dialogContext != null && title != null && content != null){
			mPreDialog.show();
		}
		// The content view is attached after show(), replacing whatever the dialog displayed at
		// first.
		mPreDialog.setContentView(mLoadingView);
	}
	
	/**
	 * 判断当前上下文是否对应着某个传递过来的上下文Class
	 * @param activityClass
	 * @return 符合返回true,不符合返回false
	 */
	public boolean judgeContextToActivity(Class<? extends Context> activityClass){
		Context mContext = ctx.get();
		if(mContext != null){
			Class<? extends Context> ctxClass = mContext.getClass();
			// Compares the runtime class itself, so an instance of a subclass of activityClass
			// gives false.
			return  (ctxClass.hashCode() == activityClass.hashCode());
		}
		return false;
	}
	
}

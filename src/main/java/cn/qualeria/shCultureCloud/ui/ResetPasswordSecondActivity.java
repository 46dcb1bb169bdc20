/*
 * First step of the password reset: the user enters a phone number, requests an SMS code and then
 * moves on to set the new password. Requesting a code disables the button and shows a progress
 * bar; afterVerifyCodeCallBack stores the returned value, records the send time and starts a
 * once-per-second countdown on the handler. After 60 seconds the countdown clears captchaStr and
 * re-enables the button. Next proceeds only while captchaStr is set and the phone still equals the
 * one the code was requested for, passing the phone and typed code to ResetPasswordFirstActivity.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.util.Date;

//重置密码
public class ResetPasswordSecondActivity extends BaseActivity {
	
	@AutoInitialize(idFormat="resetpasswordsecond_?")
	private EditText mPhone;
	@AutoInitialize(idFormat="resetpasswordsecond_?")
	private EditText mCaptchaValue;		//验证码
	@AutoInitialize(idFormat="resetpasswordsecond_?")
	private ProgressBar mProgressbar;	//等待图标
	@AutoInitialize(idFormat="resetpasswordsecond_?")
	@AutoOnClick(clickSelector="myClick")
	private Button mCaptchaBtn,mNext;
	
	/**
	 * captchaStr is non-null only between a code arriving and the countdown expiring; phoneStr is
	 * the number the code was requested for.
	 */
	private String captchaStr,phoneStr;
	private int progressbarShowTime;
	private boolean timeEnd;
	
	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.resetpasswordsecond_mCaptchaBtn:		//获取验证码
				phoneStr = mPhone.getText().toString();
				// Only the length is checked, so any input of 8 or more characters is sent.
				if(phoneStr.length()>=8){
					mProgressbar.setVisibility(View.VISIBLE);
					progressbarShowTime = 0;
					mCaptchaBtn.setText("获取中");					
					// Stays disabled through the request and the whole countdown, so only one code
					// request runs at a time.
					mCaptchaBtn.setEnabled(false);
					NormalAsyncTask task = new NormalAsyncTask(ResetPasswordSecondActivity.this,"重置密码","正在获取验证码,请稍等...");
					BaseBo baseBo = BaseBo.newInstance(Command.getSendVerifyCodeUrl(phoneStr));
					task.execute(baseBo);
				}else{
					Toast.makeText(ResetPasswordSecondActivity.this, "手机号码长度不对！！！”", Toast.LENGTH_SHORT).show();
				}
				
				break;

			case R.id.resetpasswordsecond_mNext:	//下一步
				//当提交的时候就将焦点移走，这样输入法就会消失
				if(getCurrentFocus()!=null)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				String phone = mPhone.getText().toString();
				String captcha = mCaptchaValue.getText().toString();
				if(phone!=null &&!phone.equals("")){
					if(captcha!=null &&!captcha.equals("")){
						// Editing the phone after requesting a code blocks Next until a code is
						// requested for the new number.
						if(phone.equals(phoneStr)){
							if(captchaStr!=null){	//验证码已发出且未过期;是否正确由服务端在重置时核对
								Intent intent = new Intent();
								intent.setClass(ResetPasswordSecondActivity.this,ResetPasswordFirstActivity.class);
								intent.putExtra("passcode_reset", phone);	//将手机号发到下一页面去
								intent.putExtra("captcha_reset", captcha);	//验证码随新密码一起交给服务端
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.activity_switch_left, R.anim.activity_switch_right);
							}else{
								Toast.makeText(ResetPasswordSecondActivity.this, "短信验证码有误", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ResetPasswordSecondActivity.this,"输入电话号码与验证码不匹配！！！",Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ResetPasswordSecondActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
					}					
				}else{
					Toast.makeText(ResetPasswordSecondActivity.this,"请先输入手机号码",Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Time in milliseconds when the last code arrived, the base of the countdown.
	 */
	private long lastTime=0;
	private static final int MSG_UPDATETIME = 145;
	private static final int MSG_UPDATESCHE = 146;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATETIME:
				Date date = new Date();
				long nowTime = date.getTime();
				// Seconds are rounded down by integer division: 15.7 seconds after sending gives
				// 15, so the button reads 45 seconds left; the reset comes at 61, when deffSec
				// first exceeds 60.
				long deffSec = (nowTime - lastTime) / 1000;
				if (deffSec > 60) {
					mCaptchaBtn.setEnabled(true);
					mCaptchaBtn.setText("再次发送验证码");
					captchaStr = null;
					handler.removeMessages(MSG_UPDATETIME);
					return;
				}
				mCaptchaBtn.setText((60 - deffSec) + "秒后重新获取");
    			mCaptchaBtn.setEnabled(false);
				// Each tick schedules the next one a second later, so the countdown runs until the
				// expiry branch removes pending ticks.
				handler.sendEmptyMessageDelayed(MSG_UPDATETIME, 1000);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void initialize() {		
		showNavBar("重置密码", null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当在其他页面被销毁后又回到该页面时让editView重新设置为空白，提交成功后置为空了
		mCaptchaValue.setText("");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 倒计时不再更新已关闭的页面
		handler.removeMessages(MSG_UPDATETIME);
	}
	
	@Override
	protected void addListener() {
		
	}
	

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
		
	}
	
	/**
	 * Called with the server's verification value; it arms the Next check, starts the countdown
	 * and hides the progress bar.
	 */
	public void afterVerifyCodeCallBack(String verification){
		captchaStr = verification;
		handler.sendEmptyMessage(MSG_UPDATETIME);
		mProgressbar.setVisibility(View.GONE);
		lastTime = new Date().getTime();
	}

	}

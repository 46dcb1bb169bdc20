/*
 * Final step of the password reset: it takes the phone number and SMS code passed in by the
 * previous screen, asks for a new password and submits all three to the server. The password must
 * be 6 to 15 characters; shorter, longer or empty input only produces a toast.
 * afterMoifyPwCallBack confirms success, opens LoginActivity and closes this screen.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

//重置密码
public class ResetPasswordFirstActivity extends BaseActivity {
	
	@AutoInitialize(idFormat="resetpasswordfirst_?")
	private EditText mNewPassword;		//设置新密码
	@AutoInitialize(idFormat="resetpasswordfirst_?")
	@AutoOnClick(clickSelector="myClick")
	private Button mSubmit;
	
	/**
	 * phoneStr and captchaStr come from the intent extras in initialize; newPassword holds the
	 * last submitted text.
	 */
	private String newPassword,phoneStr,captchaStr;
		
	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.resetpasswordfirst_mSubmit:	//提交
				//当提交的时候就将焦点移走，这样输入法就会消失
				if(getCurrentFocus()!=null)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				newPassword = mNewPassword.getText().toString();
				if(newPassword!=null &&!newPassword.equals("")){
					// Both bounds are inclusive: "abc12" (5 characters) is rejected and "abc123"
					// (6) is sent.
					if(newPassword.length()>=6&&newPassword.length()<=15){
						NormalAsyncTask task = new NormalAsyncTask(ResetPasswordFirstActivity.this,"重置密码","正在提交新密码,请稍等...");
						BaseBo baseBo = BaseBo.newInstance(Command.getModifyPwUrl(phoneStr,newPassword,captchaStr));
						task.execute(baseBo);
					}else{
						Toast.makeText(ResetPasswordFirstActivity.this, "密码格式错误", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ResetPasswordFirstActivity.this,"请设置新密码",Toast.LENGTH_SHORT).show();
				}
				
				
				
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void initialize() {		
		showNavBar("重置密码", null, null);
		// Requires the launching intent to carry extras; the keys match those put by
		// ResetPasswordSecondActivity.
		Bundle bundle = getIntent().getExtras();
		phoneStr = bundle.getString("passcode_reset");
		captchaStr = bundle.getString("captcha_reset");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当在其他页面被销毁后又回到该页面时让editView重新设置为空白，提交成功后置为空了
		mNewPassword.setText("");
	}
	
	@Override
	protected void addListener() {
		
	}
	

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
		
	}
	
	/**
	 * Goes straight to login rather than back through the reset screens, since this one is
	 * finished.
	 */
	public void afterMoifyPwCallBack() {
		Toast.makeText(this, "新密码设置成功", Toast.LENGTH_SHORT).show();
		// 从重置密码页面直接到登陆页面去
		Intent i = new Intent();
		i.setClass(ResetPasswordFirstActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}
}

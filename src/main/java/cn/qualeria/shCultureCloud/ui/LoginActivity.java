/*
 * Drives a combined login and registration screen: tapping the lower background image swaps the
 * two background images by animation and toggles between login and register modes, keeping
 * separate drafts of the phone and password typed in each mode. Submitting validates the inputs
 * and starts a NormalAsyncTask, with commandId 1 for login or 2 for registration, built from a
 * Command URL. The public callbacks afterLoginCallBack and afterRegisterCallBack store the account
 * in mApplication.mSetting, open MainActivity and finish this screen. The isLogin flag, the two
 * draft string pairs and the checkbox's visibility together record which mode is showing.
 */
package cn.qualeria.shCultureCloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.User;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

/**
 * @ClassName: LoginActivity
 * @Description: 登陆界面类
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity
{
    /** 拉伸效果的背景id */
    @AutoInitialize(idFormat = "login_?")
    @AutoOnClick(clickSelector = "myCLick2")
    ImageView bottomBg;

    /** 永远盖在上面的背景id */
    @AutoInitialize(idFormat = "login_?")
    @AutoOnClick(clickSelector = "myCLick2")
    ImageView topBg;

    /** 共享平台登录Id */
    @AutoInitialize(idFormat = "login_?")
    @AutoOnClick(clickSelector = "myCLick2")
    ImageView qqBt, sinaBt, renrenBt, doubanBt;

    /** 输入框view */
    @AutoInitialize(idFormat = "login_?")
    LinearLayout inputview;

    /** 是否选中了协议 */
    @AutoInitialize(idFormat = "login_?")
    CheckBox checkbox;

    /** 文化云服务协议 */
    @AutoInitialize(idFormat = "login_?")
    @AutoOnClick(clickSelector = "myCLick2")
    TextView protocalWords;

    /** 忘记密码 */
    @AutoInitialize(idFormat = "login_?")
    @AutoOnClick(clickSelector = "myCLick2")
    TextView forgetpsd;

    /** 用户的手机号码,登陆密码 */
    @AutoInitialize(idFormat = "login_?")
    EditText phoneView, psdView;

    /** 提交 */
    @AutoInitialize(idFormat = "login_?")
    @AutoOnClick(clickSelector = "myCLick2")
    Button submitBt;

    /** 用户输入的手机号,密码 */
    String phoneString, psdString;

    /** 登录界面输入的手机号,密码 */
    String loginuser, loginpsd;

    /** 是否是登录页面 */
    boolean isLogin = true;

    /** 上面的背景location, 底部的背景location */
    int[] topLocation, bottomLocation;

    class BasicInformation
    {
        String birthday;
        String sex;
    }

    /**
     * Picks the action by comparing the clicked view's identity against the annotated fields, so
     * each branch handles exactly one view.
     */
    public View.OnClickListener myCLick2 = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Tapping the lower image switches modes; the input fields are hidden here and shown
            // again only when the animation ends.
            if (v == bottomBg)
            {// 拉伸的背景
                inputview.setVisibility(View.GONE);
                // Positions are measured again on every tap rather than reused from initialize(),
                // so they reflect the current layout.
                topLocation = new int[2];
                bottomLocation = new int[2];
                topBg.getLocationOnScreen(topLocation);
                bottomBg.getLocationOnScreen(bottomLocation);
                // Each image slides to the other's place. Example: top at (40, 200) and bottom at
                // (40, 600) gives xDistance 0 and yDistance -400, so topBg moves by +400 (down)
                // and bottomBg by -400 (up).
                final int xDistance = bottomLocation[0] - topLocation[0];
                final int yDistance = topLocation[1] - bottomLocation[1];
                // 向上平移
                AnimationSet loginSet1 = new AnimationSet(true);
                loginSet1.setDuration(500);
                // With fillAfter off, both views snap back to their layout positions afterwards;
                // the swap is shown by exchanging background drawables in the end callback
                // instead.
                loginSet1.setFillAfter(false);
                TranslateAnimation upTrance = new TranslateAnimation(0.0f, xDistance, 0.0f, -yDistance);
                // 向上渐变隐藏
                AlphaAnimation upAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                loginSet1.addAnimation(upAlphaAnimation);
                loginSet1.addAnimation(upTrance);
                topBg.startAnimation(loginSet1);

                // 渐变到正位置
                AnimationSet regSet1 = new AnimationSet(true);
                regSet1.setDuration(500);
                regSet1.setFillAfter(false);
                TranslateAnimation downTrance = new TranslateAnimation(0.0f, -xDistance, 0.0f, yDistance);
                // 渐变
                AlphaAnimation downAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                regSet1.addAnimation(downAlphaAnimation);
                regSet1.addAnimation(downTrance);
                bottomBg.startAnimation(regSet1);
                // Only the lower image's animation has a listener, so the mode switch runs once;
                // both sets last 500 ms and end together.
                regSet1.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation arg0)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0)
                    {
                        inputview.setVisibility(View.VISIBLE);
                        // isLogin true means login mode is on screen: the login inputs are kept in
                        // loginuser/loginpsd, the register draft is restored, and showRegisteView
                        // sets isLogin to false.
                        if (isLogin)
                        {
                            loginuser = phoneView.getText().toString();
                            loginpsd = psdView.getText().toString();
                            phoneView.setText(phoneString);
                            psdView.setText(psdString);
                            showRegisteView();
                        }
                        else
                        {
                            // Returning to login: the register draft is saved first, then the
                            // fields are cleared before being refilled below.
                            phoneString = phoneView.getText().toString();
                            psdString = psdView.getText().toString();
                            phoneView.setText("");
                            psdView.setText("");
                            // A saved non-empty account takes precedence over what was last typed
                            // in login mode; the password follows the same rule below.
                            if (mApplication.mSetting.account != null && !"".equals(mApplication.mSetting.account))
                            {
                                phoneView.setText(mApplication.mSetting.account);
                            }
                            else
                            {
                                phoneView.setText(loginuser);
                            }
                            if (mApplication.mSetting.password != null && !"".equals(mApplication.mSetting.password))
                            {
                                psdView.setText(mApplication.mSetting.password);
                            }
                            else
                            {
                                psdView.setText(loginpsd);
                            }
                            // Restores the login-mode look: login box on top, forgot-password
                            // shown, agreement text and checkbox hidden.
                            topBg.setBackgroundResource(R.drawable.login_box_bg_nor);
                            bottomBg.setBackgroundResource(R.drawable.register_box_bg_unlook);
                            forgetpsd.setVisibility(View.VISIBLE);
                            protocalWords.setVisibility(View.GONE);
                            checkbox.setVisibility(View.GONE);
                            isLogin = true;
                        }
                    }
                });
            }
            else if (v == protocalWords)
            {// 文化云服务协议
                Intent intent = new Intent(LoginActivity.this, ServiceAgreementActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
            }
            else if (v == forgetpsd)
            {// 忘记密码
                Intent intent = new Intent(LoginActivity.this, ResetPasswordSecondActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
            }
            else if (v == submitBt)
            {// 登录或注册
                // These fields double as the register draft and as the credentials later saved by
                // both callbacks.
                phoneString = phoneView.getText().toString();
                psdString = psdView.getText().toString();
                if (null == phoneString || "".equals(phoneString))
                {
                    Toast.makeText(LoginActivity.this, "请先输入手机号码", Toast.LENGTH_LONG).show();
                    return;
                }

                // The format check runs only after the empty check, so an empty field gets the
                // more specific message.
                if (!CommonUtil.isPhoneNumber(phoneString))
                {
                    Toast.makeText(LoginActivity.this, "手机号码格式错误，请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
                if (null == psdString || "".equals(psdString))
                {
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the lower bound is checked here; for example, a 5-character password stops
                // at this point.
                if (psdString.length() < 6)
                {// 密码至少6位
                    Toast.makeText(LoginActivity.this, "请输入6~15位密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // 是否同意协议
                if (checkbox.isShown())
                {
                    if (!checkbox.isChecked())
                    {// 如果是注册,需要同意协议
                        Toast.makeText(LoginActivity.this, "请同意并勾选《文化云服务协议》", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 这里表示用户注册，不是登录,需要调用用户注册接口
                    NormalAsyncTask mTaskQuery = new NormalAsyncTask(LoginActivity.this, "用户注册", "正在提交用户信息,请稍等...");
                    // commandId 2 marks the task as registration; requestLogin uses 1.
                    mTaskQuery.commandId = 2;
                    BaseBo bo = BaseBo.newInstance(Command.getRegisterUrl(phoneString, psdString));
                    mTaskQuery.execute(bo);
                }
                else
                {// 直接登录请求
                    // A fresh User holding the typed credentials replaces any earlier loginUser
                    // before the request is built.
                    mApplication.loginUser = new User();
                  mApplication.loginUser.userName = phoneString;
                  mApplication.loginUser.password = psdString;
                  requestLogin(mApplication.loginUser);
                }
            }
        }
    };

    /**
     * @Title: requestLogin
     * @Description: 请求用户登录
     * @param loginUser
     */
    public void requestLogin(User loginUser)
    {
        // The URL is built from mApplication.loginUser, not from the loginUser parameter; from the
        // submit branch both are the same object.
        NormalAsyncTask mTaskQuery = new NormalAsyncTask(LoginActivity.this, "用户登录", "正在验证用户信息,请稍等...");
        mTaskQuery.commandId = 1;
        BaseBo bo = BaseBo.newInstance(Command.getLoginUrl(mApplication.loginUser));
        mTaskQuery.execute(bo);
    }

    /**
     * @Title: showRegisteView
     * @Description: 显示注册页面
     */
    private void showRegisteView()
    {
        // Swaps the drawables so the register box sits on top and the login box below.
        topBg.setBackgroundResource(R.drawable.register_box_bg_nor);
        bottomBg.setBackgroundResource(R.drawable.login_box_bg_unlook);
        // 显示协议
        forgetpsd.setVisibility(View.GONE);
        protocalWords.setVisibility(View.VISIBLE);
        checkbox.setVisibility(View.VISIBLE);
        // Clearing isLogin makes the next tap on the lower image switch back to login mode.
        isLogin = false;
    }

    @Override
    protected void initialize()
    {
        // These positions are overwritten on each tap of the lower image.
        topLocation = new int[2];
        bottomLocation = new int[2];
        topBg.getLocationOnScreen(topLocation);
        bottomBg.getLocationOnScreen(bottomLocation);
        // 如果已经登陆过,需要直接显示用户的手机号，要显示登陆界面
        if (mApplication.mSetting.account != null && !"".equals(mApplication.mSetting.account))
        {
            // Returning early leaves isLogin at its default of true, so the login mode shows with
            // the saved phone filled in.
            phoneView.setText(mApplication.mSetting.account);
            return;
        }
        // 否则显示注册界面
        showRegisteView();
    }

    @Override
    protected void addListener()
    {

    }

    @Override
    public void notifyObserver(Object oldObj, Object newObj)
    {

    }

    /**
     * @Title: afterLoginCallBack
     * @Description: 登录成功后保存账号信息并进入主界面
     * @param user
     */
    public void afterLoginCallBack(User user)
    {
        // 确保用户的密码正确
        user.password = mApplication.loginUser.password;
        // The incoming user has just been given the password from the previous loginUser, so the
        // stored user keeps the typed password.
        mApplication.loginUser = user;
        // phoneString and psdString hold the values from the last submit, which are the ones that
        // passed validation.
        mApplication.mSetting.account = phoneString;
        mApplication.mSetting.password = psdString;
        mApplication.mSetting.isLogin = true;
        // saveSettings persists the account, password and login flag, which initialize() and the
        // mode switch read later to prefill the login fields.
        mApplication.mSetting.saveSettings(this);
        Toast.makeText(LoginActivity.this, "用户登录成功!", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from MainActivity does not return here.
        LoginActivity.this.finish();
    }

    /**
     * @Title: afterRegisterCallBack
     * @Description: 注册成功后保存账号信息并进入主界面
     * @param user
     */
    public void afterRegisterCallBack(User user)
    {
        Toast.makeText(LoginActivity.this, "用户注册成功!", Toast.LENGTH_LONG).show();
        // Unlike afterLoginCallBack, this neither copies the typed password into the user nor sets
        // mSetting.isLogin.
        mApplication.loginUser = user;
        mApplication.mSetting.account = phoneString;
        mApplication.mSetting.password = psdString;
        mApplication.mSetting.saveSettings(this);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        LoginActivity.this.finish();
    }

    /**
     * Touches that no child view consumes reach here; if any view has focus, the soft keyboard is
     * hidden before default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }
}

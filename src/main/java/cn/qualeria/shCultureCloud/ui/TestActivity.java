/*
 * Demo screen showing a navigation bar whose right button shows a toast, a left-side sliding menu
 * and a button that shows a toast when tapped.
 */
package cn.qualeria.shCultureCloud.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.SlibingMenuLib.SlidingMenu;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

public class TestActivity extends BaseActivity {

    @AutoInitialize(idFormat = "test_?")
    @AutoOnClick(clickSelector = "myCLick")
    private Button btn;
    
    @Override
    protected void initialize() {
        // The Runnable is the right-button action; the last argument is left null.
        showNavBar("测试标题", new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "导航栏右边按钮", Toast.LENGTH_SHORT).show();
            }
        }, null);
        
        SlidingMenu menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);   //模式, 左侧还是右侧
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidth(5);   //阴影
        // With a screen width of 1080, a tenth (108 px) of the content stays visible while the
        // menu is open.
        menu.setBehindOffset(mApplication.screenWidth / 10);  //设置显示菜单后，其余图部分露出的宽度
        menu.setFadeDegree(0.35f);
        // The menu must be attached before setMenu fills it with the test layout.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.test);
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void notifyObserver(Object obj, Object arg) {

    }
    
    public View.OnClickListener myCLick = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // The check compares object identity with the injected btn field, so the listener
            // reacts only to that exact view.
            if(view == btn) {
                Toast.makeText(getApplicationContext(), "按钮点击", Toast.LENGTH_SHORT).show();
            }
        }
    };

}

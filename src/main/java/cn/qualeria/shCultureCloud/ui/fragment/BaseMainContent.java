/*
 * Base class for content panes that MainActivity shows and swaps. The constructor does all setup
 * in a fixed order: onCreate, then onCreateView inflates the root into contentView, then loadField
 * injects annotated views and click listeners by reflection, then onStart runs. onResumeDoing,
 * onLeaveDoing and onKeyBackDoing are not called here; the owner of a content invokes them.
 * Because this whole sequence runs inside the base constructor, subclass field initializers run
 * only afterwards. State set in onCreateView or onStart must therefore live in fields that have no
 * initializer.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/***
 * tab 页面选中的内容的基类  底部或侧边菜单的内容 点击相同菜单 生用同一个content内容
 */
public abstract class BaseMainContent {

    /**
     * 内容的布局
     */
    public View contentView;
    /**
     * 所在的Activity
     */
    public MainActivity mMainActivity;


    /**
     * Order matters here. loadField calls findViewById on contentView, so onCreateView must come
     * first, and onStart comes last so it can already use injected fields. The bundle and the
     * container are always null.
     */
    public BaseMainContent(MainActivity mActivity) {
        this.mMainActivity = mActivity;
        LayoutInflater mLayoutInflater = LayoutInflater.from(mMainActivity);
        onCreate(null);
        contentView = onCreateView(mLayoutInflater, null, null);
        loadField();
        onStart();
    }

    /***
     * 初始化默认参数
     */
    public abstract void onStart();

    /**
     * 方法描述 回退时执行的方法
     */
    public abstract boolean onKeyBackDoing();


    /***
     * 返回MainActivity显示的当前View会执行
     */
    public abstract void onResumeDoing();


    /***
     * 构造时在创建布局之前调用
     */
    public void onCreate(Bundle savedInstanceState) {}


    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    /***
     * 当前的视图即将离开时候 执行此方法
     */
    public abstract void onLeaveDoing();

    /**
     * 自动注入赋值
     */
    final private void loadField() {
        // getDeclaredFields covers only the fields of the concrete subclass, private ones
        // included; fields inherited from an intermediate class are never injected.
        Class<? extends BaseMainContent> clazz = this.getClass();
        Field[] fields = clazz.getDeclaredFields();
        // 获得字段
        for (Field f : fields) {
            // 获得字段上的注解
            AutoInitialize autoInitialize = f
                    .getAnnotation(AutoInitialize.class);
            if (autoInitialize != null) {
                // For example, idFormat "mc_?" on a field named hotLayout becomes the resource
                // name "mc_hotLayout".
                String idFormat = autoInitialize.idFormat();
                // 替换?号为字段名
                idFormat = idFormat.replace("?", f.getName());

                // getIdentifier returns 0 when no id resource has that name.
                int value = getIdValueIntoR(idFormat);

                // Private fields are opened first; a failed assignment is only logged and the loop
                // goes on to the next field.
                f.setAccessible(true);
                try {
                    // 注入findViewById，给变量赋值
                    f.set(this, contentView.findViewById(value));
                } catch (IllegalArgumentException e) {
                    BaseLog.printLog(this, f.getName() + "赋值失败!");
                } catch (IllegalAccessException e) {
                    BaseLog.printLog(this, f.getName() + "赋值时访问失败!");
                }
            }
            // 处理变量数据的点击事件
            AutoOnClick autoOnClick = f.getAnnotation(AutoOnClick.class);
            // 如果该变量带有AutoOnClick注解
            if (autoOnClick != null) {
                // 获取变量的类型
                Class<?> viewClazz = f.getType();
                // Click wiring comes after injection in the same loop pass, so f already holds the
                // view. The field type must have a public
                // setOnClickListener(View.OnClickListener), which every View subclass inherits.
                Method method = null;
                try {
                    // 获取该变量的setOnClickListener的方法
                    method = viewClazz
                            .getMethod("setOnClickListener",
                                    View.OnClickListener.class);
                } catch (NoSuchMethodException e) {
                    BaseLog.printLog(this,
                            f.getName() + "设置setOnClickListener()方法失败!");
                }
                if (method != null) {
                    Field declaredField = null;
                    // clickSelector names a field of the concrete class, not a method. Its current
                    // value is passed as the listener, so it must be assigned before loadField,
                    // that is in onCreate or onCreateView.
                    try {
                        // 通过点击事件的名字查找该点击事件
                        declaredField = clazz.getDeclaredField(autoOnClick
                                .clickSelector());
                        declaredField.setAccessible(true);
                        // 设置该view的点击事件
                        method.invoke(f.get(this), declaredField.get(this));

                    } catch (NoSuchFieldException e) {
                        BaseLog.printLog(this,
                                "没有找到方法:" + autoOnClick.clickSelector());
                    } catch (IllegalArgumentException e) {
                        BaseLog.printLog(BaseUtil.class,
                                f.getName() + "赋值失败!");
                    } catch (IllegalAccessException e) {
                        BaseLog.printLog(BaseUtil.class, f.getName()
                                + "赋值时访问失败!");
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }

    /**
     * 方法描述 根据字符串注入对应的ID值
     *
     * @param name ID名字
     * @return R文件中对应的ID值
     */
    private int getIdValueIntoR(String name) {
        // Resolves names against id resources in the activity's own package.
        return mMainActivity.getResources().getIdentifier(name, "id",
                mMainActivity.getPackageName());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

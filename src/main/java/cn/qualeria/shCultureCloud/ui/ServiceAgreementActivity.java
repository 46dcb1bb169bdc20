/*
 * Shows a service agreement screen whose only wired behaviour is the back button, which finishes
 * the activity. The lifecycle hooks from BaseActivity are left empty.
 */
package cn.qualeria.shCultureCloud.ui;

import android.view.View;
import android.widget.Button;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

public class ServiceAgreementActivity extends BaseActivity {

    @AutoInitialize(idFormat = "serviceagreement_?")
    @AutoOnClick(clickSelector = "mClick")
    private Button mBack;
    
    @Override
    public void notifyObserver(Object obj, Object arg) {

    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void addListener() {

    }
    
    /**
     * Bound to mBack through the AutoOnClick selector; any other view id is ignored.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.serviceagreement_mBack:
                finish();
                break;

            default:
                break;
            }
        }
    };
}

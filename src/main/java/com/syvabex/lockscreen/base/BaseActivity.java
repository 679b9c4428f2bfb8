/*
 * Chains screens together: starting a screen through startActivityFrom puts the caller's class
 * under the "EXTRAS_FROM_ACTIVITY" extra, and onCreate keeps any Class found there as the next
 * target. proceedToNext then finishes this screen and opens that target, or one set by
 * setNextActivity. startActivityFrom finishes the current screen after the launch. Every resume
 * reports one event named after the concrete subclass.
 */
package com.syvabex.lockscreen.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvabex.lockscreen.StatsReporter;
import com.locker.lockscreen.security.R;

import java.io.Serializable;

public abstract class BaseActivity extends Activity {

    /**
     * Target for proceedToNext; while null, proceedToNext only finishes this activity.
     */
    private Class nextActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Serializable extra = intent.getSerializableExtra("EXTRAS_FROM_ACTIVITY");
        if(extra != null && extra instanceof Class) {
            nextActivity = (Class)extra;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportEventNumber("lasc", getClass().getSimpleName(), 1);
    }

    public void setNextActivity(Class<? extends Activity> next) {
        nextActivity = next;
    }

    public void startActivityFrom(Activity activity, Intent intent) {
        if(intent != null) {
            intent.putExtra("EXTRAS_FROM_ACTIVITY", activity.getClass());
            startActivity(intent);
            overridePendingTransition(R.anim.lk_expand_in, R.anim.lk_expand_out);
            finish();
        }
    }

    public void proceedToNext(Bundle bundle) {
        finish();
        if(nextActivity != null) {
            Intent intent = new Intent(BaseActivity.this, nextActivity);
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.lk_expand_in, R.anim.lk_expand_out);
        }
    }

}

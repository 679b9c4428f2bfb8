package com.syvabex.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Debug entry: opens the scene samples.
 */
public class TestDuSceneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in code with no layout resource; buttons appear in the order addEntry
        // is called.
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addEntry(list, "Single card", SingleCardActivity.class);
        addEntry(list, "Multi card", MultiCardActivity.class);
        addEntry(list, "Ad unlock", TestAdUnlockActivity.class);
        setContentView(list);
    }

    /**
     * page is final because the anonymous click listener captures it.
     */
    private void addEntry(LinearLayout list, String title, final Class<?> page) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent, so each target activity must be declared in the manifest.
                startActivity(new Intent(TestDuSceneActivity.this, page));
            }
        });
        list.addView(button);
    }
}

package com.syvabex.lockscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.util.ToastUtils;
import com.locker.lockscreen.security.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback text and contact, kept as drafts until sent. The "prifex" extra is put before the text
 * to tell where the feedback came from.
 */
public class FeedbackActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_feedback);

        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.lk_fb_content);
        contactEdit = (EditText) findViewById(R.id.lk_fb_contact);
        // Restores the drafts saved by onPause.
        contentEdit.setText(LockerPrefs.getFbContent());
        contactEdit.setText(LockerPrefs.getFbContactMsg());
        findViewById(R.id.lk_fb_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only text counts as empty and is not sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, R.string.lk_fb_empty_toast);
            return;
        }
        // "prifex" is the extra's name as spelled here, and senders must use this exact key.
        String prefix = getIntent().getStringExtra("prifex");
        try {
            JSONObject json = new JSONObject();
            json.put("content", (prefix == null ? "" : prefix) + content);
            json.put("contact", contactEdit.getText().toString().trim());
            // The clearing, toast and finish still follow if building the JSON fails.
            StatsReporter.reportJson("feedback", json);
        } catch (JSONException e) {
        }
        // Sent: the drafts are emptied when onPause saves the cleared fields.
        contentEdit.setText("");
        contactEdit.setText("");
        ToastUtils.showToast(this, R.string.lk_fb_sent_toast);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved untrimmed on every pause, so a draft survives leaving the screen. After a send
        // this stores empty strings.
        LockerPrefs.setFbContent(contentEdit.getText().toString());
        LockerPrefs.setFbContactMsg(contactEdit.getText().toString());
    }
}

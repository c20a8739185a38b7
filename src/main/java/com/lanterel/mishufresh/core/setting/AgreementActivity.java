/*
 * Shows an agreement described by a Source that arrives in the launch intent. Plain text goes
 * straight into a TextView. An HTML source passes its url and title to the in-app web page and
 * closes this screen. Callers must put a Source under EXTRA_LOAD_SOURCE, and Source must stay
 * Serializable for the extra to travel.
 */
package com.lanterel.mishufresh.core.setting;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.WebActivity;

import java.io.Serializable;

public class AgreementActivity extends BaseActivity {

    public static final String EXTRA_LOAD_SOURCE = "extra_load_source";

    @Override
    protected void initView() {
        TextView contentView = (TextView) findViewById(R.id.tv_content);
        Source source = (Source) getIntent().getSerializableExtra(EXTRA_LOAD_SOURCE);
        // Without a Source the screen keeps an empty content view and its default title.
        if (source == null) {
            return;
        }
        setActionTitle(source.title);
        // A type other than TYPE_TEXT or TYPE_HTML only sets the title.
        if (source.type == Source.TYPE_TEXT) {
            contentView.setText(source.content);
        } else if (source.type == Source.TYPE_HTML) {
            startActivity(new Intent(this, WebActivity.class)
                    .putExtra("web_title", source.title)
                    .setData(Uri.parse(source.content)));
            // Finishing right after starting the web page keeps this empty screen off the back
            // stack, so Back returns to the caller.
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    public static class Source implements Serializable {

        public static final int TYPE_TEXT = 1;
        public static final int TYPE_HTML = 2;

        public final int type;
        public final String title;
        public final String content; // 如果是TYPE_TEXT则表示内容，TYPE_HTML表示网页url

        public Source(int type, String title, String content) {
            this.type = type;
            this.title = title;
            this.content = content;
        }
    }
}

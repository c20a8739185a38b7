/*
 * Lets the user edit a nickname, checks it locally, sends it to the server through UserApi and,
 * once the server answers with status 1, returns it to the calling activity as a RESULT_OK extra
 * under OUT_NAME. The current name arrives in the EXTRA_NICKNAME extra and is placed in the field
 * with the cursor at its end. A text watcher keeps the clear icon and the toolbar's right confirm
 * item in step with whether the field is empty. Tapping that item runs the checks in
 * updateNickname before any request is made.
 */
package com.lanterel.mishufresh.core.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.AppToolBar;

/**
 * EditView中的名字
 */
public class EditFNameActivity extends BaseActivity {

    public static final String EXTRA_NICKNAME = "1Y1I9YZG";

    public static final String OUT_NAME = "out_name";

    /**
     * Assigned after the clear-icon listener is created; that lambda reads it only when tapped, so
     * the assignment is in place by then.
     */
    private EditText cEditName;

    @Override
    protected void initView() {
        final int colorAccent = getResources().getColor(R.color.colorAccent);

        final ImageView imgClear = (ImageView) findViewById(R.id.img_clear);
        imgClear.setOnClickListener(v -> cEditName.setText(""));

        cEditName = (EditText) findViewById(R.id.edit_fname);
        cEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // as text appears or is cleared.
                if (s.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRightIfAble(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        checkRightIfAble(cEditName.length());

        getToolBar().setTitleText(getString(R.string.nickname));
        cEditName.setHint("请输入您的昵称");
        // Setting the text fires the watcher, so the clear icon and right item reflect the
        // prefilled name; a null extra leaves the field empty.
        cEditName.setText(getIntent().getStringExtra(EXTRA_NICKNAME));
        cEditName.setSelection(cEditName.length());

        setActionRightMenu(new AppToolBar.ActionMenuItem(6594542, "确定", colorAccent, 0),
                item -> updateNickname());
    }

    private void updateNickname() {
        // Checks run in order on the trimmed text and stop at the first failure: empty, inner
        // space, fewer than 4 chars, then anything other than CJK ideographs, ASCII digits or
        // ASCII letters. For example "ab c" fails on the space, "abc" fails on length, and "ab_cd"
        // fails only the last test.
        String inputNickName = cEditName.getText().toString().trim();
        if (inputNickName.isEmpty()) {
            ToastUtils.showShortToast("不能为空");
        } else if (inputNickName.indexOf(' ') != -1) {
            ToastUtils.showShortToast("不能含有空格");
        } else if (inputNickName.length() < 4) {
            ToastUtils.showShortToast("不能少于4个字符");
        } else if (!inputNickName.matches("([\\u4E00-\\u9FA5]|\\d|[a-zA-Z])+")) {
            ToastUtils.showShortToast("不能有特殊字符");
        } else {
            reqUpdateName(inputNickName);
        }
    }

    /**
     * Only emptiness is tested here: any input enables the right toolbar item and tints it with
     * the accent colour, and an empty field disables and greys it; the other rules wait for
     * updateNickname.
     */
    private void checkRightIfAble(int inputLength) {
        if (inputLength == 0) {
            setActionRightMenuClickable(false);
            setActionRightMenuTextColor(ContextCompat.getColor(this, R.color.widget_disable));
        } else {
            setActionRightMenuClickable(true);
            setActionRightMenuTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    private void outputName(String name) {
        Intent extras = new Intent();
        extras.putExtra(OUT_NAME, name);
        setResult(RESULT_OK, extras);
        finish();
    }

    private void reqUpdateName(final String userNickName) {
        UserApi.updateUserInfo(3, userNickName).subscribe(new DefaultSubscriber<HttpEntity>() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                // A status code of 1 is treated as success; anything else shows the server's error
                // text and keeps the screen open for another try.
                if (httpEntity.getStatusCode() == 1) {
                    showMessage("修改成功");
                    outputName(userNickName);
                } else {
                    showMessage(httpEntity.getErrorMessage());
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_fname;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }
}

/*
 * Profile screen that shows nickname, age, gender and avatar and lets the user change each through
 * its own editor. The name is edited in EditFNameActivity, the birthday in a date picker, the
 * gender in a bottom menu and the avatar in an image dialog with cropping. Every picked value goes
 * to a UserDatumPresenter, which calls back through the view methods below to refresh the rows.
 * The last nickname and birthday received from the presenter are kept in fields so the editors can
 * open prefilled, and each dialog is built on first use and then reused.
 */
package com.lanterel.mishufresh.core.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.user.interfaces.UserDatumContract;
import com.lanterel.mishufresh.core.user.presenters.UserDatumPresenter;
import com.lanterel.mishufresh.widget.RoundImageView;
import com.lanterel.mishufresh.widget.dialog.BottomMenuDialog;
import com.lanterel.mishufresh.widget.dialog.DatePickerDialog;
import com.lanterel.mishufresh.widget.dialog.SelectImageDialog;

import java.util.List;

/**
 * 用户资料的界面
 */
public class UserDatumActivity extends BaseActivity implements UserDatumContract.View {

    private static final String TAG = "Carter";

    /**
     * Item ids for the gender menu; onMenuItemClick maps them to the gender codes 1 and 2 sent to
     * the presenter.
     */
    private static final int MENU_ITEM_MAN = 11;
    private static final int MENU_ITEM_WOMAN = 12;

    private BottomMenuDialog cBottomMenuDialog;
    private UserDatumContract.Presenter cPresenter;
    private RoundImageView cImgHead;
    private TextView cTextNickname;
    private TextView cTextGender;
    private TextView cTextAge;
    private int cEditedTextColor;
    private SelectImageDialog cSelectImageDialog;
    private DatePickerDialog cDatePickerDialog;
    /**
     * Set by setBirthdayDate; until then the date picker is built without arguments.
     */
    private boolean cIsBirthdaySet;
    private int cBirthdayYear;
    private int cBirthdayMonth;
    private int cBirthdayOfMonth;
    private String cNickname;

    private static final int REQUEST_AMEND_NICKNAME = 21;


    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.user_datum));
        findViewById(R.id.menu_nickname).setOnClickListener(v -> toAmendNickname());
        findViewById(R.id.menu_age).setOnClickListener(v -> toAmendAge());
        findViewById(R.id.menu_gender).setOnClickListener(v -> toAmendGender());
        findViewById(R.id.menu_img_head).setOnClickListener(v -> toAmendHeadImage());

        cTextNickname = (TextView) findViewById(R.id.text_nickname);
        cTextGender = (TextView) findViewById(R.id.text_gender);
        cTextAge = (TextView) findViewById(R.id.text_age);
        cImgHead = (RoundImageView) findViewById(R.id.img_head);


        // Applied to each value row once the presenter has filled it.
        cEditedTextColor  = ContextCompat.getColor(this, R.color.app_content_text_dark_color);

        cPresenter = new UserDatumPresenter();
        cPresenter.setView(this);
        cPresenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cPresenter.onPause();
    }

    private void toAmendNickname() {
        final Intent intent = new Intent(this, EditFNameActivity.class);
        // Passes the last nickname received from the presenter, which is null if setNicknameOnView
        // has not run yet.
        intent.putExtra(EditFNameActivity.EXTRA_NICKNAME, cNickname);
        startActivityForResult(intent, REQUEST_AMEND_NICKNAME);
    }

    private void toAmendAge() {
        if (cDatePickerDialog == null) {
            cDatePickerDialog = new DatePickerDialog();
            // Arguments are attached only when the dialog is first built, so a birthday that
            // arrives later does not reach the reused dialog.
            if (cIsBirthdaySet) {
                final Bundle bundle = new Bundle();
                bundle.putInt("year", cBirthdayYear);
                bundle.putInt("month", cBirthdayMonth);
                bundle.putInt("dayOfMonth", cBirthdayOfMonth);
                cDatePickerDialog.setArguments(bundle);
            }
            cDatePickerDialog.setOnPickedDateListener(((year, month, dayOfMonth) ->
                    UserDatumActivity.this.onPickedDate(year, month, dayOfMonth)));
        }

        cDatePickerDialog.show(getSupportFragmentManager());
    }

    private void toAmendGender() {
        if (cBottomMenuDialog == null) {
            cBottomMenuDialog = new BottomMenuDialog(this);
            cBottomMenuDialog.addMenuItem(getString(R.string.man), MENU_ITEM_MAN);
            cBottomMenuDialog.addMenuItem(getString(R.string.woman), MENU_ITEM_WOMAN);
            cBottomMenuDialog.setOnMenuItemClickListener(
                    itemId -> onMenuItemClick(itemId));
        }

        cBottomMenuDialog.show();
    }

    private void toAmendHeadImage() {
        if (cSelectImageDialog == null) {
            cSelectImageDialog = SelectImageDialog.create(
                    (list) -> UserDatumActivity.this.onPickedImages(list));
            cSelectImageDialog.setNeedCrop(true);
        }
        cSelectImageDialog.show(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname is forwarded only on RESULT_OK, which EditFNameActivity sets together with
        // the OUT_NAME extra; a back press gives no OK result and changes nothing.
        if (requestCode == REQUEST_AMEND_NICKNAME
                && resultCode == RESULT_OK) {
            final String nickname = data.getStringExtra(EditFNameActivity.OUT_NAME);
            cPresenter.updateNickname(nickname);
        }
    }

    private void onPickedDate(int year, int month, int dayOfMonth) {
        cPresenter.updateAge(year, month, dayOfMonth);
    }

    /**
     * Ids other than the two menu ids are ignored.
     */
    private void onMenuItemClick(int item) {
        switch (item) {
            case MENU_ITEM_MAN:
                cPresenter.updateGender(1);
                break;
            case MENU_ITEM_WOMAN:
                cPresenter.updateGender(2);
                break;
        }
    }

    private void onPickedImages(List<String> list) {
        // An empty list is ignored; otherwise only the first path is uploaded.
        if (list.size() > 0) {
            cPresenter.uploadHeadPicture(list.get(0));
        }
    }

    @Override
    public void setNicknameOnView(String nickname) {
        // Stored so the next toAmendNickname call can prefill the editor.
        cNickname = nickname;
        cTextNickname.setTextColor(cEditedTextColor);
        cTextNickname.setText(nickname);
    }

    @Override
    public void setAgeOnView(int age) {
        cTextAge.setTextColor(cEditedTextColor);
        cTextAge.setText(String.valueOf(age));
    }

    @Override
    public void setSexOnView(String sex) {
        cTextGender.setTextColor(cEditedTextColor);
        cTextGender.setText(sex);
    }

    @Override
    public void setHeadImage(String imgUrl) {
        // Glide shows ic_head_unknown until the image has loaded.
        GlideApp.with(this)
                .load(imgUrl)
                .placeholder(R.drawable.ic_head_unknown)
                .into(cImgHead);
    }

    @Override
    public Dialog showProgressDialog(String title, String message, DialogInterface.OnCancelListener listener) {
        return showProgressDialog(title, message, true, listener);
    }

    @Override
    public void setBirthdayDate(int year, int month, int dayOfMonth) {
        // Only stores the date; it is read when toAmendAge first builds the date picker.
        cIsBirthdaySet = true;
        cBirthdayYear = year;
        cBirthdayMonth = month;
        cBirthdayOfMonth = dayOfMonth;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_datum;
    }

    @Override
    public void onBackPressed() {
        // Back goes up to the parent activity in the same task instead of only finishing this one.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }
}

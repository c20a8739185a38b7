/*
 * Loads the logged-in user into a profile screen and applies edits. start copies nickname,
 * birthday, age, sex and avatar from UserCenterManager's user into the view. Each update method
 * sends one field to UserApi.updateUserInfo and, only when the server answers with status 1,
 * changes the held user, sets the dirty flag and refreshes the view. onPause writes the held user
 * back locally once per batch of changes. setView must come before start, and start before
 * updateAge, which uses the date format start creates.
 */
package com.lanterel.mishufresh.core.user.presenters;

import android.app.Dialog;
import android.content.DialogInterface;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lanterel.mishufresh.core.user.interfaces.UserDatumContract;
import com.lanterel.mishufresh.entity.User;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.FileUploadTask;
import com.lanterel.mishufresh.widget.ImageUploadTask;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserDatumPresenter implements UserDatumContract.Presenter {

    private UserDatumContract.View cView;

    /**
     * Working copy of the user obtained in start; edits are applied here only after the server
     * accepts them.
     */
    private User cUser;

    /**
     * Created in start and reused by updateAge, so birthdays are read and written as
     * year-month-day text.
     */
    private SimpleDateFormat cBirthdayFormat;

    /**
     * Set by every accepted edit and cleared by onPause after saving, so an unchanged profile is
     * not rewritten.
     */
    private boolean cHasChanges;

    /**
     * Only 1 and 2 map to a label; any other value leaves the sex text untouched.
     */
    private void setSexTextOnView(int sex) {
        switch (sex) {
            case 1:
                cView.setSexOnView("男");
                break;
            case 2:
                cView.setSexOnView("女");
                break;
        }
    }

    @Override
    public void setView(UserDatumContract.View view) {
        cView = view;
    }

    @Override
    public void start() {

        cUser = UserCenterManager.getUser();

        cView.setNicknameOnView(cUser.getNickname());

        {
            cBirthdayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            // An empty birthday or "0000-00-00" is skipped, leaving birthday and age unset on the
            // view.
            if (!StringUtil.isEmpty(cUser.getBirthday()) && !cUser.getBirthday().equals("0000-00-00")) {
                final Date birthday = cBirthdayFormat.parse(cUser.getBirthday(), new ParsePosition(0));
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthday);
                // Calendar months are zero-based, so "1990-03-15" reaches the view as 1990, 2, 15;
                // figureOutAge receives the same zero-based month.
                cView.setBirthdayDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                cView.setAgeOnView(AppUtils.figureOutAge(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)));
            }
        }

        setSexTextOnView(cUser.getSex());

        cView.setHeadImage(cUser.getAvatar());
    }

    @Override
    public void onPause() {
        // Saving once and clearing the flag means repeated pauses without new edits do nothing.
        if (cHasChanges) {
            cHasChanges = false;
            UserCenterManager.updateUserOnLocal(cUser);
        }
    }

    @Override
    public void uploadHeadPicture(final String imageUrl) {
        // Wraps the one image path in a single-item list for the upload task.
        final ImageUploadTask task = new ImageUploadTask(Collections.singletonList(imageUrl),
                "user/avatar/", true);
        // Cancelling the dialog cancels the upload task.
        final Dialog tipBox = cView.showProgressDialog("稍等", "正在上传...",
                di -> task.cancle());
        task.start(new FileUploadTask.UploadListener() {
            @Override
            public void onSucceed(List<String> fileUrls) {
                // Only the first returned URL is sent to the server; an empty result just closes
                // the dialog with no message.
                if (!fileUrls.isEmpty()) {
                    final String url = fileUrls.get(0);
                    UserApi.updateUserInfo(1, url)
                            .subscribe(new DefaultSubscriber() {
                                @Override
                                public void onNext(HttpEntity entity) {
                                    tipBox.dismiss();
                                    // The avatar is stored and marked dirty only after the server
                                    // accepts it.
                                    if (entity.getStatusCode() == 1) {
                                        cUser.setAvatar(url);
                                        cHasChanges = true;
                                        cView.setHeadImage(url);
                                    } else {
                                        cView.showMessage(entity.getErrorMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Closes the dialog after the default error handling so the
                                    // screen is not left blocked.
                                    tipBox.dismiss();
                                }
                            });
                } else {
                    tipBox.dismiss();
                }
            }

            @Override
            public void onFailed(String reason) {
                tipBox.dismiss();
                cView.showMessage(reason);
            }
        });
    }

    @Override
    public void updateAge(final int year, final int month, final int day) {
        // A result of -1 from figureOutAge marks the date as invalid, so nothing is sent.
        if (AppUtils.figureOutAge(year, month, day) == -1) {
            cView.showMessage("出生日期不合法");
            return;
        }
        // The month is zero-based like Calendar's: year 1990, month 0, day 15 formats as
        // "1990-01-15". The current time of day remains in the calendar, but the pattern drops it.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        final String value = cBirthdayFormat.format(calendar.getTime());
        UserApi.updateUserInfo(5, value)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity entity) {
                        if (entity.getStatusCode() == 1) {
                            cUser.setBirthday(value);
                            cHasChanges = true;
                            // The age shown is recomputed from the arguments rather than parsed
                            // back from the saved string.
                            cView.setAgeOnView(AppUtils.figureOutAge(year, month, day));
                        } else {
                            cView.showMessage(entity.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void updateNickname(final String nickname) {
        UserApi.updateUserInfo(3, nickname)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity entity) {
                        if (entity.getStatusCode() == 1) {
                            cUser.setNickname(nickname);
                            cHasChanges = true;
                            cView.setNicknameOnView(nickname);
                            cView.showMessage("修改成功");
                        } else {
                            cView.showMessage(entity.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void updateGender(final int sex) {
        // The sex is sent as its decimal string, so 2 becomes "2".
        UserApi.updateUserInfo(4, String.valueOf(sex))
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity entity) {
                        if (entity.getStatusCode() == 1) {
                            cUser.setSex(sex);
                            cHasChanges = true;
                            setSexTextOnView(sex);
                        } else {
                            cView.showMessage(entity.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void updatedNicknameFromOther(String newNickname) {
        // No server call is made; the change is only recorded so onPause saves it locally.
        cHasChanges = true;
        cUser.setNickname(newNickname);
        cView.setNicknameOnView(newNickname);
    }
}

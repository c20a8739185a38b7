/*
 * Pairs the profile-editing screen with its presenter: the view shows avatar, sex, age, birthday
 * and nickname and can raise a cancellable progress dialog. The presenter loads the stored user,
 * sends each edit to the server and reports results back through the view.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import android.app.Dialog;
import android.content.DialogInterface;

public interface UserDatumContract {

    interface View {

        Dialog showProgressDialog(String title, String text, DialogInterface.OnCancelListener cancelListener);

        void setHeadImage(String imageUrl);

        void setSexOnView(String sex);

        void setAgeOnView(int age);

        void setBirthdayDate(int year, int month, int day);

        void setNicknameOnView(String nickname);

        void showMessage(String message);
    }

    interface Presenter {

        void setView(View view);

        void start();

        void onPause();

        void uploadHeadPicture(String imageUrl);

        void updateAge(int year, int month, int day);

        /**
         * Deprecated; updatedNicknameFromOther changes the nickname locally without a server call.
         */
        @Deprecated
        void updateNickname(String nickname);

        void updateGender(int sex);

        void updatedNicknameFromOther(String newNickname);
    }

}

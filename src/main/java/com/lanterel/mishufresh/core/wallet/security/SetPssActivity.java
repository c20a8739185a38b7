/*
 * Drives a multi-step password entry screen as a state machine keyed by cProgress: the launching
 * intent's action picks a starting code (0 set, 100 amend, 200 reset), and each confirm-button
 * press runs directViews, which relabels the screen, clears the PssInputView and advances the
 * code. The input view's finish callback stores the typed text in cPssFirst or cPssSecond
 * depending on the current code, and the final step compares the two before handing the password
 * to SetPssPresenter. Amending adds an old-password check whose result re-enters the machine
 * through onCheckPssResult. A back press replays the step saved in cPrevAction rather than
 * leaving.
 */
package com.lanterel.mishufresh.core.wallet.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.wallet.security.contacts.SetPssContact;
import com.lanterel.mishufresh.core.wallet.security.presenters.SetPssPresenter;
import com.lanterel.mishufresh.widget.PssInputView;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;

/**
 * Sets, amends or resets a password.
 *
 * 设置、修改或重置密码。
 */

public class SetPssActivity extends BaseActivity implements SetPssContact.View {

    /**
     * Intent actions read in initView; each selects a starting progress code, and any other action
     * leaves cProgress at PROGRESS_BEGIN.
     */
    public static final String ACTION_SET_PSS =
            "action_set_pss";
    public static final String ACTION_AMEND_PSS =
            "action_amend_pss";
    public static final String ACTION_RESET_PSS =
            "action_reset_pss";

    /** 一个常量，用于手机号码校验之后返回的回调 Code。*/
    private static final int REQUEST_CHECK_PHONE = 111;
    private static final String TAG = "Carter";

    // START: Layout items.
    private ViewGroup cBottleBody;
    private TextView cTextTip;
    private TextView cTextSubTip;
    private PssInputView cPssInputView;
    private TextView cTextBtn;
    // END: Layout items.

    private SetPssContact.Presenter cPresenter;
    /**
     * Both are written only by cOnFinishInputListener; in the amend flow cPssFirst first holds the
     * old password and is then overwritten by the new one at step 103.
     */
    private String cPssFirst;
    private String cPssSecond;
    /**
     * Step code: 0–2 set, 100–104 amend, 200–202 reset. After directViews runs an input step N it
     * becomes N+1, the code under which the next entry is stored and the next button press is
     * handled.
     */
    private int cProgress;
    private final int PROGRESS_BEGIN = -100;
    /**
     * Step code that a back press restores; PREV_BEGIN marks the first prompt of a flow, where
     * back leaves the activity.
     */
    private int cPrevAction;
    private final int PREV_BEGIN = -101;
    private View cBottleStep;
    private View cBottleCompleted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pss;
    }

    @Override
    protected void initView() {
        cBottleBody = (ViewGroup) findViewById(R.id.bottle_body);
        cBottleStep = findViewById(R.id.bottle_set_step);
        cBottleCompleted = findViewById(R.id.bottle_completed);
        cBottleCompleted.setVisibility(View.GONE);
        cTextTip = (TextView) findViewById(R.id.text_tip);
        cTextSubTip = (TextView) findViewById(R.id.text_sub_tip);
        cPssInputView = (PssInputView) findViewById(R.id.pss_input_view);
        cTextBtn = (TextView) findViewById(R.id.text_confirm_pss);

        // The button starts disabled and is enabled again only through
        // cOnFinishStateChangeListener once the input view reports a complete entry.
        cTextBtn.setEnabled(false);
        cTextBtn.setOnClickListener(cOnBtnClickListener);
        cPssInputView.setOnFinishInputListener(cOnFinishInputListener);
        cPssInputView.setOnFinishStateChangeListener(cOnFinishStateChangeListener);

        cPresenter = new SetPssPresenter();
        cPresenter.setView(this);

        // Initialize attributes.
        cPrevAction = PREV_BEGIN;

        // Initialize the option to display different tips.
        String action = getIntent().getAction();
        // Only the starting code is chosen here; directViews then runs that step at once, so for
        // example ACTION_AMEND_PSS sets 100 and the screen opens at the old-password prompt with
        // cProgress 101.
        switch (action) {
            case ACTION_SET_PSS:
                getToolBar().setTitleText(getString(R.string.set_password));
                cProgress = 0;
                break;
            case ACTION_AMEND_PSS:
                getToolBar().setTitleText(getString(R.string.amend_password));
                cProgress = 100;
                break;
            case ACTION_RESET_PSS:
                getToolBar().setTitleText(getString(R.string.set_password));
                cProgress = 200;
                break;
            default:
                cProgress = PROGRESS_BEGIN;
                break;
        }

        directViews();
    }

    @Override
    public void onBackPressed() {
        // Back re-runs the saved step: on the set flow's confirm prompt (cProgress 2, cPrevAction
        // 0) it restores 0, directViews shows the first prompt again and resets cPrevAction to
        // PREV_BEGIN, so the next back closes the activity.
        if (cPrevAction == PREV_BEGIN || cProgress == PROGRESS_BEGIN) {
            super.onBackPressed();
        } else {
            cProgress = cPrevAction;

            directViews();
        }
    }

    private PssInputView.OnFinishStateChangeListener cOnFinishStateChangeListener =
            new PssInputView.OnFinishStateChangeListener() {
                @Override
                public void onFinishStateChange(boolean isFinished) {
                    cTextBtn.setEnabled(isFinished);
                    if (isFinished) {
                        cPssInputView.hideSoftInput();
                    }
                }
            };

    private PssInputView.OnFinishInputListener cOnFinishInputListener =
            new PssInputView.OnFinishInputListener() {
                @Override
                public void onFinishInput(String pss) {
                    // Codes 1, 101, 103 and 201 are first-entry prompts and 2, 104 and 202 are
                    // confirmation prompts; text finished under any other code is discarded.
                    switch (cProgress) {
                        case 1:
                        case 101:
                        case 103:
                        case 201:
                            cPssFirst = pss;
                            break;
                        case 2:
                        case 104:
                        case 202:
                            cPssSecond = pss;
                            break;
                    }
                }
            };

    /**
     * Every confirm press just runs the current step, so the step code alone decides whether the
     * press advances, verifies or submits.
     */
    private View.OnClickListener cOnBtnClickListener =
            v -> directViews();

    /**
     * Input steps clear the view, record the back target, increment cProgress and relabel. The
     * final steps 2, 104 and 202 leave cProgress unchanged so a mismatch can be retyped and
     * confirmed again, and 101 waits for the presenter instead of advancing.
     */
    private void directViews() {
        switch (cProgress) {
            case 0: {
                cPssInputView.clear();
                cPrevAction = PREV_BEGIN;
                cProgress++;

                upLabelSetInput();
                cPssInputView.showSoftInput();
                break;
            }
            case 1: {
                cPssInputView.clear();
                cPrevAction = 0;
                cProgress++;

                upLabelSetInputAgain();
                cPssInputView.showSoftInput();
                break;
            }
            case 2: {
                // On a mismatch cProgress stays at 2; retry only clears the input, so the
                // corrected confirmation overwrites cPssSecond and the next press compares again.
                if (cPssFirst.equals(cPssSecond)) {
                    applyPss(cPssSecond);
                } else {
                    warnPssNotSame();
                }
                break;
            }
            case 100: {
                cPssInputView.clear();
                cPrevAction = PREV_BEGIN;
                cProgress++;

                upLabelAmendOld();
                cPssInputView.showSoftInput();
                break;
            }
            case 101: {
                // cProgress stays 101 until onCheckPssResult; a wrong answer leaves it there, so
                // the retyped old password replaces cPssFirst.
                checkPss(cPssFirst);
                break;
            }
            case 102: {
                cPssInputView.clear();
                cPrevAction = 100;
                cProgress++;

                upLabelAmendInput();
                cPssInputView.showSoftInput();
                break;
            }
            case 103: {
                cPrevAction = 102;
                cProgress++;
                cPssInputView.clear();

                upLabelAmendInputAgain();
                cPssInputView.showSoftInput();
                break;
            }
            case 104: {
                if (cPssFirst.equals(cPssSecond)) {
                    applyAmendPss(cPssSecond);
                } else {
                    warnPssNotSame();
                }
                break;
            }
            case 200: {
                cPssInputView.clear();
                cPrevAction = PREV_BEGIN;
                cProgress++;

                upLabelSetInput();
                cPssInputView.showSoftInput();
                break;
            }
            case 202: {
                if (cPssFirst.equals(cPssSecond)) {
                    applyResetPss(cPssSecond);
                } else {
                    warnPssNotSame();
                }
                break;
            }
            case 201: {
                cPrevAction = 200;
                cPssInputView.clear();
                cProgress++;

                upLabelSetInputAgain();
                cPssInputView.showSoftInput();
                break;
            }
            default: {
                cProgress = PROGRESS_BEGIN;
                break;
            }
        }
    }

    private void checkPss(String pss) {
        cPresenter.requestCheckOldPss(pss);
    }

    @Override
    public void onCheckPssResult(String pss, boolean isCorrect) {
        // Moves 101 to 102 before calling directViews so the new-password prompt runs; the
        // verified old password is saved in the intent extras, which applyAmendPss later passes to
        // the presenter.
        if (isCorrect) {
            cProgress++;

            Bundle bundle = new Bundle();
            bundle.putString("old_password", pss);
            getIntent().putExtras(bundle);

            directViews();
        } else {
            warnPssNotRight();
        }
    }

    private void warnPssNotRight() {
        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent(getString(R.string.warn_old_pss_error));
        // The forget button switches to ResetPssActivity, whose result onActivityResult relays.
        dialog.setNegativeButton(getString(R.string.forget_password), (dialog1, which) -> goToAmendPssByPhoneNumber());
        dialog.setPositiveButton(getString(R.string.retry), (dialog1, which) -> retry());
        dialog.show(this);
    }

    private void warnPssNotSame() {
        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent(getString(R.string.warn_two_pss_not_same));
        dialog.setPositiveButton(getString(R.string.input_again), (dialog1, which) -> retry());
        dialog.show(this);
    }

    /**
     * Clears the input and reopens the keyboard without touching cProgress, so the same step
     * repeats.
     */
    private void retry() {
        cPssInputView.clear();
        cPssInputView.showSoftInput();
    }

    /** 设置密码。*/
    private void applyPss(String pss) {
        cPresenter.requestSetPss(pss);
    }

    /** Amend a password. */
    private void applyAmendPss(String pss) {
        // The extras carry the old_password entry stored in onCheckPssResult.
        cPresenter.requestAmendPss(getIntent().getExtras(), pss);
    }

    /** Reset the password. */
    private void applyResetPss(String pss) {
        cPresenter.requestResetPss(getIntent().getExtras(), pss);
    }

    @Deprecated
    private void makeOrderImmediately() {
    }

    private void goToAmendPssByPhoneNumber() {
        Intent intent = new Intent(this, ResetPssActivity.class);
        startActivityForResult(intent, REQUEST_CHECK_PHONE);
    }

    @Deprecated
    private void onApplySuccess() {
        cBottleBody.removeView(cBottleStep);
        cBottleCompleted.setVisibility(View.VISIBLE);

        findViewById(R.id.text_go_shopping).setOnClickListener(view -> makeOrderImmediately());
    }

    private void setTip(@StringRes int resId) {
        cTextTip.setText(resId);
    }

    private void setSubTip(@StringRes int resId) {
        cTextSubTip.setText(resId);
    }

    private void setBtnText(@StringRes int resId) {
        cTextBtn.setText(resId);
    }

    private void upLabelSetInput() {
        setTip(R.string.input_pss);
        setSubTip(R.string.input_pss_set_desc);
        setBtnText(R.string.next_step);
    }

    private void upLabelSetInputAgain() {
        setTip(R.string.input_pss_input_again);
        setSubTip(R.string.input_pss_input_again_desc);
        setBtnText(R.string.complete);
    }

    private void upLabelAmendOld() {
        setTip(R.string.input_old_pss);
        setSubTip(R.string.input_old_pss_desc);
        setBtnText(R.string.next_step);
    }

    private void upLabelAmendInput() {
        setTip(R.string.input_n_pss);
        setSubTip(R.string.input_n_pss_desc);
        setBtnText(R.string.next_step);
    }

    private void upLabelAmendInputAgain() {
        setTip(R.string.input_n_pss_again);
        setSubTip(R.string.input_n_pss_again_desc);
        setBtnText(R.string.complete);
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onSetSuccess() {
        // Reports RESULT_OK to the caller before closing, which WSecuritySettings uses to decide
        // whether to close as well.
        showMessage("设置完成");

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever ResetPssActivity returns, including a cancel, is forwarded unchanged and this
        // screen closes.
        if (requestCode == REQUEST_CHECK_PHONE) {
            setResult(resultCode, data);
            finish();
        }
    }
}

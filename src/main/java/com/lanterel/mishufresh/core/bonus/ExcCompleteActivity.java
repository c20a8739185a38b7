/*
 * Confirmation page shown after a successful exchange. Its "done" toolbar item returns to the home
 * page; the view button reopens ExcDetailActivity in result mode with the goods it was started
 * with, then closes this page.
 */
package com.lanterel.mishufresh.core.bonus;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Menu;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.widget.AppToolBar;

public class ExcCompleteActivity extends BaseActivity {
    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exc_bonus_complete;
    }

    @Override
    protected void initView() {
        setActionTitle("兑换成功");
        // The last ActionMenuItem argument here is -1, where the store screen passes 0.
        setActionRightMenu(new AppToolBar.ActionMenuItem(Menu.FIRST, "完成"
                        , ContextCompat.getColor(ExcCompleteActivity.this, R.color.app_content_text_dark_color), -1)
                , item -> MainActivity.gotoHomePage(ExcCompleteActivity.this , false));
        findViewById(R.id.btn_view).setOnClickListener((v) -> {
            // The goods are read from this activity's own intent only when the button is tapped.
            BonusGoods goods = (BonusGoods) getIntent().getSerializableExtra(ExcDetailActivity.EXTRA_BONUS_GOODS);
            // Without goods nothing is opened, but the page still closes.
            if (goods != null) {
                Intent intent = new Intent(ExcCompleteActivity.this, ExcDetailActivity.class);
                intent.setAction(ExcDetailActivity.ACTION_SHOW_EXC_RESULT);
                intent.putExtra(ExcDetailActivity.EXTRA_BONUS_GOODS,
                        goods);
                startActivity(intent);
            }
            finish();
        });
    }
}

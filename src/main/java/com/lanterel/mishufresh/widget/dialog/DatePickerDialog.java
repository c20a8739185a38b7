/*
 * Bottom-sheet date picker that starts at the year, month and day from its arguments Bundle. On
 * confirm it dismisses and reports the picker's current date to the OnPickedDateListener. An
 * OnDateChangedListener, a no-op by default, receives live changes only if it is set before
 * bindView, since it is handed to DatePicker.init there.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

/**
 * 日期选择对话框
 */
public class DatePickerDialog extends BaseBottomDialog implements DatePicker.OnDateChangedListener{

	/**
	 * Argument keys; the month uses DatePicker's zero-based numbering, so 0 is January.
	 */
	public static final String EXTRA_YEAR = "year";
	public static final String EXTRA_MONTH = "month";
	public static final String EXTRA_DAY_OF_MONTH = "dayOfMonth";

	private OnPickedDateListener cOnPickedDateListener;
	private DatePicker.OnDateChangedListener cOnDateChangedListener;

	{
		cOnDateChangedListener = (DatePicker view, int year, int monthOfYear, int dayOfMonth) -> {

		};
	}

	public void setOnPickedDateListener(OnPickedDateListener onPickedDateListener){
		this.cOnPickedDateListener = onPickedDateListener;
	}
	
	public void setOnDateChangedListener(DatePicker.OnDateChangedListener onDateChangedListener){
		cOnDateChangedListener = onDateChangedListener;
	}
	
	private DatePicker cDatePicker;

	public DatePickerDialog(){

	}

	@Override
	public void bindView(View v) {
		cDatePicker = (DatePicker) v.findViewById(R.id.datePicker);
		Bundle args = getArguments();
		// Without arguments, init isn't called, so the picker shows its default date and the
		// change listener is never attached.
		if(args != null){
			cDatePicker.init(args.getInt(EXTRA_YEAR), args.getInt(EXTRA_MONTH), args.getInt(EXTRA_DAY_OF_MONTH), cOnDateChangedListener);
		}

		v.findViewById(R.id.text_confirm).setOnClickListener(view -> {
			confirm();
		});
	}
	/**
	 * These getters read the picker directly and are valid only after bindView has set
	 * cDatePicker.
	 */
	public int getYear()
	{
		return this.cDatePicker.getYear();
	}

	public int getMonth()
	{
		return this.cDatePicker.getMonth();
	}

	public int getDayOfMonth()
	{
		return this.cDatePicker.getDayOfMonth();
	}

	/**
	 * Dismisses first; the picked-date listener must be set by now, as it is called without a null
	 * check.
	 */
	private void confirm()
	{
		dismiss();
		cOnPickedDateListener.onPickedDate(getYear(), getMonth(), getDayOfMonth());
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_date_picker;
	}

	/**
	 * 日期选择完成事件监听器
	 */
	public interface OnPickedDateListener
	{
		/**
		 * monthOfYear is zero-based, as returned by DatePicker.getMonth.
		 */
		void onPickedDate(int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * This empty callback is not the one passed to init, so it receives nothing from the picker.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

	}
}

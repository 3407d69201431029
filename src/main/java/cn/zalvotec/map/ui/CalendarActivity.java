/*
 * Lets the user pick a date range and returns it to the caller. The two pickers start from the
 * startTime and endTime extras. Confirm turns the chosen days into whole-day bounds and rejects a
 * start that is later than the end.
 */
package cn.zalvotec.map.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Picks a start day and an end day; answers startTime/endTime as "yyyy-MM-dd HH:mm:ss". */
public class CalendarActivity extends BaseActivity {
    private DatePicker mDpStart;
    private DatePicker mDpEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.calendar_title);
        mDpStart = findViewById(R.id.dp_start);
        mDpEnd = findViewById(R.id.dp_end);
        setDay(mDpStart, getIntent().getStringExtra("startTime"));
        setDay(mDpEnd, getIntent().getStringExtra("endTime"));
        addListener(R.id.rl_return, R.id.btn_confirm);
    }

    /**
     * A time that fails to parse is logged, and the picker then shows today, because the Calendar
     * still holds the current instant.
     */
    private void setDay(DatePicker picker, String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private String day(DatePicker picker) {
        // DatePicker months count from 0, so month 0 is written as "01"; the zero padding keeps
        // every string the same width.
        return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_return) {
            finish();
        } else if (i == R.id.btn_confirm) {
            String startTime = day(mDpStart) + " 00:00:00";
            String endTime = day(mDpEnd) + " 23:59:59";
            // Fixed-width, zero-padded strings compare in date order, so plain string comparison
            // is enough; picking the same day for both gives 00:00:00 against 23:59:59, which
            // passes.
            if (startTime.compareTo(endTime) > 0) {
                ToastHelper.showToast(getString(R.string.calendar_start_after_end));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("startTime", startTime).putExtra("endTime", endTime));
            finish();
        }
    }
}

/*
 * A form field that shows a date picked through a DatePickerDialog, with a label taken from the
 * XML hint attribute and an error line below it. The picked date lives in the year, month and
 * dayOfMonth fields, which the dialog callback or setText fill in; both then render it through
 * getDisplayDate. getText returns the shown string, while getFormattedDate and getDate rebuild a
 * value from the stored fields. Choosing a date or calling setError with null or an empty string
 * hides the error line.
 */
package com.dalvovo.ekycvideouploading.components;

import _____.______;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OutlinedDatePicker extends ConstraintLayout {
    private ConstraintLayout datePicker;
    private TextView labelText;
    private TextView errorText;
    private ImageView calendarIcon;
    private TextView valueText;

    /**
     * -1 marks "no date chosen yet"; chooseDate then opens the dialog on today's date. month is
     * zero-based, as in Calendar.
     */
    private int year = -1;
    private int month = -1;
    private int dayOfMonth = -1;

    public OutlinedDatePicker(Context context) {
        super(context);
        initView(context, null);
    }

    public OutlinedDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlinedDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(______._____78(11167));

        inflater.inflate(R.layout.ekyc_mb_outlined_date_picker, this);

        // The hint attribute is read only to become the label text; index 0 below refers to this
        // one-entry array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.hint
        });

        this.datePicker = findViewById(R.id.datePicker);
        this.datePicker.setOnClickListener((view) -> this.chooseDate());

        String labelTextValue = typedArray.getString(0);
        // The TypedArray is recycled right after its one value is read, so it is not used again
        // past this point.
        typedArray.recycle();
        this.labelText = findViewById(R.id.label);
        this.labelText.setText(labelTextValue);

        this.valueText = findViewById(R.id.valueText);

        this.calendarIcon = findViewById(R.id.calendarIcon);

        this.errorText = findViewById(R.id.errorText);
    }

    /**
     * Turns the zero-based month into a one-based one and pads day and month to two digits, then
     * joins day, month and year with the same separator; e.g. dayOfMonth 5 and month 8 give "05"
     * and "09".
     */
    private String getDisplayDate(int year, int month, int dayOfMonth) {
        int displayMonth = month + 1;
        String day = dayOfMonth < 10 ? "0" + Integer.toString(dayOfMonth) : Integer.toString(dayOfMonth);
        String mm = (displayMonth < 10) ? "0" + Integer.toString(displayMonth) : Integer.toString(displayMonth);

        return day + ______._____78(11166) + mm + ______._____78(11166) + year;
    }

    /**
     * The keyboard is hidden first so it does not stay open under the dialog.
     */
    private void chooseDate() {
        Utils.hideKeyboard(this.getContext(), this);

        Calendar c = Calendar.getInstance();
        int yearSelected = this.year == -1 ? c.get(Calendar.YEAR) : this.year;
        int monthOfYearSelected = this.month == -1 ? c.get(Calendar.MONTH) : this.month;
        int dayOfMonthSelected = this.dayOfMonth == -1 ? c.get(Calendar.DAY_OF_MONTH) : this.dayOfMonth;

        DatePickerDialog datePickerDialog = new DatePickerDialog(this.getContext(), R.style.DialogTheme, (DatePicker datePicker, int year, int month, int dayOfMonth) -> {
            // A new choice clears any earlier validation error before the fields and the shown
            // text are updated.
            this.setError(null);
            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;

            this.valueText.setText(getDisplayDate(year, month, dayOfMonth));
        }, yearSelected, monthOfYearSelected, dayOfMonthSelected);
        datePickerDialog.show();
    }

    public String getText() {
        return this.valueText.getText().toString();
    }

    /**
     * Null or empty input is ignored, so this cannot clear the field. If parsing fails, the error
     * is only logged and the previous date and text stay as they were.
     */
    public void setText(String text) {
        if (text != null && !text.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat(______._____78(11169));
            try {
                Date dateLocal = format.parse(text);
                Calendar cal = new GregorianCalendar();
                cal.setTime(dateLocal);

                this.year = cal.get(Calendar.YEAR);
                this.month = cal.get(Calendar.MONTH);
                this.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

                this.valueText.setText(getDisplayDate(year, month, dayOfMonth));
            } catch (ParseException e) {
                Log.d(______._____78(11171), ______._____78(11170) + e.toString());
            }
        }
    }

    /**
     * Starts from the current moment and overwrites only year, month and day, so the time of day
     * comes from the moment of the call.
     */
    public String getFormattedDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.month);
        cal.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
        SimpleDateFormat format = new SimpleDateFormat(______._____78(11168));

        return format.format(cal.getTime());
    }

    public void setError(String errorText) {
        if (errorText != null && !errorText.isEmpty()) {
            this.errorText.setText(errorText);
            this.errorText.setVisibility(VISIBLE);
        } else {
            this.errorText.setText("");
            this.errorText.setVisibility(GONE);
        }
    }

    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.month);
        cal.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);

        return cal.getTime();
    }
}

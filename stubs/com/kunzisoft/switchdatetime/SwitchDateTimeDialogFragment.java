// Stand-in for SwitchDateTimeDialogFragment (com.kunzisoft:switchdatetime, not served here): a date and time picker dialog built on Android's DatePicker and TimePicker.
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The header shows the picked date and time; tapping it switches between the date picker and the
 * time picker. The buttons hand the picked date to the listener.
 */
public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String TAG_LABEL = "LABEL";
    private static final String TAG_POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String TAG_NEGATIVE_BUTTON = "NEGATIVE_BUTTON";

    private int alertStyleId;
    private TimeZone timeZone = TimeZone.getDefault();
    private Date defaultDateTime;
    private boolean startAtTimeView;
    private OnButtonClickListener listener;

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_LABEL, label);
        args.putString(TAG_POSITIVE_BUTTON, positiveButton);
        args.putString(TAG_NEGATIVE_BUTTON, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAlertStyle(int styleId) {
        this.alertStyleId = styleId;
    }

    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            this.timeZone = timeZone;
        }
    }

    public void setDefaultDateTime(Date date) {
        this.defaultDateTime = date;
    }

    public void startAtCalendarView() {
        startAtTimeView = false;
    }

    public void startAtTimeView() {
        startAtTimeView = true;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Calendar calendar = Calendar.getInstance(timeZone);
        if (defaultDateTime != null) {
            calendar.setTime(defaultDateTime);
        }
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        format.setTimeZone(timeZone);

        final TextView header = new TextView(requireContext());
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setTextSize(18);
        final DatePicker datePicker = new DatePicker(requireContext());
        final TimePicker timePicker = new TimePicker(requireContext());
        // Follows the device's 12- or 24-hour setting, whereas the library lets the caller choose
        // the mode with set24HoursMode, which this stub does not offer.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(requireContext()));

        header.setText(format.format(calendar.getTime()));
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    calendar.set(year, month, day);
                    header.setText(format.format(calendar.getTime()));
                });
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            header.setText(format.format(calendar.getTime()));
        });
        datePicker.setVisibility(startAtTimeView ? View.GONE : View.VISIBLE);
        timePicker.setVisibility(startAtTimeView ? View.VISIBLE : View.GONE);
        header.setOnClickListener(v -> {
            boolean showTime = datePicker.getVisibility() == View.VISIBLE;
            datePicker.setVisibility(showTime ? View.GONE : View.VISIBLE);
            timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        });

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(header);
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog.Builder builder = alertStyleId != 0
                ? new AlertDialog.Builder(requireContext(), alertStyleId)
                : new AlertDialog.Builder(requireContext());
        return builder.setTitle(args.getString(TAG_LABEL))
                .setView(layout)
                .setPositiveButton(args.getString(TAG_POSITIVE_BUTTON), (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveButtonClick(calendar.getTime());
                    }
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE_BUTTON), (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegativeButtonClick(calendar.getTime());
                    }
                })
                .create();
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }
}

/*
 * Runs a reminder dialog that edits a working Calendar, alertTime, through three spinners and the
 * platform date and time pickers, then writes the result into the Reminder on submit.
 * showReminderSettingDialog builds the dialog once and, on each show, rewires its buttons, seeds
 * alertTime from an enabled reminder and refreshes the spinners before showing it. Each date and
 * time spinner's adapter was built with a selected-items array that is refilled in place with the
 * formatted choice, so every row shows the current value. Cancel, submit and delete each call back
 * through ReminderStateListener and then dismiss the dialog.
 */
package minovex.daily.note.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import minovex.daily.note.adapter.ReminderSpinnerItemAdapter;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Dialog for choosing a reminder's alert date, time and repeat mode.
 */
public class ReminderPicker {
    /**
     * Static formatters shared by all pickers. The time format is 12-hour with an AM/PM marker, so
     * 13:00 prints as 01:00 PM.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
    private Context context;
    private Reminder reminder;
    private ReminderStateListener listener;

    /**
     * Working alert value, starting at the current moment. Spinners and pickers change it, and
     * only submit copies it into reminder.
     */
    private Calendar alertTime;
    private AppCompatDialog reminderDialog;
    private ReminderSpinnerItemAdapter dateSpinnerAdapter = null;
    private ReminderSpinnerItemAdapter timeSpinnerAdapter = null;
    private ReminderSpinnerItemAdapter repeatSpinnerAdapter = null;
    private NDSpinner dateSpinner;
    private NDSpinner timeSpinner;
    private NDSpinner repeatModeSpinner;
    private String[] dateSelectedItems;
    private String[] timeSelectedItems;
    private String[] repeatModeSelectedItems;

    public ReminderPicker(Context context, ReminderStateListener listener, Reminder reminder) {
        this.context = context;
        // A null reminder is replaced by a fresh disabled one, so reminder is never null
        // afterwards and the later null checks always pass.
        this.reminder = reminder == null ? new Reminder() : reminder;
        this.listener = listener;

        alertTime = Calendar.getInstance();
    }

    public void showReminderSettingDialog() {
        // The dialog is built once and reused. Buttons and spinners are refreshed on every show so
        // the delete button and the displayed values match the current reminder.
        if (reminderDialog == null) {
            reminderDialog = new AppCompatDialog(context);
            reminderDialog.setContentView(R.layout.dialog_reminder);
            reminderDialog.setCanceledOnTouchOutside(false);
        }
        setReminderButtonBehavior();
        // Only an enabled reminder seeds alertTime. Otherwise the value from construction or from
        // earlier picks is kept.
        if (reminder != null && reminder.enable) {
            alertTime.setTimeInMillis(reminder.reminderTime);
        }
        setReminderSpinners();
        reminderDialog.show();
    }

    private void setReminderButtonBehavior() {
        View cancel = reminderDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the reminder's time and enable flag untouched, but any repeat-mode
                // pick has already been written into it.
                listener.onCancel();
                reminderDialog.dismiss();
            }
        }));
        View submit = reminderDialog.findViewById(R.id.submit);
        submit.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit always enables the reminder and stores alertTime's full millisecond
                // value.
                reminder.enable = true;
                reminder.reminderTime = alertTime.getTimeInMillis();
                listener.onSave(reminder);
                reminderDialog.dismiss();
            }
        }));
        View delete = reminderDialog.findViewById(R.id.delete);
        // Delete is offered only for a reminder that is already enabled.
        if (reminder != null && reminder.enable) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete();
                reminderDialog.dismiss();
            }
        }));
    }

    private void setReminderSpinners() {
        View date = reminderDialog.findViewById(R.id.date);
        dateSpinner = (NDSpinner) date.findViewById(R.id.spinner);

        // Adapters are created once per picker. The selected-items array given to each is kept as
        // a field and refilled in place on every show.
        if (dateSpinnerAdapter == null) {
            String[] dateChoices = context.getResources().getStringArray(R.array.def_day_choices);
            dateSelectedItems = new String[dateChoices.length];
            dateSpinnerAdapter = new ReminderSpinnerItemAdapter(context, dateChoices, dateSelectedItems, null);
        }

        String dateStr = dateFormat.format(alertTime.getTime());
        // Every entry gets the same formatted date, so whichever row is displayed shows
        // alertTime's date.
        for (int i = 0, len = dateSelectedItems.length; i < len; i++) {
            dateSelectedItems[i] = dateStr;
        }
        // Setting an adapter makes the spinner report an initial selection. This flag swallows
        // that first callback so alertTime is not reset to the position-0 preset.
        dateSpinItemOnClickListener.setFirstShow(true);
        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinner.setOnItemSelectedListener(dateSpinItemOnClickListener);

        View time = reminderDialog.findViewById(R.id.time);
        timeSpinner = (NDSpinner) time.findViewById(R.id.spinner);

        if (timeSpinnerAdapter == null) {
            String[] timeChoices = context.getResources().getStringArray(R.array.def_time_choices);
            timeSelectedItems = new String[timeChoices.length];
            timeSpinnerAdapter = new ReminderSpinnerItemAdapter(context, timeChoices, timeSelectedItems, context.getResources().getStringArray(R.array.def_time_value));
        }

        String timeStr = timeFormat.format(alertTime.getTime());
        for (int i = 0, len = timeSelectedItems.length; i < len; i++) {
            timeSelectedItems[i] = timeStr;
        }
        timeSpinner.setAdapter(timeSpinnerAdapter);
        timeSpinItemOnClickListener.setFirstShow(true);
        timeSpinner.setOnItemSelectedListener(timeSpinItemOnClickListener);

        View repeatMode = reminderDialog.findViewById(R.id.repeat_mode);
        repeatModeSpinner = (NDSpinner) repeatMode.findViewById(R.id.spinner);

        if (repeatSpinnerAdapter == null) {
            // Repeat-mode entries are fixed text, so the selected-items array comes straight from
            // resources and is not refilled.
            repeatModeSelectedItems = context.getResources().getStringArray(R.array.repeat_mode_selected);
            repeatSpinnerAdapter = new ReminderSpinnerItemAdapter(context,
                    context.getResources().getStringArray(R.array.repeat_mode), repeatModeSelectedItems, null);

        }

        repeatModeSpinner.setAdapter(repeatSpinnerAdapter);
        repeatModeSpinner.setOnItemSelectedListener(repeatModeSpinItemOnClickListener);

        if (reminder.enable)
            repeatModeSpinner.setSelection(reminder.repeatMode, true);
        else
            repeatModeSpinner.setSelection(0, true);
    }

    /**
     * Position 0 and any unknown position use today, and 1 uses tomorrow. Position 2 opens the
     * date picker and returns, leaving the text update to dateListener. Only year, month and day
     * change; the time of day is kept.
     */
    private ShowDefaultSpinItemClickListener dateSpinItemOnClickListener = new ShowDefaultSpinItemClickListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isFirstSelect()) {
                setFirstShow(false);
                return;
            }
            switch (position) {
                case 0: {
                    Calendar today = Calendar.getInstance();
                    alertTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    break;
                }
                case 1:
                    // Adding one day lets Calendar roll over the month and year, so the last day
                    // of a month becomes the first day of the next.
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.add(Calendar.DAY_OF_MONTH, 1);

                    alertTime.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
                    break;
                case 2:
                    datePicker(position).show();
                    return;
                default: {
                    Calendar today = Calendar.getInstance();
                    alertTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    break;
                }
            }
            dateSpinner.getSelectedView();
            // Only the displayed row's text is updated here; the selected-items array keeps the
            // old string until the next show.
            TextView dateText = (TextView) dateSpinner.getSelectedView().findViewById(R.id.name);
            dateText.setText(dateFormat.format(alertTime.getTime()));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Positions 0 to 3 set the hour to 8, 13, 18 and 20, position 4 opens the time picker and
     * returns, and any other position uses 8. Minutes are then zeroed, so position 2 gives 18:00,
     * shown as 06:00 PM.
     */
    private ShowDefaultSpinItemClickListener timeSpinItemOnClickListener = new ShowDefaultSpinItemClickListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isFirstSelect()) {
                setFirstShow(false);
                return;
            }
            switch (position) {
                case 0:
                    alertTime.set(Calendar.HOUR_OF_DAY, 8);
                    break;
                case 1:
                    alertTime.set(Calendar.HOUR_OF_DAY, 13);
                    break;
                case 2:
                    alertTime.set(Calendar.HOUR_OF_DAY, 18);
                    break;
                case 3:
                    alertTime.set(Calendar.HOUR_OF_DAY, 20);
                    break;
                case 4:
                    timePicker(position).show();
                    return;
                default:
                    alertTime.set(Calendar.HOUR_OF_DAY, 8);
                    break;
            }
            alertTime.set(Calendar.MINUTE, 0);

            TextView timeText = (TextView) timeSpinner.getSelectedView().findViewById(R.id.name);
            timeText.setText(timeFormat.format(alertTime.getTime()));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Consumes the first onItemSelected after setFirstShow(true) and lets later ones through. Each
     * spinner listener checks and clears the flag itself.
     */
    private abstract class ShowDefaultSpinItemClickListener implements AdapterView.OnItemSelectedListener {
        private boolean firstSelect = true;

        public boolean isFirstSelect() {
            return firstSelect;
        }

        public void setFirstShow(boolean set) {
            firstSelect = set;
        }
    }

    /**
     * A custom time sets hour and minute and clears seconds. It then refreshes every
     * selected-items entry and the displayed row, and notifies the adapter so it redraws with the
     * new time.
     */
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            alertTime.set(Calendar.HOUR_OF_DAY, hour);
            alertTime.set(Calendar.MINUTE, minute);
            alertTime.set(Calendar.SECOND, 0);
            String timeStr = timeFormat.format(alertTime.getTime());
            for (int i = 0, len = timeSelectedItems.length; i < len; i++) {
                timeSelectedItems[i] = timeStr;
            }

            TextView timeText = (TextView) timeSpinner.getSelectedView().findViewById(R.id.name);
            timeText.setText(timeStr);
            timeSpinnerAdapter.notifyDataSetChanged();
        }
    };

    private TimePickerDialog timePicker(int position) {
        // Opens at alertTime's hour and minute in 12-hour mode, matching the AM/PM format.
        return new TimePickerDialog(context, timeListener,
                alertTime.get(Calendar.HOUR_OF_DAY), alertTime.get(Calendar.MINUTE), false);
    }

    private DatePickerDialog datePicker(int position) {
        DatePickerDialog datePicker = new DatePickerDialog(context, dateListener,
                alertTime.get(Calendar.YEAR), alertTime.get(Calendar.MONTH), alertTime.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so days before today cannot be picked while today
        // can.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        return datePicker;
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The dialog reports a zero-based month, the same convention Calendar.MONTH uses, so
            // it is stored unchanged.
            alertTime.set(Calendar.YEAR, year);
            alertTime.set(Calendar.MONTH, month);
            alertTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String selecteStr = dateFormat.format(alertTime.getTime());
            for (int i = 0, len = dateSelectedItems.length; i < len; i++) {
                dateSelectedItems[i] = selecteStr;
            }

            TextView dateText = (TextView) dateSpinner.getSelectedView().findViewById(R.id.name);
            dateText.setText(selecteStr);
            dateSpinnerAdapter.notifyDataSetChanged();
            dateSpinner.setSelected(false);
        }
    };

    private AdapterView.OnItemSelectedListener repeatModeSpinItemOnClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position is stored directly, so repeatMode is an index into the repeat_mode
            // array. It changes even if the dialog is later cancelled.
            reminder.repeatMode = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 管理Reminder相关操作的回调接口
     */
    public interface ReminderStateListener {
        /**
         * 提交alert time,该操作同时生成reminder
         */
        void onSave(Reminder reminder);

        /**
         * 取消操作，不保存alert time
         */
        void onCancel();

        /**
         * 不需要具体的提醒用删除操作代替
         */
        void onDelete();
    }
}

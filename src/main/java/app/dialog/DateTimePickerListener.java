/*
 * Collects a date and then a time through two chained platform pickers, and stores the result as
 * the emulator's boot time. onDateSet records the date and opens the time picker, seeded with the
 * stored hour and minute. onTimeSet completes the fields, formats them and writes them to the
 * config.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.device.BootTimeListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class DateTimePickerListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
    public Context context;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;

    /**
     * Every field starts at the current moment, so an unchanged picker shows now.
     */
    public DateTimePickerListener(Context context)
    {
        this.context = context;
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
    }

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		this.year = year;
		// The month stays zero-based as Calendar uses it, so it goes unchanged into
		// GregorianCalendar.
		this.month = monthOfYear;
		this.day = dayOfMonth;
		
		// The last argument selects the 24-hour view, which matches the HOUR_OF_DAY field kept in
		// hour.
		new TimePickerDialog(context, this, hour, minute, true).show();
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		hour = hourOfDay;
		this.minute = minute;

		// Stores the picked date and time as the configured boot time
		BootTimeListener listener = (BootTimeListener) this;
		Calendar calendar = new GregorianCalendar(year, month, day, hour, this.minute);
		String bootTime = listener.dateFormat.format(calendar.getTime());
		listener.emulator.config.setClockTime(bootTime);
		listener.emulator.messenger.showToast("Config boot time set to " + bootTime, false);
	}
}

/*
 * Shows the main layout and turns the back key into a trigger for a date picker preset to fixed
 * values; a chosen date is written into a shared calendar and shown in a toast as day/month/year.
 */
package com.sh.southstation.ticket.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.sh.southstation.ticket.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.Toast;

public class MainActivity extends Activity implements DatePickerDialog.OnDateSetListener {
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d/M/y");
    /**
     * Static, so every instance shares and overwrites this one calendar in onDateSet.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    DatePickerDialog mDatePickerDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mDatePickerDialog = new DatePickerDialog(this, R.style.Holo_Theme_Dialog_Alert_Light, this, 2012, 11, 21);
        
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Returning true consumes the back key, so this activity is never finished by back;
        	// every other key goes to the superclass.
        	mDatePickerDialog.show();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // The picker's month is zero-based, the same as Calendar.set expects, so it is passed
        // through unchanged.
        CALENDAR.set(year, monthOfYear, dayOfMonth);
        Toast.makeText(this, "Set date: " + DATE_FORMAT.format(CALENDAR.getTime()), Toast.LENGTH_SHORT).show();
        
    }
}

package com.pelletix.us.migraineediary.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.Calendar;

public class BackupDatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {
	
	public BackupDatePickerFragment() {
		
	}
	
	/**
	 * The initial date goes into the arguments and the parent becomes the target fragment, so the
	 * fragment manager gives both back to the picker it restores after a rotation or a restart.
	 */
	public static BackupDatePickerFragment newInstance(Fragment source, String currentDate) {
		final BackupDatePickerFragment reportDatePickerFragment = new BackupDatePickerFragment();
		Bundle arguments = new Bundle();
		arguments.putString("current_date", currentDate);
		reportDatePickerFragment.setArguments(arguments);
		reportDatePickerFragment.setTargetFragment(source, 0);

		return reportDatePickerFragment;
	}
	@Override  
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    final Calendar c = Calendar.getInstance();
	    c.setTime(AppUtils.parseDate(getArguments().getString("current_date")));
	    int year = c. get(Calendar. YEAR);
	    int month = c. get(Calendar. MONTH);
	    int day = c. get(Calendar. DAY_OF_MONTH);
	     
	    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog, this, year, month, day);

	    // Selectable dates run from the app's reference time up to the current moment.
	    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		datePickerDialog.getDatePicker().setMinDate(AppUtils.getReferenceTimeMillis());
		datePickerDialog.getDatePicker().setCalendarViewShown(false);
		datePickerDialog.updateDate(year, month, day);
	    return datePickerDialog;  
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		final Calendar c = Calendar.getInstance();
		// Only the year, month and day are replaced; the time of day stays at now. The month is
		// zero-based, as both DatePicker and Calendar use it.
		c.set(year, month, day);

		datePicker.setMaxDate(System.currentTimeMillis());
		// Dispatches on the target's type, so the result goes to the fragment that opened the
		// picker, or to the one that replaced it after a rotation.
		Fragment parentFragment = getTargetFragment();
		if(parentFragment instanceof PainDetailsFragment) {
			((PainDetailsFragment) parentFragment).setStartDate(c.getTime());
		} else if(parentFragment instanceof ReportFragment) {
			((ReportFragment) parentFragment).applyPickedDate(c.getTime());
		}
	}
	
}

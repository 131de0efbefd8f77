package com.pelletix.us.migraineediary.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class BackupDatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {
	
	/**
	 * Static state, so newInstance must run before the dialog is created. Each call replaces the
	 * parent and the initial date for every instance.
	 */
	private static PainDetailsFragment dateReceiverA;
	private static ReportFragment dateReceiverB;
	private static Fragment parentFragment;
	private static Date initialDate;
	
	public BackupDatePickerFragment() {
		
	}
	
	public static BackupDatePickerFragment newInstance(Fragment source, String currentDate) {
		parentFragment = source;
		initialDate = AppUtils.parseDate(currentDate);
		final BackupDatePickerFragment reportDatePickerFragment = new BackupDatePickerFragment();
		
		// Any source that is not a PainDetailsFragment must be a ReportFragment, or this cast
		// throws ClassCastException.
		if(source instanceof PainDetailsFragment) {
			dateReceiverA = (PainDetailsFragment) source;
		} else {
			dateReceiverB = (ReportFragment) source;
		}


		return reportDatePickerFragment;
	}
	@Override  
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    final Calendar c = Calendar.getInstance();
	    c.setTime(BackupDatePickerFragment.initialDate);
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
		// Dispatches on the stored parent's type, so the result goes to the fragment that opened
		// the picker.
		if(parentFragment instanceof PainDetailsFragment) {
			dateReceiverA.setStartDate(c.getTime());
		} else if(parentFragment instanceof ReportFragment) {
			dateReceiverB.applyPickedDate(c.getTime());
		}
	}
	
}

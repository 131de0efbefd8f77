/*
 * Records or edits one headache diary entry on a form of summary rows, holding every value in the
 * `draft` entry until the save button writes it to `HeadacheDatabase`. Tapping a row replaces this
 * fragment with a child screen (intensity, symptoms, triggers, medication, pain after treatment);
 * choices come back through `onActivityResult`, keyed by the request codes given to
 * `setTargetFragment`. Each result sets `restored`, so when the view is rebuilt `restoreViews`
 * redraws the rows from `draft` instead of running `initViews` again. The static `editsMade` flag
 * is raised by touches, clicks and child results, and decides whether the back key asks before
 * discarding.
 */
package com.pelletix.us.migraineediary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.custom.NumberSeekBarDialog;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.EpisodeList;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.model.Trigger;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class PainDetailsFragment extends Fragment {

	/**
	 * Created once in `initViews` and kept across view rebuilds, so `restoreViews` and
	 * `onHiddenChanged` can reuse the same instances.
	 */
	private PainIntensityFragment intensityFragment;
	private MedicationListFragment medicationTimeFragment;
	private PostTreatmentPainFragment painAfterFragment;

	/**
	 * The stored entry loaded from `app.getCurrentEntry()`; only set when `fromCalendar` is true,
	 * and its `score` is used as the headache id for updates, deletes and child arguments.
	 */
	private DiaryEntry existingHeadache;
	/**
	 * The three mode flags come from the fragment arguments: `fromCalendar` edits a stored entry,
	 * while `newFromCalendar` and `newFromMyMigraine` mark a new entry, for which the back key
	 * always asks before discarding.
	 */
	private boolean fromCalendar;
	public boolean newFromCalendar;
	public boolean newFromMyMigraine;

	private HeadacheDatabase headacheRepository;
	/**
	 * Static, so it is shared by every instance. Listeners and child results only ever set it to
	 * true; only save, discard and delete set it back to false.
	 */
	public static boolean editsMade = false;
	public static boolean medicationUpdated = false;
	/**
	 * Static; it is reset to the current time in `onCreateView` and overwritten with the picked
	 * day at midnight in `setStartDate`.
	 */
	private static Date today;

	private SublistView startDateView;
	private SublistView startTimeView;
	private SublistView intensityView;
	private SublistView symptomsView;
	private SublistView triggersView;
	private SublistView medicationTimeView;
	private SublistView painAfterView;
	private SublistView durationView;
	private EditText notesEdit;
	private TimePicker timePicker;
	private Dialog timeDialog;

	/**
	 * The entry being built. Its `date` is the base day for every time calculation below, and the
	 * whole object is passed to the database on save.
	 */
	private final DiaryEntry draft = new DiaryEntry();
	private MigraineApp app;

	/**
	 * Codes of the selected symptoms and triggers. They go to the list screens as arguments and
	 * are replaced by the lists those screens return.
	 */
	private ArrayList<Integer> symptomIds = new ArrayList<>();
	private ArrayList<Integer> triggerIds = new ArrayList<>();

	/**
	 * False on first creation, so `onCreateView` runs `initViews`. It is set true by any child
	 * result or by `onResume` finding an episode list in the app, after which the view is only
	 * restored.
	 */
	private boolean restored = false;

	/**
	 * Swaps in the episode list and shows its size on the medication row.
	 */
	private void setEpisodes(ArrayList<Episode> episodes) {
		draft.episodes = episodes;
		medicationTimeView.setCounterValue(draft.episodes.size());
	}

	/**
	 * An empty list opens the add-medication screen, and a non-empty one opens a new
	 * `MedicationListFragment`, which is also kept in the field.
	 */
	private void bindMedicationClick(List<Episode> episodes) {
		if (episodes.size() == 0) {
			AddMedicationFragment addMedFragment = new AddMedicationFragment();
			medicationTimeView.setOnClickListener(openFragmentListener(addMedFragment));
		} else {
			medicationTimeFragment = new MedicationListFragment();
			medicationTimeView.setOnClickListener(openFragmentListener(medicationTimeFragment));
		}
	}

	/**
	 * Redraws the form after returning from a child screen, whose `replace` transaction destroyed
	 * this view. It reads only `draft` and the id lists, and reuses the intensity and pain-after
	 * fragments built in `initViews`.
	 */
	private void restoreViews() {
		startDateView.setCounterValue(AppUtils.formatDate(draft.date));
		startTimeView.setCounterValue(AppUtils.formatTime(draft.date));

		triggersView.setOnClickListener(openFragmentListener(new TriggerListFragment()));
		symptomsView.setOnClickListener(openFragmentListener(new SymptomsFragment()));

		intensityView.setOnClickListener(openFragmentListener(intensityFragment));
		durationView.setOnClickListener(durationClickListener());
		painAfterView.setOnClickListener(openFragmentListener(painAfterFragment));

		intensityView.setCounterValue(draft.baseline);
		notesEdit.setText(draft.title);

		String peak;
		// A peak of 0 or 1 both show the singular form with the number 1; `save` later reads that
		// shown number back into `draft.peak`.
		if (draft.peak <= 1) {
			peak = getString(R.string.duration_hour, 1);
		} else {
			peak = getString(R.string.duration_hours, draft.peak);
		}
		durationView.setCounterValue(peak);

		if (draft.episodes != null) medicationTimeView.setCounterValue(draft.episodes.size());

		if (symptomIds != null) {
			symptomsView.setCounterValue(symptomIds.size());
		}

		if (triggerIds != null) {
			triggersView.setCounterValue(triggerIds.size());
		}

		updatePainAfterCounter();
	}

	/**
	 * Runs only on the first creation of the view. It sets empty lists on the draft, wires the
	 * child screens, then fills the form in one of three ways: from the stored entry, from a
	 * calendar day, or from the current date and time.
	 */
	private void initViews() {

		draft.symptoms = new ArrayList<>();
		draft.triggers = new ArrayList<>();
		draft.episodes = new ArrayList<>();

		triggersView.setOnClickListener(openFragmentListener(new TriggerListFragment()));
		symptomsView.setOnClickListener(openFragmentListener(new SymptomsFragment()));
		intensityFragment = new PainIntensityFragment();
		intensityView.setOnClickListener(openFragmentListener(intensityFragment));
		Bundle bundleForMedicationList = new Bundle();
		List<Episode> episodeList = draft.episodes;
		EpisodeList wrapper = new EpisodeList((ArrayList<Episode>) episodeList);
		// This argument holds the empty list just created. `openFragmentListener` builds a fresh
		// bundle from the current episodes on every click.
		bundleForMedicationList.putSerializable("MEDICINE_INTAKE_LIST_FOR_PAIN_AFTER", wrapper);
		painAfterFragment = new PostTreatmentPainFragment();
		painAfterFragment.setTargetFragment(PainDetailsFragment.this, 1004);
		painAfterFragment.setArguments(bundleForMedicationList);
		painAfterView.setOnClickListener(openFragmentListener(painAfterFragment));

		String peak;
		if (fromCalendar) {
			// Editing a stored entry: date, peak, episodes, baseline and notes are copied from it
			// into the draft and shown on the rows.
			existingHeadache = app.getCurrentEntry();

			startDateView.setCounterValue(AppUtils.formatDate(existingHeadache.date));
			startTimeView.setCounterValue(AppUtils.formatTime(existingHeadache.date));
			app.setLastDate(existingHeadache.date);
			draft.date = existingHeadache.date;
			draft.peak = existingHeadache.peak;
			draft.episodes = existingHeadache.episodes;
			draft.baseline = existingHeadache.baseline;
			intensityView.setCounterValue(draft.baseline);
			notesEdit.setText(existingHeadache.title);

			if (existingHeadache.peak <= 1) {
				peak = getString(R.string.duration_hour, 1);
			} else {
				peak = getString(R.string.duration_hours, existingHeadache.peak);
			}
			durationView.setCounterValue(peak);

			if (existingHeadache.episodes != null)
				medicationTimeView.setCounterValue(existingHeadache.episodes.size());

			loadSymptomsAndTriggers();
			copySymptomsAndTriggers();
			updatePainAfterCounter();
			// Handing the episodes to the app lets `onResume`, which runs after this view is
			// created, show their count and bind the medication row.
			app.setEntries((ArrayList<Episode>)draft.episodes);
		} else if (newFromCalendar) {
			startTimeView.setCounterValue(AppUtils.getCurrentTimeRounded());

			if (getArguments() != null) {
				// The calendar passes its day as text in the shown pattern; if it cannot be
				// parsed, the draft falls back to the current moment.
				String date = getArguments().getString("calenderdate");
				SimpleDateFormat format = new SimpleDateFormat("M/dd/yyyy, h:mm:ss aa", Locale.US);
				try {
					draft.date = format.parse(date);
				} catch (ParseException e) {
					draft.date = new Date();
				}

				Calendar calen = Calendar.getInstance();
				calen.setTime(draft.date);
				// Hour and minute are replaced again on the next steps: `parseStartTime` takes
				// them from the rounded current time shown on the start-time row, so only the
				// calendar's day survives.
				calen.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
				calen.set(Calendar.HOUR, Calendar.getInstance().get(Calendar.HOUR));
				draft.date = calen.getTime();

				startDateView.setCounterValue(AppUtils.formatDate(draft.date));
				draft.date = parseStartTime(startTimeView.getCounterValue());
				app.setLastDate(draft.date);
				draft.peak = 1;
				durationView.setCounterValue(getString(R.string.duration_hour, draft.peak));

				List<Episode> currentEpisodes = draft.episodes;
				bindMedicationClick(currentEpisodes);
			}
		} else {
			startDateView.setCounterValue(AppUtils.getCurrentDate());
			startTimeView.setCounterValue(AppUtils.getCurrentTimeRounded());
			// `parseStartTime` takes its day from `draft.date`, so the draft needs a date before
			// the call.
			draft.date = new Date();
			draft.date = parseStartTime(startTimeView.getCounterValue());
			app.setLastDate(draft.date);
			durationView.setCounterValue(getString(R.string.duration_hour, 1));
			List<Episode> currentEpisodes = app.getEntries();
			bindMedicationClick(currentEpisodes);
		}

		Bundle bundle = new Bundle();
		int arg = 0;
		// An empty intensity row gives the child screen 0; any other text must be a whole number
		// or `parseInt` throws.
		if (!intensityView.getCounterValue().equals("")) {
			arg = Integer.parseInt(intensityView.getCounterValue());
		}

		bundle.putInt("PAIN_INTENSITY", arg);
		intensityFragment.setTargetFragment(this, 1000);
		intensityFragment.setArguments(bundle);

		if (medicationTimeFragment != null)
			medicationTimeFragment.setTargetFragment(PainDetailsFragment.this, 1001);

		durationView.setOnClickListener(durationClickListener());
	}

	/**
	 * Fills the id lists and the row counts from the stored entry. Its additions to the draft
	 * lists are then replaced by `copySymptomsAndTriggers`, which builds new lists, so the draft
	 * ends up with one copy of each item.
	 */
	private void loadSymptomsAndTriggers() {
		if (existingHeadache.symptoms != null) {
			symptomsView.setCounterValue(existingHeadache.symptoms.size());
			for (int i = 0; i < existingHeadache.symptoms.size(); i++) {
				symptomIds.add(existingHeadache.symptoms.get(i).code);
				draft.symptoms.add(existingHeadache.symptoms.get(i));
			}
		}

		if (existingHeadache.triggers != null) {
			triggersView.setCounterValue(existingHeadache.triggers.size());
			for (int i = 0; i < existingHeadache.triggers.size(); i++) {
				triggerIds.add(existingHeadache.triggers.get(i).code);
				draft.triggers.add(existingHeadache.triggers.get(i));
			}
		}
	}

	/**
	 * Opens a number dialog seeded with the leading number of the duration row, e.g. "3 hours"
	 * gives 3. Each selection updates the unit word (singular below 2), the row text and
	 * `draft.peak`.
	 */
	private OnClickListener durationClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				editsMade = true;
				int start = Integer.parseInt(durationView.getCounterValue().split(" ")[0]);

				final NumberSeekBarDialog dialog = new NumberSeekBarDialog(getActivity(), 1, 71);
				dialog.setUnit((start < 2) ? getString(R.string.hour) : getString(R.string.hours));
				dialog.show(start);
				// The listener is attached after `show`, and values chosen from then on are
				// written back.
				dialog.setListener(new NumberSeekBarDialog.OnValueSelectedListener() {
					@Override
					public void onValueSelected(String value) {
						if (Integer.parseInt(value) < 2) {
							dialog.updateUnit(getString(R.string.hour));
							durationView.setCounterValue(value + " " + getString(R.string.hour));
						} else {
							dialog.updateUnit(getString(R.string.hours));
							durationView.setCounterValue(value + " " + getString(R.string.hours));
						}
						draft.peak = Integer.parseInt(value);
					}
				});
			}
		};
	}

	/**
	 * Re-applies the time shown on the start-time row, such as "h:mm AM", to the day in
	 * `draft.date`. The text must contain a space and a colon.
	 */
	private void applyStartTime() {
		String startTimes = startTimeView.getCounterValue();
		if (startTimes != null) {
			String timePart = startTimes.split(" ")[0];
			String h = timePart.split(":")[0];
			String m = timePart.split(":")[1];
			String ampm = startTimes.split(" ")[1];
			Calendar calen = Calendar.getInstance();
			calen.setTime(draft.date);
			// `Calendar.HOUR` runs 0 to 11, so 12 maps to 0. For example, "12:15 PM" gives HOUR 0
			// with PM, which is 12:15 in the afternoon.
			if (Integer.parseInt(h) == 12) {
				calen.set(Calendar.HOUR, 0);
			} else {
				calen.set(Calendar.HOUR, Integer.parseInt(h));
			}
			calen.set(Calendar.MINUTE, Integer.parseInt(m));
			calen.set(Calendar.SECOND, 0);

			if (ampm.equalsIgnoreCase("AM")) {
				calen.set(Calendar.AM_PM, Calendar.AM);
			} else {
				calen.set(Calendar.AM_PM, Calendar.PM);
			}

			draft.date = calen.getTime();
		}
	}

	/**
	 * Accepts only an onset strictly before now; a time equal to now counts as the future. The
	 * clone leaves `draft.date` untouched. When the row has no text, the check passes.
	 */
	private boolean isStartTimeValid() {
		String startTimes = startTimeView.getCounterValue();
		if (startTimes != null) {
			Date currentTime = new Date(System.currentTimeMillis());
			Date selectTime = (Date) draft.date.clone();
			Calendar calen = Calendar.getInstance();
			calen.setTime(selectTime);

			if (calen.getTime().before(currentTime))
				return true;
			else {
				DialogHelper.showMessage(getActivity(), null, this.getResources().getString(R.string.cannot_select_future_time_for_onset));
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows 1 when any episode has a nonzero `locationCode` or `durationHours`, otherwise 0. A
	 * null episode list leaves the row unchanged.
	 */
	private void updatePainAfterCounter() {
		if (draft.episodes != null) {
			boolean contains = false;
			for (int i = 0; i < draft.episodes.size(); i++) {
				if (draft.episodes.get(i).locationCode != 0 || draft.episodes.get(i).durationHours != 0) {
					contains = true;
				}
			}

			if (contains)
				painAfterView.setCounterValue(1);
			else
				painAfterView.setCounterValue(0);
		}
	}

	/**
	 * Builds new draft lists that hold the same item objects as the stored entry. It does nothing
	 * when the fragment is not editing a stored entry.
	 */
	private void copySymptomsAndTriggers() {
		if (fromCalendar) {
			draft.symptoms = new ArrayList<>();
			draft.triggers = new ArrayList<>();

			if (existingHeadache.symptoms != null) {
				for (int i = 0; i < existingHeadache.symptoms.size(); i++) {
					draft.symptoms.add(existingHeadache.symptoms.get(i));
				}
			}

			if (existingHeadache.triggers != null) {
				for (int i = 0; i < existingHeadache.triggers.size(); i++) {
					draft.triggers.add(existingHeadache.triggers.get(i));
				}
			}
		}
	}

	private boolean isDateMissing() {
		return (draft.date == null);
	}

	/**
	 * Builds the arguments and the target request code when the row is clicked, not when the
	 * listener is made, so the child screen sees the current ids and episodes. Codes: 1002
	 * symptoms, 1003 triggers, 1004 pain after treatment.
	 */
	private OnClickListener openFragmentListener(final Fragment f) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Fragment f1;
				final Bundle args;

				if (f instanceof SymptomsFragment) {
					f1 = f;
					f1.setTargetFragment(PainDetailsFragment.this, 1002);

					Bundle args1 = new Bundle();
					args1.putIntegerArrayList("symptoms_selected_ids", symptomIds);
					args = args1;
					f1.setArguments(args);
				} else {
					if (f instanceof TriggerListFragment) {
						Bundle args1 = new Bundle();
						args1.putIntegerArrayList("triggers_selected_ids", triggerIds);
						f1 = f;
						args = args1;
						f1.setArguments(args);
						f1.setTargetFragment(PainDetailsFragment.this, 1003);
					} else {
						if (f instanceof PostTreatmentPainFragment) {
							Bundle bundleForMedicationList = new Bundle();
							List<Episode> episodeList = draft.episodes;
							EpisodeList wrapper = new EpisodeList((ArrayList<Episode>) episodeList);
							bundleForMedicationList.putSerializable("MEDICINE_INTAKE_LIST_FOR_PAIN_AFTER", wrapper);
							// `show_pop_up` is added only while the relevant `sequence` is 0; a
							// 1004 result sets it to 1, so this happens until the first pain-after
							// result comes back.
							if (existingHeadache != null) {
								bundleForMedicationList.putInt("headache_id", existingHeadache.score);
								if (existingHeadache.sequence == 0)
									bundleForMedicationList.putBoolean("show_pop_up", true);
							} else {
								if (draft.sequence == 0)
									bundleForMedicationList.putBoolean("show_pop_up",  true);
							}
							f1 = f;
							args = bundleForMedicationList;
							f1.setArguments(args);
							f1.setTargetFragment(PainDetailsFragment.this, 1004);
						} else {
							// The medication list gets a headache id only when editing a stored
							// entry. Its target code 1001 is set in `initViews`, and only if the
							// fragment existed then.
							if (f instanceof MedicationListFragment) {
								if (fromCalendar) {
									final Bundle args1 = new Bundle();
									args1.putInt("headacheId", existingHeadache.score);
									f1 = f;
									args = args1;
									f1.setArguments(args);
								} else {
									f1 = f;
								}
							} else {
								if (f instanceof AddMedicationFragment) {
									final Bundle args1 = new Bundle();
									args1.putBoolean("from_settings_screen", false);
									f1 = f;
									args = args1;
									f1.setArguments(args);
								} else {
									f1 = f;
								}
							}
						}
					}
				}

				// `replace` with a back-stack entry means that popping the stack recreates this
				// fragment's view, which is why `restoreViews` exists.
				final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragmentMain, f1).addToBackStack(null);
				ft.commit();
			}
		};
	}

	/**
	 * Combines the day of `draft.date` with the hour and minute parsed from "h:mm aa" text and
	 * clears the seconds. For example, "2:30 PM" sets HOUR_OF_DAY 14 and MINUTE 30. Text that
	 * cannot be parsed uses the current time instead.
	 */
	private Date parseStartTime(String time) {
		Calendar calen1 = Calendar.getInstance();
		calen1.setTime(draft.date);
		Calendar calen2 = Calendar.getInstance();
		Date timeOnly;
		SimpleDateFormat format = new SimpleDateFormat("h:mm aa", Locale.US);
		try {
			timeOnly = format.parse(time);
		} catch (ParseException e) {
			timeOnly = new Date();
			e.printStackTrace();
		}
		calen2.setTime(timeOnly);

		calen1.set(Calendar.HOUR_OF_DAY, calen2.get(Calendar.HOUR_OF_DAY));
		calen1.set(Calendar.MINUTE, calen2.get(Calendar.MINUTE));
		calen1.set(Calendar.SECOND, 0);
		return calen1.getTime();
	}

	/**
	 * Shows a custom dialog holding a `MinuteIntervalTimePicker` that starts at the time parsed
	 * from the row text, or at now if parsing fails. Its OK and cancel buttons share
	 * `timeDialogClickListener`.
	 */
	private void showTimePicker(final String time) {
		timeDialog = new Dialog(getActivity());
		timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timeDialog.setCanceledOnTouchOutside(false);
		timeDialog.setContentView(R.layout.dialog_time_picker);
		Button btnOk = (Button) timeDialog.findViewById(R.id.ok_button);
		Button btnCancel = (Button) timeDialog.findViewById(R.id.cancel_button);
		LinearLayout timePickerLayout = (LinearLayout) timeDialog.findViewById(R.id.layout_time);

		btnOk.setOnClickListener(timeDialogClickListener);
		btnCancel.setOnClickListener(timeDialogClickListener);

		timePicker = new MinuteIntervalTimePicker(getActivity());
		Calendar calen = Calendar.getInstance();

		calen.setTime(new Date());

		Date timeOnly;
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
		try {
			timeOnly = sdf.parse(time);
		} catch (ParseException e) {
			timeOnly = new Date();
		}

		calen.setTime(timeOnly);

		timePicker.setIs24HourView(false);
		// the picker's minute value is given in 5-minute steps
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			timePicker.setHour(calen.get(Calendar.HOUR_OF_DAY));
			// For example, 10:35 gives the picker the minute value 7.
			timePicker.setMinute(calen.get(Calendar.MINUTE) / 5);
		}
		else {
			timePicker.setCurrentHour(calen.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calen.get(Calendar.MINUTE) / 5);
		}

		timePickerLayout.addView(timePicker);
		timeDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the mode flags, binds the row views, then chooses between `initViews` and
		// `restoreViews` based on `restored`.
		app = (MigraineApp) getActivity().getApplication();
		today = new Date();
		today.setTime(System.currentTimeMillis());
		getActivity().setTitle(getString(R.string.title_registration_blank));

		View root = inflater.inflate(R.layout.fragment_registration_blank, container, false);

		if (getArguments() != null) {
			fromCalendar = getArguments().getBoolean("fromcalender");
			newFromCalendar = getArguments().getBoolean("newfromcalender");
			newFromMyMigraine = getArguments().getBoolean("newFromMyMigrane");
		}

		// On first creation this clears any episode list left in the app, so `onResume` does not
		// bind entries from an earlier session.
		if (!restored) app.setEntries(null);

		headacheRepository = HeadacheDatabase.getInstance(getActivity());

		startDateView = (SublistView) root.findViewById(R.id.painDetailsStartDate);
		startTimeView = (SublistView) root.findViewById(R.id.painDetailsStartTime);
		intensityView = (SublistView) root.findViewById(R.id.painDetails_pain_intensity);
		symptomsView = (SublistView) root.findViewById(R.id.painDetails_symptoms);
		triggersView = (SublistView) root.findViewById(R.id.painDetails_triggers);
		medicationTimeView = (SublistView) root.findViewById(R.id.painDetails_medication_time_taken);
		painAfterView = (SublistView) root.findViewById(R.id.painDetails_pain_after);
		durationView = (SublistView) root.findViewById(R.id.painDetails_duration_of_migraine);
		notesEdit = (EditText) root.findViewById(R.id.painDetailsNotesEdit);
		notesEdit.setOnKeyListener(keyListener);
		notesEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editsMade = true;
				if (v.getId() == R.id.painDetailsNotesEdit) {
					// When the notes hold text, the parent is stopped from taking the gesture so
					// the text field can scroll; releasing the finger hands touches back.
					// Returning false lets the field still handle the touch itself.
					if (!notesEdit.getText().toString().isEmpty()) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				return false;
			}
		});

		Button btnSaveHeadache = (Button) root.findViewById(R.id.btnsaveHeadache);

		if (!restored) {
			initViews();
		} else {
			restoreViews();
		}

		// The root must be focusable and focused for its key listener to receive the back key.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(keyListener);

		startDateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editsMade = true;
				String date = startDateView.getCounterValue();
				// The date picker receives this fragment and the current date text.
				BackupDatePickerFragment datePickerFragment = BackupDatePickerFragment.newInstance(PainDetailsFragment.this, date);
				datePickerFragment.show(getFragmentManager(), "datePicker");
			}
		});

		startTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editsMade = true;
				String time = startTimeView.getCounterValue();
				showTimePicker(time);
			}
		});

		btnSaveHeadache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set before the request code is checked, so any returning result marks the view for
		// restoring. In each branch, `editsMade` can only go from false to true.
		restored = true;

		if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
			// Only the draft changes here; the intensity row shows the new value when
			// `restoreViews` runs.
			draft.baseline = data.getIntExtra("PAIN_INTENSITY", 0);
			if (!editsMade) editsMade = data.getBooleanExtra("change_detected_value", false);
			return;
		}

		if (requestCode == 1004 && resultCode == Activity.RESULT_OK && data != null) {
			EpisodeList wrapper = (EpisodeList) data.getSerializableExtra("MEDICATION_LIST_PAIN_AFTER_TREATMENT");
			draft.episodes = wrapper.getEpisodes();
			if (!editsMade) editsMade = data.getBooleanExtra("change_detected_value", false);
			// A stored entry records that the popup was shown in the database. A new entry only
			// flags the draft, and only if at least one episode came back.
			if (fromCalendar) { //Already in database, set flag
				existingHeadache.sequence = 1;
				headacheRepository.markPopupShown(existingHeadache.score);
			} else {
				if (draft.episodes.size() > 0) {//Not yet in database, flag if there's at least one episode
					draft.sequence = 1;
				}
			}
			updatePainAfterCounter();
			return;
		}

		if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
			symptomIds.clear();
			// The returned list replaces the ids. The draft symptoms are rebuilt as new objects
			// that carry only the code.
			symptomIds = data.getExtras().getIntegerArrayList("symptoms_selected_ids");
			
			if (!editsMade) editsMade = data.getBooleanExtra("change_detected_value", false);

			draft.symptoms.clear();

			for (int i = 0; i < symptomIds.size(); i++) {
				Symptom s = new Symptom();
				s.code = symptomIds.get(i);
				draft.symptoms.add(s);
			}
		} else if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null) {
			triggerIds.clear();
			triggerIds = data.getExtras().getIntegerArrayList("triggers_selected_ids");
			
			if (!editsMade) editsMade = data.getBooleanExtra("change_detected_value", false);

			draft.triggers.clear();
			
			for (int i = 0; i < triggerIds.size(); i++) {
				Trigger t = new Trigger();
				t.code = triggerIds.get(i);
				draft.triggers.add(t);
			}
		} else
			return;

		HomeActivity activity = (HomeActivity) getActivity();
		activity.updateMenuItems(this);
	}

	/**
	 * Handles only the back key on key-up and always consumes it. An open drawer is closed first.
	 * A new entry always asks before discarding; an existing one is popped straight away unless
	 * `editsMade` is set.
	 */
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP &&
					keyCode == KeyEvent.KEYCODE_BACK) {
				HomeActivity activity = (HomeActivity) getActivity();
				if (activity.isDrawerOpen()) {
					activity.closeDrawer();
				} else {
					if (newFromCalendar || newFromMyMigraine) {
						DialogHelper.showChoice(getActivity(), null, getResources().getString(R.string.discard_migraine_dialog),
								getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}, getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								editsMade = false;
								getFragmentManager().popBackStack();
							}
						});
					} else {
						if (!editsMade) {
							getFragmentManager().popBackStack();
						} else {
							DialogHelper.showChoice(getActivity(), null, getResources().getString(R.string.discard_edits_dialog),
									getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}, getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									editsMade = false;
									getFragmentManager().popBackStack();
								}
							});
						}
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Cancel just dismisses the dialog. OK builds the picked time on the day in `draft.date` and
	 * keeps it only if it is before now; otherwise a message is shown and the dialog still closes.
	 * Other view ids return without dismissing.
	 */
	private final OnClickListener timeDialogClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel_button:
					break;
				case R.id.ok_button:
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(draft.date);
					int minutes = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
						calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
						minutes = timePicker.getMinute();
					}
					else {
						calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
						minutes = timePicker.getCurrentMinute();
					}

					calendar.set(Calendar.MINUTE, minutes);
					calendar.set(Calendar.SECOND, 0);

					Date current = calendar.getTime();

					if (current.before(new Date(System.currentTimeMillis()))) {
						draft.date = current;
						app.setLastDate(current);
						startTimeView.setCounterValue(AppUtils.formatTime(current));
					} else {
						DialogHelper.showMessage(getActivity(), null, getResources().getString(R.string.cannot_select_future_time_for_onset));
					}

					break;
				default:
					return;
			}
			timeDialog.dismiss();
		}
	};

	/**
	 * Takes the picked day at midnight. If that is before now, the shown start time is applied to
	 * it and the result checked. For example, picking today with "11:00 PM" shown at 3 PM fails
	 * the check, and the draft goes back to `app.getLastDate()`. A future day is refused with a
	 * message, with the draft unchanged.
	 */
	public void setStartDate(Date selectedDate) {
		Calendar c = Calendar.getInstance();
		c.setTime(selectedDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		PainDetailsFragment.today = c.getTime();
		if (PainDetailsFragment.today.getTime() < Calendar.getInstance().getTimeInMillis()) {
			draft.date = PainDetailsFragment.today;
			applyStartTime();
			if (isStartTimeValid()) {
				app.setLastDate(draft.date);
				startDateView.setCounterValue(AppUtils.formatDate(draft.date));
			} else {
				draft.date = app.getLastDate();
			}
		} else {
			DialogHelper.showMessage(getActivity(), null, getResources().getString(R.string.cannot_select_future_time_for_onset));
		}
	}

	/**
	 * After confirmation, a stored entry is deleted along with its related records by its `score`
	 * and cleared from the app. A new entry is only popped, without touching the database.
	 */
	public void confirmDeleteHeadache() {
		DialogHelper.showChoice(getActivity(), null, getString(R.string.alert_deleting_headache),
				getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (fromCalendar) {
					HeadacheDatabase hd = HeadacheDatabase.getInstance(getActivity());
					hd.deleteHeadacheCascade(existingHeadache.score);
					app.clearCurrentEntry();
					getFragmentManager().popBackStack();
					editsMade = false;
				} else {
					getFragmentManager().popBackStack();
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * Requires a past start time and a whole-number intensity row. `editsMade` is cleared before
	 * the date check. A stored entry is updated with its original `score` and `sequence`; a new
	 * one is inserted. Then the stack is popped and the completion screen is shown.
	 */
	public void save() {
		if (isStartTimeValid()) {
			editsMade = false;
			draft.baseline = Integer.parseInt(intensityView.getCounterValue());
			draft.title = notesEdit.getText().toString();

			String peak_str = durationView.getCounterValue();
			// The peak is the leading number of the duration text, e.g. "5 hours" gives 5.
			String[] arr = peak_str.split(" ");
			if (arr[0] != null && !arr[0].isEmpty())
				draft.peak = Integer.parseInt(arr[0]);

			if (!isDateMissing()) {
				if (fromCalendar) {
					draft.score = existingHeadache.score;
					draft.sequence = existingHeadache.sequence;
					headacheRepository.updateHeadache(this.draft);
				} else {
					headacheRepository.insertHeadache(this.draft);
				}
				getFragmentManager().popBackStack();
				HomeActivity activity = (HomeActivity) getActivity();
				LogCompleteFragment fragment = new LogCompleteFragment();
				activity.replaceFragment(fragment);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the medication count comes from the database's pending
        // intakes, the symptom and trigger rows are set to 0, and intensity is read from the kept
        // intensity fragment.
        if(!hidden) {
		    medicationTimeView.setCounterValue(headacheRepository.getPendingIntakeCount());
		    symptomsView.setCounterValue(0);
		    triggersView.setCounterValue(0);
		    intensityView.setCounterValue(intensityFragment.getPainIntensity());
	    }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		HomeActivity activity = (HomeActivity) getActivity();
		// Lets the host activity rebuild its options menu for this screen.
		activity.refreshOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An episode list held by the app marks the view as restored and sets the medication count
		// and click target.
		if (app.getEntries() != null) {
			restored = true;
			setEpisodes(app.getEntries());
			bindMedicationClick(app.getEntries());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard opened for the notes field whenever the fragment leaves the
		// foreground.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
	}
}

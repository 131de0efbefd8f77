/*
 * Hosts the diary's screens as support fragments in R.id.fragmentMain, switched from a five-row
 * navigation drawer, and drives two action bar items whose meaning depends on the fragment shown.
 * onCreate seeds the database once, schedules notifications once, builds the drawer and opens row
 * 2 on a fresh start. Android calls onPrepareOptionsMenu, which runs updateMenuItems to choose
 * each item's visibility and icon for the current fragment. Taps on the items go to handleMenuIcon
 * and handleMenuIcon1, which act by fragment type and, for the first item, by which icon it shows.
 * A static reference to the last created instance and the shared AppFlags.active flag tie this
 * activity to other code.
 */
package com.pelletix.us.migraineediary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelletix.us.migraineediary.PreferencesStore;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.adapter.DrawerAdapter;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.AddMedicationFragment;
import com.pelletix.us.migraineediary.fragments.AddMedicationFragment2;
import com.pelletix.us.migraineediary.fragments.BackupSettingsFragment;
import com.pelletix.us.migraineediary.fragments.CalendarFragment;
import com.pelletix.us.migraineediary.fragments.HeadacheTabsFragment;
import com.pelletix.us.migraineediary.fragments.InfoFragment;
import com.pelletix.us.migraineediary.fragments.LogCompleteFragment;
import com.pelletix.us.migraineediary.fragments.MedicationFragment;
import com.pelletix.us.migraineediary.fragments.MedicationListFragment;
import com.pelletix.us.migraineediary.fragments.MedicationSelectFragment;
import com.pelletix.us.migraineediary.fragments.MyMigraineFragment;
import com.pelletix.us.migraineediary.fragments.NoMenuFragment;
import com.pelletix.us.migraineediary.fragments.PainDetailsFragment;
import com.pelletix.us.migraineediary.fragments.PainIntensityFragment;
import com.pelletix.us.migraineediary.fragments.PinEntryFragment;
import com.pelletix.us.migraineediary.fragments.PinSettingsFragment;
import com.pelletix.us.migraineediary.fragments.PostTreatmentPainFragment;
import com.pelletix.us.migraineediary.fragments.ReportFragment;
import com.pelletix.us.migraineediary.fragments.SettingsFragment;
import com.pelletix.us.migraineediary.fragments.SymptomsFragment;
import com.pelletix.us.migraineediary.fragments.TermsPrivacyFragment;
import com.pelletix.us.migraineediary.fragments.TriggerListFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Medication;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.model.NavItem;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.model.Trigger;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends FragmentActivity {

    /**
     * The drawer view passed to each closeDrawer and isDrawerOpen call.
     */
    private LinearLayout drawerContainer;
    /**
     * True only when onDrawerOpened hid menuIcon1, so onDrawerClosed knows to show it again.
     */
    private boolean menuIcon1WasHidden;
    private TextView emailView;
    private Runnable pendingAction;
    /**
     * True only when onDrawerOpened hid menuIcon; a drawer row click clears it, as it does
     * menuIcon1WasHidden.
     */
    private boolean menuIconWasHidden;
    private DrawerLayout drawerLayout;
    private TextView usernameView;
	private ActionBarDrawerToggle drawerToggle;
	private CharSequence originalTitle;
	private CharSequence currentTitle;
	private ListView drawerList;
 	/**
 	 * Drawer rows use entries 1 to 5 as labels, for rows 0 to 4.
 	 */
 	private String[] navTitles;

	private ArrayList<NavItem> navItems;
	/**
	 * Set in onCreate, so getContext returns null until the first HomeActivity is created and then
	 * the most recently created one.
	 */
	private static Activity activity ; 

    public static Context getContext() {
       return activity;
    }

	private MenuItem menuIcon;
	private MenuItem menuIcon1;
	public final ArrayList<Medicine> dbItems = new ArrayList<Medicine>();
	private final List<RadioButton> navRadioButtons = new ArrayList<RadioButton>();

	/**
	 * Fragments set this through setBackPressHandled to keep onBackPressed from finishing the
	 * activity; it is reset after every back press, so it covers one press.
	 */
	private boolean backPressHandled = false;

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clearing both flags before opening a row keeps onDrawerClosed from showing the items
			// it hid when the drawer opened.
			menuIconWasHidden = false;
			menuIcon1WasHidden = false;
			openDrawerItem(position);
		}

	}

	/**
	 * Each position builds the screen of its row, as syncNavIcons pairs them, and lights only that
	 * row's icon.
	 */
	private void openDrawerItem(int position) {
		Fragment fragment = null;
		resetNavIcons();
		switch (position) {
		case 0:
			 fragment = new MyMigraineFragment();
			 navItems.get(position).setIconRes(R.drawable.headache_on);
			break;
		case 1:
			 fragment = new HeadacheTabsFragment();
			 navItems.get(position).setIconRes(R.drawable.calendar_on);
			break;
		
		case 2:
			
			 fragment = new ReportFragment();
			 navItems.get(position).setIconRes(R.drawable.reports_on);
			break;
		case 3:
			 fragment = new SettingsFragment();
			 navItems.get(position).setIconRes(R.drawable.settings_on);
			break;
		case 4:
			 fragment = new InfoFragment();
			 navItems.get(position).setIconRes(R.drawable.info_on);
			break;
		}
		// A new adapter is built from navItems so the changed icons are drawn.
		refreshNavAdapter();
		// Positions other than 0 to 4 leave fragment null, so only the icon reset happens.
		if (fragment != null) {
			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);
			setTitle(navTitles[position]);
			drawerLayout.closeDrawer(drawerContainer);
			final Fragment pendingFragment = fragment;
			// The swap is posted 300 ms after the drawer is told to close; replaceFragment puts
			// each drawer choice on the back stack.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					replaceFragment(pendingFragment);
				}
			}, 300);
		} 
	}

	/**
	 * onDrawerOpened hides each visible action item and records it in the *WasHidden flags.
	 * onDrawerClosed re-shows only those items, so items hidden for other reasons stay hidden.
	 */
	private void setupDrawerToggle() {
		// The same string is passed as both the open and the close description.
		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, R.string.app_name, R.string.app_name
		) {

			@Override
			public void onDrawerOpened(View view) {
				//hide keyboard
                AppUtils.hideKeyboard(HomeActivity.this, view);
				if (getActionBar() != null) {
					getActionBar().setTitle(
							currentTitle);
				}
				// Name and email are reread from preferences on each opening, so values saved
				// elsewhere appear.
				updateUserInfo();
				if (menuIcon.isVisible()) {
					menuIconWasHidden = true;
					menuIcon.setVisible(false);
				}
				if (menuIcon1.isVisible()) {
					menuIcon1WasHidden = true;
					menuIcon1.setVisible(false);
				}
			}

			@Override
			public void onDrawerClosed(View view) { 
				if (getActionBar() != null) {
					getActionBar().setTitle(
							currentTitle);
				}
				
				if (menuIconWasHidden) {
					menuIcon.setVisible(true);
					menuIconWasHidden = false;
				}
				if (menuIcon1WasHidden) {
					menuIcon1.setVisible(true);
					menuIcon1WasHidden = false;
				}
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);

	}

	private void setupNavDrawer() {
		navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        TypedArray navIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		drawerContainer = (LinearLayout) findViewById(R.id.slide_layout);
		navItems = new ArrayList<NavItem>();
		// The row order here must match the positions in openDrawerItem and the indices in
		// resetNavIcons and syncNavIcons.
		navItems.add(new NavItem(navTitles[1], navIcons.getResourceId(0, -1)));
		navItems.add(new NavItem(navTitles[2], navIcons.getResourceId(1, -1)));
		navItems.add(new NavItem(navTitles[3], navIcons.getResourceId(2, -1)));
		navItems.add(new NavItem(navTitles[4], navIcons.getResourceId(3, -1)));
		navItems.add(new NavItem(navTitles[5], navIcons.getResourceId(4, -1)));
		// The TypedArray is released once all five icon ids are read.
		navIcons.recycle();

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

	}

	private void showSetupCompleteAlert() {
		DialogHelper.showMessage(this, null, getResources().getString(R.string.alert_app_setup_complete));
	}

	private void updateUserInfo() {
		// Each value defaults to an empty string when the key has never been saved.
		usernameView.setText((String) Preferences.getPreference(
				HomeActivity.this, "user_name", ""));
		emailView.setText((String) Preferences.getPreference(
				HomeActivity.this, "email", ""));
	}

	private void refreshNavAdapter() {
		DrawerAdapter adapter = new DrawerAdapter(getApplicationContext(),
				navItems);
		drawerList.setAdapter(adapter);
	}

	/**
	 * Checks fragment types first and only then the icon menuIcon shows. Drawables loaded from the
	 * same resource share one constant state, so comparing states tells which icon updateMenuItems
	 * or this method last set. On a SymptomsFragment, a tap on the edit icon enters edit mode and
	 * swaps in the delete icon, so the next tap goes to the delete branch.
	 */
	private void handleMenuIcon() {
		if (getCurrentFragment() instanceof PainDetailsFragment) {
			PainDetailsFragment fragment = (PainDetailsFragment) getCurrentFragment();
			fragment.confirmDeleteHeadache();

		} else if (getCurrentFragment() instanceof MedicationListFragment) {
            // On the medication list menuIcon shows the plus icon, so a tap opens
            // AddMedicationFragment.
            menuIcon1.setVisible(false);
			MedicationListFragment fragment = (MedicationListFragment) getCurrentFragment();
			fragment.clearCheckboxes();
			AddMedicationFragment f = new AddMedicationFragment();
			Bundle data = new Bundle();
			data.putBoolean("from_settings_screen", false);
			f.setArguments(data);
            FragmentManager fragmentManager = getSupportFragmentManager();
			// The pop is queued before the new transaction, so the add screen takes the list's
			// back stack entry instead of stacking above it.
			fragmentManager.popBackStack();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.addToBackStack(null);
			ft.replace(R.id.fragmentMain, f);
			ft.commit();


        } else if (getCurrentFragment()instanceof MedicationSelectFragment) {
			MedicationSelectFragment fragment = (MedicationSelectFragment)getCurrentFragment();
			fragment.clearChecks();
			MedicationFragment f = new MedicationFragment();
			// replaceFragment passes settings or target data from the MedicationSelectFragment
			// still shown.
			replaceFragment(f);
		} else if (menuIcon.getIcon().getConstantState() == ContextCompat.getDrawable(
				HomeActivity.this,
				android.R.drawable.ic_menu_save).getConstantState()) {
			if (getCurrentFragment() instanceof SymptomsFragment) {
				SymptomsFragment fragment = (SymptomsFragment) getCurrentFragment();
				// An item is added only while the fragment's input area is visible.
				if (fragment.getEditLayoutVisibility() == View.VISIBLE) {
					((SymptomsFragment) getCurrentFragment()).addSymptom();
				}
			} else if (getCurrentFragment() instanceof TriggerListFragment) {
				TriggerListFragment fragment = (TriggerListFragment) getCurrentFragment();
				if (fragment.getEditLayoutVisibility() == View.VISIBLE) {
					((TriggerListFragment) getCurrentFragment())
							.addItemFromInput();
				}
			} else if (getCurrentFragment() instanceof SettingsFragment) {
				SettingsFragment fragment = (SettingsFragment) getCurrentFragment();
				fragment.saveProfile();
			}
		}else if (menuIcon != null && menuIcon.getIcon().getConstantState() != null && menuIcon.getIcon()
				.getConstantState().equals(ContextCompat.getDrawable(this,
						android.R.drawable.ic_menu_edit).getConstantState())) {
			if (getCurrentFragment() instanceof SymptomsFragment) {
				((SymptomsFragment) getCurrentFragment()).enterEditMode();
				setTitle(getResources().getString(R.string.title_symptoms_edit));
			} else if (getCurrentFragment() instanceof TriggerListFragment) {
				((TriggerListFragment) getCurrentFragment()).showEditMode();
				setTitle(getResources().getString(R.string.title_triggers_edit));
			}

			// After edit mode starts the icon becomes delete, so the next tap takes the delete
			// branch.
			menuIcon.setIcon(ContextCompat.getDrawable(
					HomeActivity.this,
					android.R.drawable.ic_menu_delete));
		} else if (menuIcon.getIcon().getConstantState() == ContextCompat.getDrawable(
				HomeActivity.this,
				android.R.drawable.ic_menu_delete).getConstantState()) {

			if (getCurrentFragment() instanceof SymptomsFragment) {
				((SymptomsFragment) getCurrentFragment()).deleteSelectedSymptoms();
			} else if (getCurrentFragment() instanceof TriggerListFragment) {
				((TriggerListFragment) getCurrentFragment()).confirmDeleteSelected();
			}
		}
	}

	/**
	 * Runs whatever the second item means on each screen: cancel editing on the symptom and
	 * trigger lists, remove or delete the selection on the medication screens, save on pain
	 * details.
	 */
	private void handleMenuIcon1() {
		if (getCurrentFragment() instanceof SymptomsFragment) {
			(((SymptomsFragment) getCurrentFragment()))
					.cancelEdit();
		} else if (getCurrentFragment() instanceof TriggerListFragment) {
			(((TriggerListFragment) getCurrentFragment()))
					.cancelEdit();
		} else if (getCurrentFragment() instanceof MedicationListFragment) {
            MedicationListFragment fragment = (MedicationListFragment)getCurrentFragment();
            fragment.removeSelected();
        } else if (getCurrentFragment() instanceof MedicationSelectFragment) {
            MedicationSelectFragment fragment = (MedicationSelectFragment)getCurrentFragment();
            fragment.confirmDelete();
        } else if (getCurrentFragment() instanceof PainDetailsFragment) {
            PainDetailsFragment fragment = (PainDetailsFragment)getCurrentFragment();
            fragment.save();
        }
	}

	/**
	 * Indices 0 to 4 are the drawer rows built in setupNavDrawer, in that order.
	 */
	private void resetNavIcons() {
		navItems.get(0).setIconRes(R.drawable.headache_off);
		navItems.get(1).setIconRes(R.drawable.calendar_off);
		navItems.get(2).setIconRes(R.drawable.reports_off);
		navItems.get(3).setIconRes(R.drawable.settings_off);
		navItems.get(4).setIconRes(R.drawable.info_off);

	}

    /**
     * Seeding is guarded by a PreferencesStore flag that is set only after every insert. If an
     * insert throws, the flag stays unset and the whole seed runs again on the next launch.
     */
    private void seedDatabaseIfNeeded() {
        PreferencesStore preferences = new PreferencesStore(this);
        if (!preferences.isDbCreated()) {
            HeadacheDatabase database = HeadacheDatabase.getInstance(this);
            Symptom dummySymptom =  new Symptom();
            dummySymptom.description = "DB-KEY";
            Trigger dummyTrigger =  new Trigger();
            dummyTrigger.description = "DB-KEY";
            Medication dummyMedication =  new Medication();
            dummyMedication.dose = "DB-KEY";
            String [] defaultSymptoms = getResources().getStringArray(R.array.symptoms_array);
            String[] defaultTriggers = getResources().getStringArray(R.array.triggers_array);
            String [] defaultOtherTreatments = getResources().getStringArray(R.array.other_treatments_array);
            Symptom symptom =  null;
            for (String newSymptom : defaultSymptoms) {
                symptom = new Symptom();
                symptom.name = newSymptom;
                // Seeded symptoms start with severity 0, and seeded triggers with weight 0.
                symptom.severity = 0;
                database.insertSymptom(symptom);
            }
            Trigger trigger = null;
            for (String newTrigger : defaultTriggers) {
                trigger = new Trigger();
                trigger.name = newTrigger;
                trigger.weight = 0;
                database.insertTrigger(trigger);
            }
            Medication medication = null;

            for (String otherTreatment : defaultOtherTreatments) {
                medication = new Medication();
                medication.name = otherTreatment;
                database.insertOtherTreatment(medication);
            }
            preferences.markDbCreated();
        }
    }

    /**
     * Returns null while the container holds no fragment, for example after the last back stack
     * entry is popped.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }


    public void setBackPressHandled(boolean handled) {
        this.backPressHandled = handled;
    }

	/**
	 * Every replacement goes on the back stack. A MedicationFragment may only be passed while a
	 * MedicationSelectFragment is shown, since the current fragment is cast to that type. It then
	 * gets either a from_settings_screen flag or the current fragment's target, with request code
	 * 1000.
	 */
	public void replaceFragment(Fragment f){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (f instanceof MedicationFragment) {
			MedicationSelectFragment fragment = (MedicationSelectFragment) getCurrentFragment();
			if (fragment.fromSettings) {
				Bundle data = new Bundle();
				data.putBoolean("from_settings_screen", true);
				f.setArguments(data);
			} else
				f.setTargetFragment(getCurrentFragment().getTargetFragment(), 1000);
		}
		ft.addToBackStack(null);
		ft.replace(R.id.fragmentMain, f);
		ft.commit();
	}


	public void setMenuIcon1Enabled(boolean value){
		menuIcon1.setEnabled(value);
	}

	/**
	 * Only the row's checked state changes; icons stay as they are until syncNavIcons runs.
	 */
	public void selectNavItem(int index) {
		clearPendingAction();
		drawerList.setItemChecked(index, true);
	}

    /**
     * Does nothing until onCreateOptionsMenu has found both items. Both are hidden first and
     * menuIcon1 is enabled, so each branch only shows what its screen needs, and fragments matched
     * by no branch show neither item.
     */
    public void updateMenuItems(Fragment currentFragment) {
        if (menuIcon1 != null) {
		menuIcon1.setEnabled(true);
		menuIcon1.setVisible(false);
            if (menuIcon != null) {
        menuIcon.setVisible(false);
            if (currentFragment instanceof PainDetailsFragment) {
            PainDetailsFragment fragment = (PainDetailsFragment) currentFragment;
            // A headache entry created from the calendar or the My Migraine screen gets no delete
            // icon, only the save item.
            if (fragment.newFromCalendar || fragment.newFromMyMigraine) {
                menuIcon.setVisible(false);
            } else {
                menuIcon.setVisible(true);
                menuIcon.setIcon(ContextCompat.getDrawable(this,
                        android.R.drawable.ic_menu_delete));
            }
            menuIcon1.setVisible(true);
            menuIcon1
                    .setIcon(ContextCompat.getDrawable(
                            this,
                            android.R.drawable.ic_menu_save));
        } else if (currentFragment instanceof MyMigraineFragment) {
            if (menuIcon == null) {
                return;
            }
            menuIcon.setVisible(false);

        } else if (currentFragment instanceof SymptomsFragment) {
            // Three states: the list has user symptoms, giving delete plus accept; the user list
            // is empty, giving accept only; or neither, giving the edit icon with menuIcon1
            // hidden.
            menuIcon.setVisible(true);
            if (((SymptomsFragment) getCurrentFragment())
                    .hasUserSymptoms()) {
                menuIcon.setIcon(ContextCompat.getDrawable(
                        HomeActivity.this,
                        android.R.drawable.ic_menu_delete));
                menuIcon1.setVisible(true);
                menuIcon1
                        .setIcon(ContextCompat.getDrawable(
                                HomeActivity.this,
                                R.drawable.ic_action_accept));
            } else if (((SymptomsFragment) getCurrentFragment())
                    .isUserListEmpty()) {
                menuIcon.setVisible(false);
                menuIcon1.setVisible(true);
                menuIcon1
                        .setIcon(ContextCompat.getDrawable(
                                HomeActivity.this,
                                R.drawable.ic_action_accept));
            } else {
                if (!((SymptomsFragment) getCurrentFragment())
                        .isAddPending()
                        && ((SymptomsFragment) getCurrentFragment())
                        .getSelectedCount() > 0);
                menuIcon.setIcon(ContextCompat.getDrawable(
                        HomeActivity.this,
                        android.R.drawable.ic_menu_edit));
                menuIcon1.setVisible(false);
            }

        } else if (currentFragment instanceof TriggerListFragment) {
            // Uses the same three states as the symptom list; the return in the edit state skips
            // the accept setup below.
            menuIcon.setVisible(true);
            if (((TriggerListFragment) getCurrentFragment())
                    .getHasUserTriggers()) {
                menuIcon.setIcon(ContextCompat.getDrawable(
                        HomeActivity.this,
                        android.R.drawable.ic_menu_delete));

            } else if (((TriggerListFragment) getCurrentFragment())
                    .getUserListEmpty()) {
                menuIcon.setVisible(false);
            } else {
                if (!((TriggerListFragment) getCurrentFragment())
                        .getPendingEdit()
                        && ((TriggerListFragment) getCurrentFragment())
                        .getSelectedCount() > 0);
                menuIcon.setIcon(ContextCompat.getDrawable(
                        HomeActivity.this,
                        android.R.drawable.ic_menu_edit));

                menuIcon1.setVisible(false);
                return;
            }

            // Reached in the delete state and in the empty state, so in the empty state only the
            // accept item is visible.
            menuIcon1.setVisible(true);
            menuIcon1.setIcon(ContextCompat.getDrawable(
                    HomeActivity.this, R.drawable.ic_action_accept));
        } else if (currentFragment instanceof MedicationListFragment) {
            // handleMenuIcon checks the fragment type before the icon, so a tap on this plus opens
            // the add screen.
            menuIcon.setVisible(true);
            menuIcon.setIcon(ContextCompat.getDrawable(this,
                    R.drawable.ic_plus));
            // In selection mode menuIcon1 becomes delete, and handleMenuIcon1 removes the checked
            // items.
            if (((MedicationListFragment) currentFragment).isSelectionMode()) {
                //inject delete
                menuIcon1.setVisible(true);
                menuIcon1.setIcon(ContextCompat.getDrawable(
                        this, android.R.drawable.ic_menu_delete));
			}
			 else {
                 //we inject check
                menuIcon1.setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_action_accept));
                menuIcon1.setVisible(false);
             }
        } else if (currentFragment instanceof AddMedicationFragment2) {
             if (menuIcon != null) {
                 menuIcon.setVisible(false);
             }
        } else if (currentFragment instanceof MedicationSelectFragment) {
            // A tap on the plus clears the checks and opens MedicationFragment through
            // replaceFragment.
            menuIcon.setVisible(true);
            menuIcon.setIcon(ContextCompat.getDrawable(this,
                    R.drawable.ic_plus));
            if (((MedicationSelectFragment) currentFragment).isSelecting()) {
                //inject delete
                menuIcon1.setVisible(true);
                menuIcon1.setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_delete));
            } else {
                //we inject check
                menuIcon1.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_accept));
                menuIcon1.setVisible(false);
            }
        } else if (currentFragment instanceof LogCompleteFragment) {
            if (menuIcon != null) {
                menuIcon.setVisible(false);
            }
            } else if (currentFragment instanceof InfoFragment) {
			    menuIcon.setVisible(false);

            } else if (currentFragment instanceof SettingsFragment) {
            menuIcon.setVisible(true);
            menuIcon.setIcon(ContextCompat.getDrawable(this,
                    android.R.drawable.ic_menu_save));

        } else if (currentFragment instanceof CalendarFragment) {
            if (menuIcon == null) {
                return;
            }
            menuIcon.setVisible(false);
            menuIcon1.setVisible(false);
        } else if (currentFragment instanceof TermsPrivacyFragment
                || currentFragment instanceof PinSettingsFragment
                || currentFragment instanceof PinEntryFragment
                || currentFragment instanceof BackupSettingsFragment
                || currentFragment instanceof NoMenuFragment
				|| currentFragment instanceof PainIntensityFragment
				|| currentFragment instanceof PostTreatmentPainFragment

				|| currentFragment instanceof AddMedicationFragment
				|| currentFragment instanceof MedicationFragment) {

			// Both items are already hidden by the reset at the top; these screens match here so
			// no earlier branch shows them.
			menuIcon.setVisible(false);
			menuIcon1.setVisible(false);
		}
            }
        }
    }


    public boolean isDrawerOpen(){
		return drawerLayout.isDrawerOpen(drawerContainer);
	}

	public void closeDrawer(){		
		drawerLayout.closeDrawer(drawerContainer);
	}

	public void clearPendingAction() {
		this.pendingAction = null;
	}

	/**
	 * Chooses the lit drawer icon from the fragment now in the container rather than from a row
	 * click; any other fragment leaves every icon off.
	 */
	public void syncNavIcons() {
		resetNavIcons();
		if (getCurrentFragment() instanceof MyMigraineFragment) {
			navItems.get(0).setIconRes(R.drawable.headache_on);

		} else if (getCurrentFragment() instanceof HeadacheTabsFragment) {
			navItems.get(1).setIconRes(R.drawable.calendar_on);

		} else if (getCurrentFragment() instanceof ReportFragment) {
			navItems.get(2).setIconRes(R.drawable.reports_on);

		} else if (getCurrentFragment() instanceof SettingsFragment) {
			navItems.get(3).setIconRes(R.drawable.settings_on);

		} else if (getCurrentFragment() instanceof InfoFragment) {
			navItems.get(4).setIconRes(R.drawable.info_on);

		}
		refreshNavAdapter();
	}

    public void refreshOptionsMenu() {
        // Android then calls onPrepareOptionsMenu, which reruns updateMenuItems for the current
        // fragment.
        invalidateOptionsMenu();
    }

	@Override
    public void onBackPressed() {
        // The support FragmentActivity pops the back stack immediately, or finishes when the stack
        // is empty. Because the first screen was also added to the back stack, popping it leaves
        // the container empty, and the activity then finishes. For example, on a fresh start a
        // back press pops ReportFragment and closes the activity.
        super.onBackPressed();

        if (!backPressHandled) {
            Fragment frag = getCurrentFragment();
            if (frag == null) {
                this.finish();
            }
        }
        this.setBackPressHandled(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle's icon state has to follow configuration changes.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested later.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		setContentView(R.layout.activity_main);

        if (getActionBar() != null) {
		getActionBar().setDisplayShowHomeEnabled(false);}
			activity = HomeActivity.this;
        seedDatabaseIfNeeded();

		// Only the first launch, when no notification time is stored, saves the current time and
		// schedules notifications.
		if (!Preferences.hasNotificationTime(this)) {
			Preferences.putPreference(this, "notification_set_time", Calendar.getInstance().getTimeInMillis());
			AppUtils.scheduleNotifications(this);
		}

        Intent intent = getIntent();
        if (intent != null) {
            boolean displayAlert = intent.getBooleanExtra("initial_setup_complete_alert", false);
            if (displayAlert) {
                showSetupCompleteAlert();
            }
            // Scans the unfinished entries for the latest date, for example dates 100, 300 and 200
            // give the entry dated 300.
            boolean hasExtra = intent.getBooleanExtra("extra_dialog", false);
            if (hasExtra) {
                HeadacheDatabase database = HeadacheDatabase.getInstance(this);
                List<DiaryEntry> unFinished = database.getUnfinishedHeadaches();
                if (unFinished != null && unFinished.size() > 0) {
                    DiaryEntry mostRecent = unFinished.get(0);
                    for (DiaryEntry entry : unFinished) {
                        // keep the most recent entry
                        if (entry.date.getTime() > mostRecent.date.getTime()) {
                            mostRecent = entry;
                        }
                    }
				}

            }
        }


		// The views must be found before updateUserInfo writes to them.
		usernameView = (TextView) findViewById(R.id.username);
		emailView = (TextView) findViewById(R.id.mail_id);
		updateUserInfo();
		// navItems must exist before refreshNavAdapter and openDrawerItem index into it.
		setupNavDrawer();

        currentTitle = originalTitle = getTitle();

		refreshNavAdapter();

		if (getActionBar() != null) { 
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
        }

		// The toggle must exist before onPostCreate calls syncState and before any
		// onConfigurationChanged.
		setupDrawerToggle();

		// A fresh start opens row 2 (reports); after recreation the fragment manager restores the
		// previous screen instead.
		if (savedInstanceState == null) {
			openDrawerItem(2);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Both items stay null until the menu is first created, which is why updateMenuItems
		// checks them.
		menuIcon = menu.findItem(R.id.menu_icon);
		menuIcon1 = menu.findItem(R.id.menu_icon1);
		

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes the home button tap that opens and closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.menu_icon:
			handleMenuIcon();
			return true;

		case R.id.menu_icon1:
			handleMenuIcon1();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on every pause, so onResume shows the expired dialog again unless the about
		// screen's Dismiss button set the flag in between.
		AppFlags.active = false;
		if (AppUtils.dialog != null && AppUtils.dialog.isShowing()) {
			AppUtils.dialog.dismiss();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        // Picks item visibility and icons for the fragment shown each time Android prepares the
        // menu.
        updateMenuItems(getCurrentFragment());
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppFlags.active) {
			AppUtils.showExpiredDialog(this);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// The stored title is what both drawer callbacks put back on the action bar;
		// super.setTitle is not called.
		currentTitle = title;
		if (getActionBar() != null) { 
		getActionBar().setTitle( currentTitle);
		}
	}

}

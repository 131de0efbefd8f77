/*
 * Builds an animated expandable FAQ list: each string in R.array.questions is paired by index with
 * one string in R.array.answers. Group clicks expand or collapse with animation and swap the plus
 * or minus icon on the clicked header. The expand listener collapses the group expanded before it.
 * QuestionsAdapter reads the shared questions list and redraws headers from expandedGroup. On
 * Back, an open drawer is closed and the key is consumed; otherwise HomeActivity is told the back
 * press was handled and the title is reset, but the key is not consumed.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.custom.AnimatedExpandableListView;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FaqFragment extends Fragment {

	/**
	 * View holder stored in a row's tag so a recycled answer row can skip findViewById.
	 */
	private static class ChildHolder {
		TextView text;
	}

	private static class GroupHolder {
		TextView title;
		ImageView icon;
	}

	private AnimatedExpandableListView infoList;
	private final List<Question> questions = new ArrayList<Question>();
	private QuestionsAdapter adapter;
	private ImageView plusIcon;
	/**
	 * Position of the last clicked group, 0 by default; getGroupView shows the expanded state only
	 * for this group, and every other header gets the plus icon.
	 */
	private int expandedGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_frequentlyaskedquestions, container, false);
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		final String[] questionTexts = getActivity().getResources()
				.getStringArray(R.array.questions);
		final String[] answerTexts = getActivity().getResources().getStringArray(
				R.array.answers);

		

		if (getActivity() != null)
			getActivity().setTitle(
					getString(R.string.title_frequently_asked_questions));
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, final int keyCode, KeyEvent event) {

				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (((HomeActivity) getActivity()).isDrawerOpen()) {
							((HomeActivity) getActivity()).closeDrawer();
							handled = true;
						} else {
							((HomeActivity) getActivity()).setBackPressHandled(true);
							// handled stays false on this branch, so the Back event goes on to
							// default handling after the title change.
							getActivity().setTitle(
									getString(R
											.string.info));

						}
						break;
					}
				}

				return handled;

			}
		});

		// Answers are paired with questions by index, so the answers array must be at least as
		// long as the questions array or this throws ArrayIndexOutOfBoundsException. Each question
		// gets exactly one answer. A view rebuilt from the back stack starts the list again.
		questions.clear();
		for (int i = 0; i < questionTexts.length; i++) {
			Question question = new Question();
			question.question = questionTexts[i];
			Answer answer = new Answer();
			answer.answer = answerTexts[i];
			question.answers.add(answer);

			questions.add(question);
		}

		adapter = new QuestionsAdapter();
		adapter.setQuestions(questions);
		// set the adapter on the expandable list view
		infoList = (AnimatedExpandableListView) rootView
				.findViewById(R.id.info_listview);
		infoList.setAdapter(adapter);
		// set the group click listener to expand or collapse the selected group
		infoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {
				expandedGroup = groupPosition;
				// Redraws all headers, so through getGroupView a previously clicked group's icon
				// goes back to plus.
				adapter.notifyDataSetChanged();
				// Kept in a field because onGroupExpand also changes this icon, so it relies on a
				// click having set plusIcon first.
				plusIcon = (ImageView) v.findViewById(R.id.txt_plus);
				if (infoList.isGroupExpanded(groupPosition)) {
					Log.i("ME", "+groupPosition:0+groupPosition" + groupPosition);
					infoList.collapseGroupWithAnimation(groupPosition);
					plusIcon.setBackgroundResource(R.drawable.ic_plus);
				} else {
					Log.i("ME", "-groupPosition:0+groupPosition" + groupPosition);
					plusIcon.setBackgroundResource(R.drawable.ic_minus);
					infoList.expandGroupWithAnimation(groupPosition);
				}
				// Returning true stops ExpandableListView's own toggle, so only the animated calls
				// above act.
				return true;
			}

		});
		infoList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// Kept in the listener and starts at -1, so on the first expand there is no earlier
			// group to collapse.
			int lastExpanded = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// A different group collapses the previous one and shows minus; when the same
				// group expands again, the icon is set to plus.
				if (groupPosition != lastExpanded) {
					infoList.collapseGroup(lastExpanded);
					plusIcon.setBackgroundResource(R.drawable.ic_minus);

				} else {
					plusIcon.setBackgroundResource(R.drawable.ic_plus);
				}

				lastExpanded = groupPosition;

			}
		});
		return rootView;
	}

	/**
	 * Holds a question and its answers; the list allows several answers, though onCreateView adds
	 * exactly one.
	 */
	private static class Question {
		String question;
		final List<Answer> answers = new ArrayList<Answer>();
	}

	private static class Answer {
		String answer;
	}

	/**
	 * The questions list comes from setQuestions, which must be called before the list view asks
	 * for counts or views.
	 */
	private class QuestionsAdapter extends AnimatedExpandableListView.AnimatedAdapter {
		// note that the constructor is public
		private List<Question> questions;

		private final LayoutInflater inflater;

		public QuestionsAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Equals 1 for every group built in onCreateView.
			return questions.get(groupPosition).answers.size();
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {

			final Answer info = getAnswer(groupPosition, childPosition);

			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(
						R.layout.childitems_frequentlyaskedquestions, parent,
						false);
				holder.text = (TextView) convertView
						.findViewById(R.id.txt_childitem_info);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// The answer text is rendered as HTML through AppUtils.fromHtml.
			holder.text.setText(AppUtils.fromHtml(info.answer));

			return convertView;
		}

		public Answer getAnswer(int groupPosition, int childPosition) {
			return questions.get(groupPosition).answers.get(childPosition);
		}

		public void setQuestions(List<Question> questions) {
			this.questions = questions;
		}

		public Question getQuestion(int groupPosition) {
			return questions.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getAnswer(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions are used as ids, so the stable ids reported below hold only while the list
			// order stays the same.
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getQuestion(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return questions.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			final Question question = getQuestion(groupPosition);

			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.items_frequentlyaskedquestions,
						parent, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.txt_item_info);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.txt_plus);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.title.setText(question.question);
			// Every header starts with plus so a recycled view does not keep another group's icon.
			holder.icon.setBackgroundResource(R.drawable.ic_plus);
			if (expandedGroup == groupPosition) {
				if (isExpanded)
					holder.icon.setBackgroundResource(R.drawable.ic_minus);
				else
					holder.icon.setBackgroundResource(R.drawable.ic_plus);
			}
			return convertView;
		}

	}

}

/*
 * Shows a grid of custom categories, where each entry is a map with name, sub-string and file-name
 * keys drawn by an inner SimpleAdapter subclass. buildList starts from a new empty list and a new
 * adapter each time it is called, and it runs both from onCreateView and from every onResume, so
 * the grid is rebuilt whenever the fragment resumes. When the list has no entries, the grid shows
 * the emptyGrid view taken from the activity.
 */
package com.evnovan.trip.list.lite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evnovan.triplist.tools.CategoryParser;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.WidgetChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("InflateParams")
public class CustomList extends SherlockFragment {

	View viewBody;
	private ObjectMapper mapper;
	/**
	 * Raw list of maps keyed by CAT_NAME, CAT_SUB_STRING and CAT_FILENAME; it is replaced, not
	 * cleared, by buildList.
	 */
	ArrayList titleList;
	EditText addText;
	RelativeLayout btnLayout;
	Button createButton;
	QuickAction mQuickAction;
	ActionItem editAction;
	ActionItem deleteAction;
	ActionItem viewAction;
	String rowName;
	private MySimpleAdapter sa;
	private GridView gridView;
	File path;
	String[] fileList;
	View quickActionView;
	CatFormDialog catForm;
	CategoryParser categoryParser;
	MyGAnalytics tracker;
	/**
	 * Static, so the value is shared by every CustomList instance.
	 */
	static boolean addEnabled = false;
	/**
	 * Map keys used both for the adapter's from array and for the lookups in getView.
	 */
	static final String CAT_NAME = "catName";
	static final String CAT_FILENAME = "catFileName";
	static final String CAT_SUB_STRING = "catSubString";

	public static CustomList newInstance() {
		CustomList fragment = new CustomList();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built and buildList is not run.
		if (container == null) {
			return null;
		}
		tracker = new MyGAnalytics();
		viewBody = inflater.inflate(R.layout.customlistview, container,
				false);
		btnLayout = (RelativeLayout) viewBody.findViewById(R.id.btnLayout);

		// init has to run first because buildList uses the gridView it looks up.
		init();
		btnLayout.setVisibility(View.GONE);
		buildList();
		setHasOptionsMenu(true);
		return viewBody;
	}

	private void init() {
		mapper = new ObjectMapper();
		gridView = (GridView) viewBody.findViewById(R.id.gridview);
		addText = (EditText) viewBody.findViewById(R.id.addText);
		createButton = (Button) viewBody.findViewById(R.id.createBtn);
		sa = null;
		fileList = null;
		rowName = "";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Settings, Full version and About are always added; the widget item depends on
		// WidgetChecker, and the order values 2, 3, 4 and 8 fix their positions.
		menu.add(
				0,
				TripConfig.MENU_SETTINGS,
				2,
				R.string.menu_settings)
				.setIcon(R.drawable.ic_menu_manage)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (WidgetChecker.showWidgetLink(getActivity())) {
			menu.add(
					0,
					TripConfig.MENU_WIDGET,
					3,
					R.string.app_widget_name)
					.setIcon(R.drawable.ic_trip_widget)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
									| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		menu.add(
				0,
				TripConfig.MENU_FULL_VERSION,
				4,
				R.string.menu_full_version)
				.setIcon(R.drawable.ic_triplist_full)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(
				0,
				TripConfig.MENU_ABOUT,
				8,
				R.string.menu_about)
				.setIcon(R.drawable.ic_menu_info_details)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void buildList() {
		// Resets both lists, so each call drops any earlier entries along with the old adapter.
		fileList = new String[0];
		titleList = new ArrayList();
		sa = new MySimpleAdapter(getActivity(), titleList, R.layout.grid_item_3,
				new String[] { CAT_NAME, CAT_SUB_STRING, CAT_FILENAME },
				new int[] { R.id.text1, R.id.text2, R.id.text3 });

		// The empty view is looked up in the activity's layout, not in viewBody.
		gridView.setEmptyView(getActivity().findViewById(R.id.emptyGrid));
		gridView.setAdapter(sa);
	}

	private class MySimpleAdapter extends SimpleAdapter {
		private LayoutInflater inflater;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.inflater = LayoutInflater.from(context);

		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused as is, and a new one is inflated only when none is
			// offered.
			View v = null;
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.grid_item_3, parent, false);
			}
			TextView text1 = (TextView) v.findViewById(R.id.text1);

			TextView text2 = (TextView) v.findViewById(R.id.text2);
			TextView text3 = (TextView) v.findViewById(R.id.text3);
			// The cast needs every list entry to be a HashMap; any other Map type throws
			// ClassCastException here.
			HashMap row = (HashMap) this.getItem(position);
			// A key that is absent or null leaves the TextView's old text, which on a recycled
			// view is the text of a previous row.
			if (row.get(CAT_NAME) != null) {
				text1.setText(row.get(CAT_NAME).toString());
			}
			if (row.get(CAT_SUB_STRING) != null) {
				text2.setText(row.get(CAT_SUB_STRING).toString());
			}
			if (row.get(CAT_FILENAME) != null) {
				text3.setText(row.get(CAT_FILENAME).toString());
			}
			return v;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first display this runs after onCreateView has already built the list, so the
		// adapter is created twice.
		buildList();
	}

}

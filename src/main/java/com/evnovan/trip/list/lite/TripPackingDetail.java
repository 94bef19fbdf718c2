/*
 * Shows one trip's packing list as an expandable list, with categories as groups and items as rows
 * that carry a checked flag, a name and a quantity, and lets the user edit it in place.
 * onCreateView gets the trip from TripDetail.getTripObject(), turns it into the parallel lists
 * group and child, and binds them to MySimpleExpandableListAdapter. Index i of group holds a
 * category's name and its "(checked/total)" label, and index i of child holds that category's item
 * maps. Each edit changes these lists in place, recounts through groupItemsCount where needed and
 * then calls notifyDataSetChanged. Long-press menus record the selection in onCreateContextMenu,
 * and onContextItemSelected sends it to the matching dialog or bulk action; an optional quick-add
 * panel appends template categories.
 */
package com.evnovan.trip.list.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.evnovan.triplist.tools.CategoryParser;
import com.evnovan.triplist.tools.ClientLang;
import com.evnovan.triplist.tools.FullVersionAlert;
import com.evnovan.triplist.tools.GetCountryInfo;
import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.SampleList;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;
import com.evnovan.triplist.tools.WidgetChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class TripPackingDetail extends SherlockFragment {

	/**
	 * Context menu item ids, read back in onContextItemSelected; group actions use the 100s, item
	 * actions the 200s and the list-wide expand/check actions the 300s.
	 */
	private static final int EDIT_GROUP = 101;
	private static final int ADD_CHILD = 102;
	private static final int DELETE_GROUP = 103;
	private static final int EDIT_CHILD = 201;
	private static final int DELETE_CHILD = 202;
	private static final int EXPAND_ALL = 301;
	private static final int COLLAPSE_ALL = 302;
	private static final int CHECK_ALL = 303;
	private static final int UNCHECK_ALL = 304;
	private static final int EXPORT_GROUP = 108;

	/**
	 * Share icon resource, picked in init() to match the resolved theme.
	 */
	int shareDrawable;
	/**
	 * Style resource id looked up by name from the "themeID" preference; 0 if that name is not a
	 * style in this package.
	 */
	int themeID;
	SharedPreferences settings;

	ObjectMapper mapper;
	CategoryParser categoryParser;
	GetCountryInfo countryInfo;
	ExpandableListView elv;
	MySimpleExpandableListAdapter expListAdapter;
	/**
	 * Parallel lists: group.get(i) is a map with "groupName" and "itemsCount", and child.get(i) is
	 * the list of item maps with "checkBox", "itemName" and "quantity" for the same category, so
	 * every add or remove must touch both at the same index.
	 */
	ArrayList group, child;
	View headerView, listBreak2, listBreak3, viewBody;
	TextView headerText;
	Button addCatBtn;
	EditText addCatText;
	private RelativeLayout quickAddContainer;
	LinearLayout additionList, customList, mustBring;
	/**
	 * Quick-add checkboxes, created anew by addListItems on each reset; their tags form the
	 * template file names.
	 */
	CheckBox[] liteItems, additionItems;
	Button addBtn, resetBtn;
	RadioButton radioEn, radioZh;
	FormDialog formDialog;
	String[][] customListInfo;
	ClientLang clientLang = new ClientLang();

	TripObject tripObj = null;
	File path, customPath;
	/**
	 * Set when a context menu opens; selectedName feeds the delete dialog titles and selectedGroup
	 * is the target of the check-all and uncheck-all actions.
	 */
	String selectedName = "";
	/**
	 * Updated only by group long-presses, so it stays at the last group pressed (or -1) when an
	 * item row is pressed.
	 */
	int selectedGroup = -1;
    /**
     * Country id copied from the trip index in initData; 0 keeps the country entry out of the
     * options menu.
     */
    int cid = 0;
    MyGAnalytics tracker;
    JsonController jsonCtrl;

    /**
     * Factory that attaches an empty argument bundle; the fragment reads its trip from TripDetail
     * instead of from arguments.
     */
    public static TripPackingDetail newInstance() {
        final TripPackingDetail f = new TripPackingDetail();
        final Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // With no parent container the fragment is not being placed in a layout, so no view is
        // built.
        if (container == null)
        	return null;

        // Theme name used when the preference has no "themeID" entry.
        String stringTheme = "Theme.HoloEverywhereLight.DarkActionBar.Sherlock.ForceOverflow";
		
        // Needed so the host calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        viewBody = inflater.inflate(R.layout.trippackingdetail, container, false);
        
		tracker = new MyGAnalytics();
        jsonCtrl = new JsonController();
        quickAddContainer = (RelativeLayout) viewBody.findViewById(R.id.tripListAddition);
		
		categoryParser = new CategoryParser(this.getActivity());
		countryInfo = new GetCountryInfo(this.getActivity());
		
		settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		themeID = getResources().getIdentifier(settings.getString("themeID", stringTheme), "style", this.getActivity().getPackageName());
		
		// Order matters: init() finds elv and the input views, parseJson() fills group and child,
		// and buildList() then binds them, so swapping these calls would hand the adapter null
		// lists or views.
		init();
		parseJson();
		buildList();
		
		addCatBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(addCatText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Empty input is ignored; the text is trimmed only after this check, so input of
				// only spaces still adds a group whose name is empty.
				if(addCatText.getText().length() > 0)
					addGroup(addCatText.getText().toString().trim());
			}
		});
		
		addCatText.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Acts on a hardware Enter key or the keyboard's Done action; returning false lets
		        // the editor carry on with its default handling.
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(addCatText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if(addCatText.getText().length() > 0)
						addGroup(addCatText.getText().toString().trim());
		        }
		        return false;
		    }
		});

		// The quick-add panel exists only in layouts that define it; when present, the custom list
		// folder under external storage is created before the panel is filled.
		if(quickAddContainer != null){
			customPath = Environment.getExternalStoragePublicDirectory("/TripListData/CustomList/");
			customPath.mkdirs();
	
			quickAddInit();
		}
		
		// Logs the title of the shared trip, or a warning when none is set.
		TripObject tempObj = TripDetail.getTripObject();
		if (tempObj == null){
			Log.w("tripObj", "null");
		}
		else
			Log.i("tripObj", tempObj.getIndex().getTitle());
		
        return viewBody;
    }
	
	private void init(){
		// The dark action bar theme gets the dark share icon, and any other theme the light one.
		if(themeID == R.style.Theme_HoloEverywhereLight_DarkActionBar_Sherlock_ForceOverflow) {
			shareDrawable = R.drawable.abs__ic_menu_share_holo_dark;
		}
		else {
			shareDrawable = R.drawable.abs__ic_menu_share_holo_light;
		}

		mapper = new ObjectMapper();  
		elv = (ExpandableListView)viewBody.findViewById(R.id.expandList);

		addCatBtn = (Button)viewBody.findViewById(R.id.addCategory);
		addCatText = (EditText)viewBody.findViewById(R.id.addCategoryText);
		// Stays null until buildList creates the adapter.
		expListAdapter = null;
		
		path = Environment.getExternalStoragePublicDirectory("/TripListData/");

		// Placeholder that parseJson replaces with the shared trip object.
		tripObj = new TripObject();
	}
	
	/**
	 * Takes the trip held by TripDetail and builds the list data only when one is set; otherwise
	 * group and child keep their previous values.
	 */
	private void parseJson(){
		tripObj = TripDetail.getTripObject();
		if (tripObj != null) 
			initData();
	}
	
	protected ArrayList getGroup(){
		return group;
	}
	protected ArrayList getChild(){
		return child;
	}
	
	/**
	 * Flattens each category into a group map and each item into a child map. The quantity is
	 * stored as a string, and the label counts checked items, e.g. a category of 5 items with 2
	 * checked gets "(2/5)".
	 */
	private void initData(){
		group = new ArrayList();
        child = new ArrayList();
		if(tripObj != null){
			cid = tripObj.getIndex().getCountryId();
			for(int i=0; i<tripObj.getContent().getCategories().size(); i++){
				int k = 0;
				HashMap m = new HashMap();
				m.put("groupName", tripObj.getContent().getCategories(i).getName().toString());
				ArrayList secList = new ArrayList();
				
				for(int j=0; j<tripObj.getContent().getCategories(i).getItems().size(); j++){
					HashMap n = new HashMap();
					n.put("checkBox", tripObj.getContent().getCategories(i).getItems(j).isChecked());
					n.put("itemName", tripObj.getContent().getCategories(i).getItems(j).getName().toString());
					n.put("quantity", ""+tripObj.getContent().getCategories(i).getItems(j).getQuantity());
					secList.add(n);
					
					if(tripObj.getContent().getCategories(i).getItems(j).isChecked())
						k++;
				}
				String itemsCount = "("+k+"/"+tripObj.getContent().getCategories(i).getItems().size()+")";
				m.put("itemsCount", itemsCount);
				group.add(m);
				child.add(secList);
			}
		}
		else{
			// This branch runs only when initData is called without a trip, and it clears both
			// lists together.
			group = null;
			child = null;
		}
	} 
	
	/**
	 * Creates the adapter over group and child, sets the action bar title from the trip, and
	 * installs the item-toggle and context-menu listeners. Any exception in this setup is caught
	 * here.
	 */
	private void buildList(){
		try{
        expListAdapter = new MySimpleExpandableListAdapter(this.getActivity(),
        		group,
        		R.layout.expandable_list_group_2,
        		new String[] {"groupName", "itemsCount" },
        		new int[] { R.id.text1, R.id.text2 },
        		child,
        		R.layout.expand_check_row,
        		new String[] { "checkBox", "itemName", "quantity" },
        		new int[] { R.id.check1, R.id.text1, R.id.text2 }
        		);
        
        headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
        headerText = (TextView)headerView.findViewById(R.id.headerText);
        
        getSherlockActivity().getSupportActionBar().setTitle(tripObj.getIndex().getTitle().toString());
        // The emptyList view is shown while the adapter has no groups.
        elv.setEmptyView(viewBody.findViewById(R.id.emptyList));
        
        elv.setAdapter(expListAdapter);
        
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
        	@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
        		// toggle the checked state of the clicked item
        		ArrayList items = (ArrayList) child.get(groupPosition);
        		HashMap item = (HashMap) items.get(childPosition);
        		boolean checked = (Boolean) item.get("checkBox");
        		// The stored Boolean is replaced by its inverse, and the same map stays at its
        		// index in the list.
        		item.remove("checkBox");
        		item.put("checkBox", !checked);
        		items.set(childPosition, item);
        		child.set(groupPosition, items);
        		// Recounting before the refresh lets the group header show the new count, e.g.
        		// "(2/5)" becomes "(3/5)" after checking one more item.
        		groupItemsCount(groupPosition);
        		
        		expListAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
        	
        });
        
        // Builds different menus for group and item rows and records which one was pressed,
        // because onContextItemSelected needs selectedName and selectedGroup later.
        elv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				ExpandableListView.ExpandableListContextMenuInfo info =
					    (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

					// The packed position holds the row type, group index and child index; for a
					// group row the child index is not a real position.
					int type = ExpandableListView.getPackedPositionType(info.packedPosition);

					int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
					int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

					menu.setHeaderView(null);

					if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
						menu.add(0, EXPAND_ALL, 0, R.string.listgroup_expand_all);
						menu.add(0, COLLAPSE_ALL, 0, R.string.listgroup_collapse_all);
						menu.add(0, CHECK_ALL, 0, R.string.listgroup_check_all);
						menu.add(0, UNCHECK_ALL, 0, R.string.listgroup_uncheck_all);
						menu.add(0, EDIT_GROUP, 0, R.string.listgroup_edit_title);
						menu.add(0, ADD_CHILD, 0, R.string.listgroup_add_child_label);
						// Order 1 lists the delete entry after all the order-0 entries.
						menu.add(0, DELETE_GROUP, 1, R.string.listgroup_delete_group_title);
						HashMap m = (HashMap) group.get(groupPos);
						// Remembered for the delete confirmation title and for check-all and
						// uncheck-all.
						selectedName = m.get("groupName").toString();
						selectedGroup = groupPos;
					}

					// The item name is remembered for the delete confirmation; selectedGroup is
					// not changed for item rows.
					if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
						menu.add(0, EDIT_CHILD, 0, R.string.listchild_edit_title);
						menu.add(0, DELETE_CHILD, 1, R.string.listchild_delete_title);
						ArrayList oldList = (ArrayList) child.get(groupPos);
        				HashMap hm = (HashMap) oldList.get(childPos);
        				selectedName = hm.get("itemName").toString();
					}
				
			}
        });

        }catch(Exception e){
        	
        }
	}
	
	/**
	 * Rebuilds one group's "(checked/total)" label from its child maps, e.g. three items flagged
	 * true, false, true give "(2/3)", and an empty group gives "(0/0)". Callers must call
	 * notifyDataSetChanged afterwards to show the label.
	 */
	private void groupItemsCount(int groupPos){
		int j = 0;
		HashMap oldGroup = (HashMap) group.get(groupPos);
		ArrayList childList = (ArrayList) child.get(groupPos);
		for(int i=0; i<childList.size(); i++){
			if((Boolean) ((HashMap) childList.get(i)).get("checkBox"))
				j++;
		}
		oldGroup.remove("itemsCount");
		oldGroup.put("itemsCount", "("+j+"/"+childList.size()+")");
	}

	/**
	 * Opens the shared form dialog in its re-add mode and passes it the adapter and both lists, so
	 * changes it makes act on this fragment's data.
	 */
	protected void reAddSample(){
		formDialog = new FormDialog(getActivity(), TripConfig.DIALOG_READD, expListAdapter, group, child);
		formDialog.show();
	}
	
    /**
     * The re-add entry is offered only when the layout has no quick-add panel; the country entry
     * needs a non-zero cid, and the widget entry depends on WidgetChecker. The order values 1, 2,
     * 4, 5 and 8 fix where each entry sits.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /*
         * if quick menu not exist, show add button here
         */
        if(quickAddContainer == null) {
            menu.add(0, TripConfig.MENU_READD, 1, R.string.listmain_readd_title)
                .setIcon(R.drawable.ic_menu_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        // 分享
        menu.add(0, TripConfig.MENU_SHARE, 2, R.string.action_bar_share_with)
                .setIcon(shareDrawable)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// country of the trip
		if(cid != 0) {
            menu.add(0, TripConfig.MENU_COUNTRY, 4, countryInfo.getCountryName(cid, clientLang.getLang()))
                    .setIcon(R.drawable.ic_globe1)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		// widget link
		if(WidgetChecker.showWidgetLink(getActivity())){
            menu.add(0, TripConfig.MENU_WIDGET, 5, R.string.app_widget_name)
				.setIcon(R.drawable.ic_trip_widget)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

        // about
        menu.add(0, TripConfig.MENU_ABOUT, 8, R.string.menu_about)
                .setIcon(R.drawable.ic_menu_info_details)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // 将系统菜单添加进去
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	/**
	 * Expands (true) or collapses (false) every group index in group.
	 */
	private void expandCollapse(boolean set){
		for(int i=0; i<group.size(); i++){
			if(set)
				elv.expandGroup(i);
			else
				elv.collapseGroup(i);
		}
	}
	
	/**
	 * Sets every item in one group to the given state, then refreshes that group's label and the
	 * list; e.g. checking all of a 4-item group gives "(4/4)".
	 */
	private void checkAll(int groupPos, boolean set){
		ArrayList items = (ArrayList) child.get(groupPos);
		for (int i=0; i<items.size(); i++){
			HashMap item = (HashMap) items.get(i);
    		item.remove("checkBox");
    		item.put("checkBox", set);
    		items.set(i, item);
		}
		child.set(groupPos, items);
		groupItemsCount(groupPos);
		expListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends an empty category; an empty child list is added at the same index so the two lists
	 * stay parallel, and the input box is cleared afterwards.
	 */
	private void addGroup(String groupName){
		HashMap hm = new HashMap();
		hm.put("groupName", groupName);
		hm.put("itemsCount", "(0/0)");
		group.add(hm);
		child.add(new ArrayList());
		expListAdapter.notifyDataSetChanged();
		addCatText.setText("");
	}
	
	/**
	 * Opens a dialog filled with the current name and fully selected for retyping. Confirming
	 * swaps in a new group map with a placeholder count, which groupItemsCount then rebuilds from
	 * the unchanged items; a blank name becomes the "unnamed" label.
	 */
	private void editGroup(final int groupPos){
		View editGroupView = View.inflate(this.getActivity(), R.layout.group_form, null);
		AlertDialog.Builder formBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
		
		HashMap oldGroup = (HashMap) group.get(groupPos);
		final EditText groupName = (EditText) editGroupView.findViewById(R.id.groupName);
		groupName.setText(oldGroup.get("groupName").toString());
		groupName.selectAll();
		groupName.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(groupName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		        return false;
		    }
		});

		formBuilder.setView(editGroupView)
		.setTitle(R.string.listgroup_edit_title)
		.setPositiveButton(R.string.btn_edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg) {
				String nameString;
				// length() counts the untrimmed text, so a name of only spaces passes and is
				// trimmed to empty.
				if(groupName.length() > 0)
					nameString = groupName.getText().toString().trim();
				else
					nameString = getResources().getString(R.string.listgroup_unnamed_label);
				HashMap n = new HashMap();
				n.put("groupName", nameString);
				n.put("itemsCount", "(0/0)");
				group.set(groupPos, n);
				groupItemsCount(groupPos);
				expListAdapter.notifyDataSetChanged();
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(groupName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		})
		.setNeutralButton(R.string.btn_cancel, null)
		.show();
	}
	
	/**
	 * Asks for confirmation with the remembered name in the title; on confirm the same index is
	 * removed from group and child so later indexes still line up.
	 */
	private void removeGroup(final int groupPos){
		String titleString = getResources().getString(R.string.listgroup_delete_group_title1);
		String formatedTitle = String.format(titleString, selectedName);
		AlertDialog.Builder removeGroupDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
		removeGroupDialog.setTitle(formatedTitle);
		removeGroupDialog.setMessage(R.string.listgroup_delete_group_content);
		removeGroupDialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface arg0, int arg1) {
				group.remove(groupPos);
				child.remove(groupPos);
				expListAdapter.notifyDataSetChanged();
			} 
		});
		removeGroupDialog.setNeutralButton(R.string.btn_cancel, null);
		removeGroupDialog.show();
	}
	
	/**
	 * Dialog for a new item in one group. The quantity defaults to "1" and is used only when it
	 * parses to a positive integer, e.g. "03" is stored as "3" while "0" gives "1"; a blank name
	 * becomes the "unnamed" label.
	 */
	private void addChild(final int groupPos){
		View createItemView = View.inflate(this.getActivity(), R.layout.item_form, null);
		AlertDialog.Builder formBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
		
		final EditText itemName = (EditText) createItemView.findViewById(R.id.itemName);
		final EditText quantityVal = (EditText) createItemView.findViewById(R.id.quantityVal);
		
		quantityVal.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(quantityVal.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		        return false;
		    }
		});

		formBuilder.setView(createItemView)
		.setTitle(R.string.listgroup_add_child_label)
		.setIcon(R.drawable.ic_menu_add)
		.setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg) {
				String nameString, quantityString="1";
				if(itemName.length() > 0)
					nameString = itemName.getText().toString().trim();
				else
					nameString = getResources().getString(R.string.listchild_unnamed_label);
				if(quantityVal.length() > 0 && Integer.parseInt(quantityVal.getText().toString()) > 0)
					quantityString = Integer.parseInt(quantityVal.getText().toString())+"";
				HashMap n = new HashMap();
        		// The new item starts unchecked and goes at the end of its group, after which the
        		// label is recounted, e.g. "(2/3)" becomes "(2/4)", and the group is expanded so
        		// the item is visible.
        		ArrayList oldList = (ArrayList) child.get(groupPos);
        		n.put("checkBox", false);
				n.put("itemName", nameString);
				n.put("quantity", quantityString);
				oldList.add(n);
				child.set(groupPos, oldList);
				groupItemsCount(groupPos);
				expListAdapter.notifyDataSetChanged();
				elv.expandGroup(groupPos);
				
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(itemName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				in.hideSoftInputFromWindow(quantityVal.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		})
		.setNeutralButton(R.string.btn_cancel, null)
		.show();
	}
	
	/**
	 * Dialog prefilled with one item's name and quantity, with the same quantity rules as
	 * addChild.
	 */
	private void editChild(final int groupPos, final int childPos){
		View createItemView = View.inflate(this.getActivity(), R.layout.item_form, null);
		AlertDialog.Builder formBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
		
		final EditText itemName = (EditText) createItemView.findViewById(R.id.itemName);
		final EditText quantityVal = (EditText) createItemView.findViewById(R.id.quantityVal);
		
		ArrayList oldList = (ArrayList) child.get(groupPos);
		HashMap ohm = (HashMap) oldList.get(childPos);
		itemName.setText(ohm.get("itemName").toString());
		quantityVal.setText(ohm.get("quantity").toString());
		
		quantityVal.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(quantityVal.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		        return false;
		    }
		});

		formBuilder.setView(createItemView)
		.setTitle(R.string.listchild_edit_title)
		.setIcon(R.drawable.ic_edit)
		.setPositiveButton(R.string.btn_edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg) {
				String nameString, quantityString="1";
				HashMap n = new HashMap();
        		ArrayList oldList = (ArrayList) child.get(groupPos);
        		// The existing checked state carries over, so the group's checked and total counts
        		// do not change and no recount is needed.
        		boolean check = (Boolean) ((HashMap) oldList.get(childPos)).get("checkBox");
				if(itemName.length() > 0)
					nameString = itemName.getText().toString().trim();
				else
					nameString = getResources().getString(R.string.listchild_unnamed_label);
				if(quantityVal.length() > 0 && Integer.parseInt(quantityVal.getText().toString()) > 0)
					quantityString = Integer.parseInt(quantityVal.getText().toString())+"";
        		n.put("checkBox", check);
				n.put("itemName", nameString);
				n.put("quantity", quantityString);
				oldList.set(childPos, n);
				child.set(groupPos, oldList);
				expListAdapter.notifyDataSetChanged();
				elv.expandGroup(groupPos);
				
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(itemName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				in.hideSoftInputFromWindow(quantityVal.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		})
		.setNeutralButton(R.string.btn_cancel, null)
		.show();
	}
	
	/**
	 * Confirms with the remembered item name, then removes the item and recounts, e.g. deleting a
	 * checked item from "(2/4)" gives "(1/3)".
	 */
	private void removeChild(final int groupPos, final int childPos){
		String titleString = getResources().getString(R.string.listchild_delete_title1);
		String formatedTitle = String.format(titleString, selectedName);
		AlertDialog.Builder removeChildDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
		removeChildDialog.setTitle(formatedTitle);
		removeChildDialog.setMessage(R.string.listchild_delete_content);
		removeChildDialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface arg0, int arg1) {
				ArrayList oldList = (ArrayList) child.get(groupPos);
				oldList.remove(childPos);
				groupItemsCount(groupPos);
				expListAdapter.notifyDataSetChanged();
			} 
		});
		removeChildDialog.setNeutralButton(R.string.btn_cancel, null);
		removeChildDialog.show();
	}

    /**
     * Finds the quick-add widgets, preselects the template language from the client language,
     * wires the add and reset buttons and fills the checkbox lists.
     */
    private void quickAddInit(){
    	mustBring = (LinearLayout) viewBody.findViewById(R.id.mustBring);
    	listBreak2 = viewBody.findViewById(R.id.listBreak2);
    	additionList = (LinearLayout) viewBody.findViewById(R.id.additionList);
    	listBreak3 = viewBody.findViewById(R.id.listBreak3);
    	customList = (LinearLayout) viewBody.findViewById(R.id.customList);
    	radioEn = (RadioButton) viewBody.findViewById(R.id.radio_en);
    	radioZh = (RadioButton) viewBody.findViewById(R.id.radio_zh);
    	
    	// Chinese is preselected only when the client language is "zh"; every other language
    	// selects English.
    	if(clientLang.getLang().equals("zh")){
    		radioZh.setChecked(true);
    	}
    	else{
    		radioEn.setChecked(true);
    	}

    	addBtn = (Button) viewBody.findViewById(R.id.addBtn);
    	resetBtn = (Button) viewBody.findViewById(R.id.resetBtn);
    	
    	addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each checked box loads the template file named "tpl_" + language + "_" + tag +
				// ".json", e.g. tag "X" with English selected loads "tpl_en_X.json", and each pick
				// is sent to the tracker.
				ArrayList categoryList = new ArrayList();
				String radioLang = "en";
				if(radioEn.isChecked()) radioLang = "en";
				else if(radioZh.isChecked()) radioLang = "zh";
				for(int i=0; i<liteItems.length; i++){
					if(liteItems[i].isChecked()){
						categoryList.add(categoryParser.parseCategory("tpl_"+radioLang+"_"+liteItems[i].getTag()+".json"));
						tracker.trackEvent("TripListLite", "NewList", radioLang+"-"+liteItems[i].getTag(), 1);
					}
				}
				for(int i=0; i<additionItems.length; i++){
					if(additionItems[i].isChecked()){
						categoryList.add(categoryParser.parseCategory("tpl_"+radioLang+"_"+additionItems[i].getTag()+".json"));
						tracker.trackEvent("TripListLite", "NewList", radioLang+"-"+additionItems[i].getTag(), 1);
					}
				}
				
				// Parsed template categories are appended as new groups with matching child lists.
				// The labels of all groups are then recounted, since template items may already be
				// checked and start with placeholder counts.
				if(categoryList.size() > 0){
					int i, j;
					for(i=0; i<categoryList.size(); i++){
						TripObject.Categories tripCat = (TripObject.Categories) categoryList.get(i);
						HashMap hm = new HashMap();
						hm.put("groupName", tripCat.getName());
						hm.put("itemsCount", "(0/0)");
						group.add(hm);
						
						ArrayList tempChildList = new ArrayList();
						for(j=0; j<tripCat.getItems().size(); j++){
							HashMap n = new HashMap();
							n.put("checkBox", tripCat.getItems(j).isChecked());
							n.put("itemName", tripCat.getItems(j).getName());
							// The template's quantity is stored as returned, unlike initData,
							// which stores a string; the adapter reads it with toString().
							n.put("quantity", tripCat.getItems(j).getQuantity());
							tempChildList.add(n);
						}
						child.add(tempChildList);
					}
					for(i=0; i<group.size(); i++){
						groupItemsCount(i);
					}
					expListAdapter.notifyDataSetChanged();
				}

				// Runs after every add, whether or not anything was picked, so the panel always
				// returns to its default state.
				formReset();
			}
		});

    	resetBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				formReset();
			}
		});
    	addListItems();
    }
    
    /**
     * Resets the language choice and replaces all checkboxes with fresh unchecked ones, since
     * addListItems recreates the arrays.
     */
    private void formReset(){
    	if(clientLang.getLang().equals("zh")){
    		radioZh.setChecked(true);
    	}
    	else{
    		radioEn.setChecked(true);
    	}
    	mustBring.removeAllViews();
    	additionList.removeAllViews();
    	customList.removeAllViews();
    	addListItems();
    }

    /**
     * Creates one checkbox per SampleList entry. Each label is looked up as the string resource
     * "listmain_cb_" + entry, and the entry is kept as the tag for template file names. The
     * additional entries also get the FullVersionAlert click handler.
     */
    public void addListItems(){
    	int i, sid;
    	liteItems = new CheckBox[SampleList.listList.length];
    	
    	for(i=0; i<SampleList.listList.length; i++){
    		liteItems[i] = new CheckBox(this.getActivity());
    		sid = getResources().getIdentifier("listmain_cb_"+SampleList.listList[i], "string", this.getActivity().getPackageName());
    		liteItems[i].setText(sid);
    		liteItems[i].setTag(SampleList.listList[i]);
    		mustBring.addView(liteItems[i]);
    	}
    	
    	FullVersionAlert fvAlert = new FullVersionAlert(this.getActivity());
    	
    	additionItems = new CheckBox[SampleList.additionList.length];
    	
    	for(i=0; i<SampleList.additionList.length; i++){
    		additionItems[i] = new CheckBox(this.getActivity());
    		sid = getResources().getIdentifier("listmain_cb_"+SampleList.additionList[i], "string", this.getActivity().getPackageName());
    		additionItems[i].setText(sid);
    		additionItems[i].setTag(SampleList.additionList[i]);
    		additionList.addView(additionItems[i]);
    		additionItems[i].setOnClickListener(fvAlert.notAbleList);
    	}
    }
	
	/**
	 * Returns one row per name in the custom folder holding the file name and its category name.
	 * Rows for directories or files that fail to parse are left with null entries, and an empty or
	 * unreadable folder gives a 0-length array.
	 */
	private String[][] getCustomList(){
		String[] files = customPath.list();
		String[][] customListNames;
		int i;
		if(files != null && files.length > 0){
			customListNames = new String[files.length][2];
            for(i=0; i<files.length; i++){
            	if((new File(customPath, files[i])).isFile()){
            		TripObject.Categories cat = parseCat(files[i]);
            		if(cat != null){
            			customListNames[i][0] = files[i];
            			customListNames[i][1] = cat.getName();
            		}
            	}
            }
		}
		else customListNames = new String[0][0];
		return customListNames;
	}
	
	/**
	 * Reads one custom category file with Jackson; any read or mapping error is logged and null is
	 * returned.
	 */
	private TripObject.Categories parseCat(String fileName){
		TripObject.Categories categories;
		try{
			categories = mapper.readValue(new File(customPath, fileName), TripObject.Categories.class);
		}
		catch(Exception e){
			Log.e("parseCat", e.getMessage().toString());
			categories = null;
		}
		return categories;
	}
	
	/**
	 * Decodes the pressed row again from the menu info and sends the chosen action on. Check-all
	 * and uncheck-all use selectedGroup from menu creation instead of the decoded position.
	 * Unknown ids show an "error" toast and return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		ExpandableListView.ExpandableListContextMenuInfo info =
			    (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();
		int type, groupPos = 0, childPos = 0;
		type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
            groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        }
        if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
            groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        }
        boolean result = true;
        
        switch(menuItem.getItemId()){
        case EDIT_GROUP:
        	editGroup(groupPos);
        	break;
        case ADD_CHILD:
        	addChild(groupPos);
        	break;
        case DELETE_GROUP:
        	removeGroup(groupPos);
        	break;
        case EDIT_CHILD:
        	editChild(groupPos, childPos);
        	break;
        case DELETE_CHILD:
        	removeChild(groupPos, childPos);
        	break;
        case EXPAND_ALL:
        	expandCollapse(true);
        	break;
        case COLLAPSE_ALL:
        	expandCollapse(false);
        	break;
        case CHECK_ALL:
        	checkAll(selectedGroup, true);
        	break;
        case UNCHECK_ALL:
        	checkAll(selectedGroup, false);
        	break;
        default:
        	result = false;
        	Toast.makeText(this.getActivity().getBaseContext(), "error", Toast.LENGTH_LONG).show();
        }
        return result;
    }
	
	/**
	 * Adapter that draws its own row views so checked items show a strike-through and highlight,
	 * and each group header gets a button for adding an item.
	 */
	class MySimpleExpandableListAdapter extends SimpleExpandableListAdapter{
		private LayoutInflater inflater;

        /**
         * Like the other constructors, passes everything to SimpleExpandableListAdapter and keeps
         * an inflater for the custom views.
         */
        public MySimpleExpandableListAdapter(Context context, 
                List<? extends Map<String, ?>> groupData, 
                int expandedGroupLayout, 
                int collapsedGroupLayout,
                String[] groupFrom, 
                int[] groupTo, 
                List<? extends List<? extends Map<String, ?>>> childData, 
                int childLayout, 
                int lastChildLayout,
                String[] childFrom, 
                int[] childTo) {
            super(context, groupData, expandedGroupLayout, 
                    collapsedGroupLayout, groupFrom, groupTo, childData, 
                    childLayout, lastChildLayout, childFrom, childTo);
            inflater = LayoutInflater.from(context);
        }

        public MySimpleExpandableListAdapter(Context context,
                List<? extends Map<String, ?>> groupData, 
                int expandedGroupLayout,
                int collapsedGroupLayout, 
                String[] groupFrom, 
                int[] groupTo, 
                List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, 
                String[] childFrom,
                int[] childTo) {
            super(context, groupData, expandedGroupLayout, 
                    collapsedGroupLayout, groupFrom, groupTo, childData,
                    childLayout, childFrom, childTo);
            inflater = LayoutInflater.from(context);
        }

        public MySimpleExpandableListAdapter(Context context,
                List<? extends Map<String, ?>> groupData, int groupLayout, 
                String[] groupFrom, int[] groupTo, 
                List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData,
                    childLayout, childFrom, childTo);
            inflater = LayoutInflater.from(context);
        }

		/**
		 * Reuses convertView when given. The name and quantity are bound with toString(), and the
		 * strike-through and background are set from the "checkBox" flag, both ways, so a recycled
		 * row does not keep a previous row's styling.
		 */
		@Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        	final View v;
            if (convertView != null)
                v = convertView;
            else
                v = inflater.inflate(R.layout.expand_check_row, parent, false);
        	
        	HashMap child = (HashMap) getChild(groupPosition, childPosition);
        	TextView text1, text2;
        	CheckBox cb;
        	text1 = (TextView) v.findViewById(R.id.text1);
        	text2 = (TextView) v.findViewById(R.id.text2);
        	cb = (CheckBox) v.findViewById(R.id.check1);
        	if(text1 != null) text1.setText(child.get("itemName").toString());
        	if(text2 != null) text2.setText(child.get("quantity").toString());
        	if(child.get("checkBox") != null) {
        		cb.setChecked((Boolean) child.get("checkBox"));
        		// checked items are struck through on a highlighted row
        		if((Boolean) child.get("checkBox")){
        			if(text1 != null) text1.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | text1.getPaintFlags());
        			v.findViewById(R.id.rowId).setBackgroundResource(R.color.checkedBackgroundColor);
        		}
        		else {
        			// Masking with the inverted flag clears only the strike-through bit and keeps
        			// the other paint flags.
        			if(text1 != null) text1.setPaintFlags((~Paint.STRIKE_THRU_TEXT_FLAG) & text1.getPaintFlags());
        			v.findViewById(R.id.rowId).setBackgroundResource(R.color.backgroundColor);
        		}
        	}
        	 
        	// The checkbox only displays state; taps fall through to the row, where onChildClick
        	// toggles the stored flag.
        	cb.setClickable(false);

            return v;
        }

		/**
		 * Inflates a new header for every call. The row shows the name and count label, and its
		 * button opens the add-item dialog for that group.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.expandable_list_group_btn_2, null);
        	TextView text1, text2;
        	ImageButton b;
        	text1 = (TextView) v.findViewById(R.id.text1);
        	text2 = (TextView) v.findViewById(R.id.text2);
        	b = (ImageButton) v.findViewById(R.id.listBtn);
        	HashMap group = (HashMap) getGroup(groupPosition);

        	if(group.get("groupName") != null) text1.setText(group.get("groupName").toString());
        	if(group.get("itemsCount") != null) text2.setText(group.get("itemsCount").toString());
        	// An unfocusable button lets the group row itself still get clicks and long presses
        	// for expanding and the context menu.
        	if(b != null) b.setFocusable(false);
        	b.setOnClickListener(new OnClickListener(){
    			@Override
				public void onClick(View v){
    				addChild(groupPosition);
    			}
    		});
        	return v;
		}
    }
}

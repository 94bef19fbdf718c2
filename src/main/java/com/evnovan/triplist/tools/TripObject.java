/*
 * Models one trip as two linked parts: an Index with the title, start and end dates, time, country
 * id and icon id, and a Content with notes and an ordered list of Categories, each holding a list
 * of Items. The full constructors build both parts at once and start with an empty category list.
 * The no-argument constructors leave their lists and parts null, so the matching setters must run
 * before any lookup or add.
 */
package com.evnovan.triplist.tools;

import java.util.ArrayList;

/**
 * Holds the data of a single trip: an index (title, dates, time, country and
 * icon) and its content (categories of items and notes).
 */
public class TripObject {
	
	/**
	 * Leaves both index and content null, so setIndex and setContent must be called before the
	 * getters' results are used.
	 */
	public TripObject() {
		
	}
	
	public TripObject(String title, String date, String time) {
		// Passes 0 as the icon; the next constructor then adds 0 as the country, so
		// TripObject("Trip", d, t) ends with country 0 and icon 0.
		this(title, date, time, 0);
	}
	
	public TripObject(String title, String date, String time, int iconId) {
		this(title, date, time, 0, iconId);
	}
	
	/**
	 * The end date starts as an empty string rather than null, while notes stay null until
	 * setNotes is called.
	 */
	public TripObject(String title, String date, String time, int countryId, int iconId) {
		this._index = new Index();
		this._index.setTitle(title);
		this._index.setDate(date);
		this._index.setTime(time);
		this._index.setToDate("");
		this._index.setCountryId(countryId);
		this._index.setIcon(iconId);
		this._content = new Content();
		// This empty list is what lets addCategory work on a freshly built trip without a null
		// list.
		this._content.setCategories(new ArrayList<Categories>());
	}

	public Index getIndex() {
		return this._index;
	}

	public Content getContent() {
		return this._content;
	}

	public void setIndex(Index index) {
		this._index = index;
	}

	public void setContent(Content content) {
		this._content = content;
	}

	// Private members
	private Index _index;
	private Content _content;
	
	public static class Index {
		public String getTitle() {
			return _title;
		}

		public String getDate() {
			return _date;
		}
		
		public String getToDate() {
			return _toDate;
		}
		
		public int getCountryId() {
			return _countryId;
		}
		
		public String getTime() {
			return _time;
		}
		
		public void setTitle(String title) {
			_title = title;
		}

		public void setDate(String date) {
			_date = date;
		}
		
		public void setToDate(String toDate) {
			_toDate = toDate;
		}
		
		public void setCountryId(int countryId) {
			_countryId = countryId;
		}
		
		public void setTime(String time) {
			_time = time;
		}
		
		public int getIcon() {
			return _icon;
		}
		
		public void setIcon(int icon) {
			_icon = icon;
		}
		// Private members
		private String _title;
		private String _date;
		private String _toDate;
		private int _countryId;
		private String _time;
		private int _icon;
	}
	
	public static class Content {
		public ArrayList<Categories> getCategories() {
			return _categories;
		}

		/**
		 * Throws IndexOutOfBoundsException for any idx below 0 or at or above the list size.
		 */
		public Categories getCategories(int idx) {
			return _categories.get(idx);
		}
		
		public String getNotes() {
			return _notes;
		}
		
		public void setCategories(ArrayList<Categories> categories) {
			_categories = categories;
		}

		public void setNotes(String notes) {
			_notes = notes;
		}
		
		/**
		 * Needs the category list to be set first; the new category starts with an empty item
		 * list, so items can be added right away.
		 */
		public void addCategory(String categoryName) {
			_categories.add(new Categories(categoryName));
		}
		
		// Private members
		private ArrayList<Categories> _categories;
		private String _notes;
	}

	public static class Categories {
		
		/**
		 * Leaves name and items null until setName and setItems are called.
		 */
		public Categories() {
			
		}
		
		public Categories(String categoryName) {
			this.setName(categoryName);
			this.setItems(new ArrayList<Items>());
		}
		
		public String getName() {
			return _name;
		}

		public ArrayList<Items> getItems() {
			return _items;
		}

		public Items getItems(int idx) {
			return _items.get(idx);
		}
		
		public void setName(String name) {
			_name = name;
		}

		public void setItems(ArrayList<Items> items) {
			_items = items;
		}
		
		private String _name;
		private ArrayList<Items> _items;
	}

	// Subcategories
	public static class Items {
		
		/**
		 * Leaves the name null, the quantity 0 and the item unchecked.
		 */
		public Items() {
			
		}

		public Items(String itemName, int quantity, boolean isChecked) {
			this._name = itemName;
			this._quantity = quantity;
			this._isChecked = isChecked;
		}

		public String getName() {
			return _name;
		}

		/**
		 * Boxed from the primitive field, so it is never null.
		 */
		public Boolean isChecked() {
			return _isChecked;
		}

		public int getQuantity() {
			return _quantity;
		}

		public void setName(String name) {
			_name = name;
		}

		public void setChecked(boolean isChecked) {
			_isChecked = isChecked;
		}

		public void setQuantity(int quantity) {
			_quantity = quantity;
		}

		// Private members
		private String _name;
		private int _quantity;
		private boolean _isChecked;
	}

}

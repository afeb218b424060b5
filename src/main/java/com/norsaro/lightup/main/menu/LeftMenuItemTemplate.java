/*
 * Links the five left-menu row views to the menu rows described by a list of LeftMenuItem. A click
 * on a row view goes to the item-click listener (the fragment). That listener calls
 * setChangeSelection, which highlights the row view whose position matches and reports the menu to
 * the menu listener. Highlighting uses the view selected state, and at most one row is highlighted
 * at a time.
 */
package com.norsaro.lightup.main.menu;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.norsaro.lightup.R;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

public class LeftMenuItemTemplate {
	private List<LeftMenuItem> mItemList;
	private View mView;
	private int mItemCount;
	private List<Item> mList;
	private MenuFactory.OnMenuSelectedListener mOnMenuSelectedListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	@EqualsAndHashCode
	@ToString
	class Item {
		private long mId;
		private int mPosition;
		private View mView;

		/**
		 * The click handler is installed at construction, so every bound row view forwards its
		 * clicks from the moment it is created.
		 */
		Item(long id, int position, View view) {
			this.mId = id;
			this.mPosition = position;
			this.mView = view;
			this.mView.setOnClickListener(new ClickListener(this));
		}

		public long getId() {
			return mId;
		}

		public int getPosition() {
			return mPosition;
		}

		public View getView() {
			return mView;
		}

	}

	class ClickListener implements View.OnClickListener {
		private Item mItem;

		ClickListener(Item item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			click(v, mItem);
		}
	}

	public LeftMenuItemTemplate(View view, List<LeftMenuItem> list) {
		mView = view;
		this.mItemList = list;
		// The count is fixed here; later changes to the passed list do not update it.
		mItemCount = list.size();

		mList = bindView(view);
	}

	public View getView() {
		return mView;
	}

	public int getItemCount() {
		return mItemCount;
	}

	public LeftMenuItem getItem(int position) {
		return mItemList.get(position);
	}

	/**
	 * Each menu must appear in the list; getItem(menu) throws IllegalArgumentException for a
	 * missing one, which aborts construction.
	 */
	private List<Item> bindView(View view) throws Resources.NotFoundException {
		List<Item> list = Lists.newArrayList();

		list.add(newItem(MenuFactory.Menu.STATS,
				view.findViewById(R.id.menuStats)));
		list.add(newItem(MenuFactory.Menu.LEADER_BOARD,
				view.findViewById(R.id.menuLeaderBoard)));
		list.add(newItem(MenuFactory.Menu.THE_WORLD,
				view.findViewById(R.id.menuTheWorld)));
		list.add(newItem(MenuFactory.Menu.SETTINGS,
				view.findViewById(R.id.menuSettings)));
		list.add(newItem(MenuFactory.Menu.INFORMATION,
				view.findViewById(R.id.menuInformation)));
		return list;
	}

	private Item newItem(MenuFactory.Menu menu, View view) {
		// The id and the position are both the menu's list position, so a click reports the same
		// number twice.
		return new Item(getItem(menu).getPosition(), getItem(menu)
				.getPosition(), view);
	}

	public LeftMenuItem getItem(MenuFactory.Menu menu) {
		for (LeftMenuItem item : mItemList) {
			if (item.getMenu() == menu)
				return item;
		}
		throw new IllegalArgumentException(String.format("not found is %s",
				menu.toString()));
	}

	/**
	 * With a null menu and position -1, nothing is highlighted and null is passed to both the
	 * listener and setSelection.
	 */
	public void setChangeSelection(int position, MenuFactory.Menu menu) {
		changeListSelected(position);
		if (menu == null) {
			if (position > -1)
				menu = getItem(position).getMenu();
		}

		if (mOnMenuSelectedListener != null) {
			mOnMenuSelectedListener.onMenuSelected(menu);
		}
		setSelection(menu);
	}

	/*
	 * 메뉴를 선택한다.
	 */
	public void setSelection(MenuFactory.Menu menu) {

		/*
		 * LeftMenu가 아닐때는 선택하는 메뉴가 없다.
		 */
		if(!MenuFactory.isLeftMenu(menu)){
			changeNothingSelected();
		return;	
		}
		
		/*
		 * 메뉴 목록중에 해당하는 메뉴가 있다면 선택된 상태로 만든다.
		 */
		int size = getItemCount();
		// The list is searched in order and the first matching row is highlighted. A left menu
		// missing from the list leaves the highlights unchanged.
		for (int i = 0; i < size; i++) {
			LeftMenuItem item = getItem(i);
			if (item.getMenu() == menu) {
				changeListSelected(i);
				return; // 찾았으므로 종료한다.
			}
		}
	}

	/*
	 * 모든 메뉴를 선택 해제한다.
	 */
	private void changeNothingSelected() {
		for (Item item : mList) {
			item.getView().setSelected(false);
		}

	}

	/**
	 * Clears every row and then marks the one whose position matches. A position with no bound
	 * view, such as -1, therefore leaves all rows cleared.
	 */
	private void changeListSelected(int position) {
		for (Item item : mList) {
			item.getView().setSelected(false);
			if (item.getPosition() == position) {
				item.getView().setSelected(true);
			}
		}
	}

	public void setOnMenuChangedListener(MenuFactory.OnMenuSelectedListener l) {
		this.mOnMenuSelectedListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	private void click(View v, Item i) {
		// Requires setOnItemClickListener to have been called first. The parent is passed as null
		// because no AdapterView is involved.
		mOnItemClickListener.onItemClick(null, v, i.getPosition(), i.getId());
	}

}

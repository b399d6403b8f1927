/*
 * Lists the saved favorite idioms in reverse of the favorite dataset's order. Tapping a row
 * expands it in place, and an edit mode lets the user tick rows and remove them. FavoriteAdapter
 * wraps each favorite entry in a FavoriteWrapper that holds its expanded flag, and each
 * FavoriteItem row renders one wrapper, with a checkbox shown only in edit mode. Opening a detail
 * fills the shared DetailQueue with every listed id and starts the reader for a result; on return
 * the list is rebuilt and the idiom read last is expanded. Removals change the dataset at once and
 * are saved in onStop.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetec.dialog.popup.PopupDeleteDialog;
import com.gardetec.dict.dataset.FavoriteDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.detail.DetailQueue;
import com.gardetec.dict.holder.IdiomDetailItem;
import com.gardetec.dict.holder.IdiomItemExt;
import com.gardetec.dict.holder.IdiomParent;
import com.gardetec.dict.holder.IdiomWrapper;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.QuickSightDialogFragment;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements IdiomParent, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Pairs the launch in requestDetail with onActivityResult; results under any other request
	 * code are ignored.
	 */
	static final int REQUEST_IDIOM = 1034;
	
	/**
	 * The coordinates are ignored.
	 */
	public static void show(Activity context, int x, int y) {
		context.startActivity(new Intent(context, FavoriteActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalTradPlus.getInstance().refreshContext(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		new AdUtils(this, R.id.bannerContainer).bannerInit();

		// -1 means no row is highlighted; getView compares each row's id against this value.
		mActivatedId = -1;

		mNormalTitle = findViewById(R.id.layout_normal_title);
		mBackView = findViewById(R.id.tv_back);
		mBackView.setOnClickListener(this);
		mEditView = findViewById(R.id.tv_edit);
		mEditView.setOnClickListener(this);
		
		mEditTitle = findViewById(R.id.layout_edit_title);
		mRemoveView = findViewById(R.id.tv_remove);
		mRemoveView.setOnClickListener(this);
		mEditTitleView = findViewById(R.id.tv_edit_title);
		mFinishView = findViewById(R.id.tv_finish);
		mFinishView.setOnClickListener(this);
		
		mListView = findViewById(R.id.lv_list);
		mListView.setEmptyView(findViewById(R.id.tv_empty_list));
		mListView.setOnItemClickListener(this);
	
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removals are written out when the screen leaves the foreground.
		App.dataAccessor().saveFavorite(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reader may have un-hearted idioms, so the list is taken again; then the idiom read
		// last is expanded, as in HistoryActivity.
		if(requestCode == REQUEST_IDIOM && resultCode == RESULT_OK && data != null) {
			init();
			// last_id falls back to -1 when the extra is absent, and the last_id > 0 test also
			// drops 0. indexOf gives -1 when the idiom was un-hearted and so is no longer listed,
			// which skips the expansion.
			int last_id = data.getIntExtra("last_id", -1);
			int index = mAdapter.indexOf(last_id);
			if(last_id > 0 && index >= 0) {
				mActivatedId = last_id;
				mAdapter.setExpanded(index, true);
				mAdapter.notifyDataSetChanged();
				IdiomItemExt.makeVisible(mListView, index, null);
			}
		}
	}

	/**
	 * Builds a fresh adapter from the favorite dataset, so any expanded or checked state is
	 * dropped. Choice mode goes back to none because a new adapter starts outside select mode.
	 * Edit stays disabled while the list is empty, so edit mode cannot start with nothing to pick.
	 */
	void init() {
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mAdapter = new FavoriteAdapter(App.dataMgr().getFavoriteDataset());
		mListView.setAdapter(mAdapter);
		mEditView.setEnabled(mAdapter.getCount() != 0);
	}
	
	@Override
	public void onClick(View view) {
		if(view == mBackView) {
			onBackPressed();
		} else if(view == mEditView) {
			setEditMode(true);
		} else if(view == mRemoveView) {
			popupDeleteConfirm();
		} else if(view == mFinishView) {
			setEditMode(false);
		} 
	}
	
	/**
	 * Loads every listed id, in list order, into the shared DetailQueue so the reader can page
	 * through the favorites, then points the queue at the chosen idiom. If that id is not found,
	 * position 0 is used. For example, with rows 7, 3, 9 and entry 3, the queue holds 7, 3, 9 at
	 * position 1.
	 */
	@Override
	public void requestDetail(IdiomDataset.IdiomEntry entry) {
		if(entry == null) 
			return;
		
		DetailQueue deck = DetailQueue.instance();
		deck.clear();
		for(FavoriteWrapper o : mAdapter.mList) {
			deck.add(o.mEntry.id);
		}
		
		int i = deck.indexOf(entry.id);
		deck.setPosition(i < 0? 0 : i);
		
		mActivatedId = entry.id;
		ComposeActivity.showForResult(this, REQUEST_IDIOM, entry.id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multiple choice mode the ListView has already toggled the tapped row's check before
		// this runs, so only the header text is updated. With none checked the button offers
		// removing all; otherwise the title shows the count.
		if(mAdapter.mSelectMode) {
			int checked = mListView.getCheckedItemCount();
			String remove, title;
			if(checked == 0) {
				remove = getString(R.string.btn_remove_all);
				title = getString(R.string.title_favorite);
			} else {
				remove = getString(R.string.btn_remove);
				title = getString(R.string.tip_select_num_fmt, checked);
			}
			mRemoveView.setText(remove);
			mEditTitleView.setText(title);
		} else {
			FavoriteWrapper wrapper = (FavoriteWrapper) parent.getItemAtPosition(position);
			if(wrapper == null)
				return;
			
			// older is read before the toggle so that opening this row can collapse the one that
			// was open, which keeps at most one row expanded.
			IdiomWrapper older = mAdapter.getExpanded();
			wrapper.setExpanded(!wrapper.isExpanded());
			if(wrapper.isExpanded() && older != null) {
				older.setExpanded(false);
			}
			
			mActivatedId = wrapper.mEntry.id;
			mAdapter.notifyDataSetChanged();
			IdiomItemExt.makeVisible(mListView, position, null);
		}
	}
	
	/**
	 * With nothing ticked, the confirmation asks to remove every favorite, matching the remove-all
	 * label; otherwise it names the ticked count. Only the positive button leads to deleteChoice.
	 */
	void popupDeleteConfirm() {
		int checked = mListView.getCheckedItemCount();
		String message = (checked == 0? getString(R.string.tip_remove_all):
			getString(R.string.tip_remove_num_fmt, checked));
		PopupDeleteDialog dlg = PopupDeleteDialog.createMenuSheet(this);
		dlg.setButton(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch(id) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteChoice();
					break;
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * With nothing ticked every favorite is removed; otherwise only the ticked rows go, and the
	 * header texts reset because the choices are cleared. Either way edit mode is left at the end,
	 * which also enables or disables Edit by the remaining count.
	 */
	void deleteChoice() {
		if(mListView.getCheckedItemCount() == 0) {
			mAdapter.clear();
			setEditMode(false);
		} else {
			mAdapter.remove();
			String remove = getString(R.string.btn_remove_all);
			String title = getString(R.string.title_favorite);
			mRemoveView.setText(remove);
			mEditTitleView.setText(title);
			if(mAdapter.isEmpty()) {
				setEditMode(false);
			}
		}
		setEditMode(false);
	}
	
    /**
     * Swaps the two title bars and the list's choice mode; entering starts with the remove-all
     * labels because no row is ticked yet. setSelectMode runs last, clearing choices and
     * collapsing every row, so an expansion never carries across modes.
     */
    void setEditMode(boolean mode) {
    	if(mode) {
    		mEditTitle.setVisibility(View.VISIBLE);
    		mNormalTitle.setVisibility(View.INVISIBLE);
    		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mRemoveView.setText(R.string.btn_remove_all);
			mEditTitleView.setText(R.string.title_favorite);
    	} else {
    		mEditTitle.setVisibility(View.INVISIBLE);
    		mNormalTitle.setVisibility(View.VISIBLE);
    		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    		mEditView.setEnabled(mAdapter.getCount() != 0);
    	}
    	mAdapter.setSelectMode(mode);
    }
	
    /**
     * Pairs a favorite entry with a row's expanded flag, which starts false and lasts only as long
     * as this adapter. getEntry and getDetail look the idiom up by id on each call instead of
     * keeping it.
     */
    class FavoriteWrapper implements IdiomWrapper {
    	FavoriteDataset.FavoriteEntry mEntry;
    	boolean mExpanded;
    	
    	public FavoriteWrapper(FavoriteDataset.FavoriteEntry entry) {
    		mEntry = entry;
    		mExpanded = false;
    	}
    	
		@Override
		public void setExpanded(boolean expanded) {
			mExpanded = expanded;
		}

		@Override
		public boolean isExpanded() {
			return mExpanded;
		}
		
		@Override
		public IdiomDataset.IdiomEntry getEntry() {
			return App.dataMgr().getIdiomDataset().obtain(mEntry.id);
		}
		
		@Override
		public IdiomDetail getDetail() {
			return App.dataMgr().getIdiomDataset().getDetail(mEntry.id);
		}
    }
    
	/**
	 * One list row. Being Checkable lets the ListView in multiple choice mode drive the row's
	 * checkbox through setChecked. init must run before bind, since it inflates the layout and
	 * finds the views that bind and onClick use.
	 */
	class FavoriteItem extends RelativeLayout implements Checkable, View.OnClickListener {

		CheckBox mCheckBox;
		TextView mCalveraView;
		View mCartoonView;
		View mStoryView;
		View mInfoView;
		
		IdiomDetailItem mExtItem;
		FavoriteWrapper mWrapper;
		IdiomParent mParent;
		private View mNormalItem;
		
		public FavoriteItem(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		public FavoriteItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FavoriteItem(Context context) {
			super(context);
		}
		
		public void init(Activity context, IdiomParent parent) {
			mParent = parent;
			LayoutInflater inflater = context.getLayoutInflater();
			final View itemView = inflater.inflate(R.layout.layout_favorite_item, this);
			mNormalItem = itemView.findViewById(R.id.item_normal);
			mCheckBox = itemView.findViewById(R.id.cb_check);
			mCalveraView = itemView.findViewById(R.id.tv_calvera);
			
			mCartoonView = itemView.findViewById(R.id.iv_cartoon);
			mCartoonView.setOnClickListener(this);
			
			mStoryView = itemView.findViewById(R.id.tv_story);
			mStoryView.setOnClickListener(this);
			
			mInfoView = itemView.findViewById(R.id.iv_info);
			mInfoView.setOnClickListener(this);
			
			ViewStub stub = itemView.findViewById(R.id.stub_idiom_item_plus);
			mExtItem = new IdiomDetailItem(mParent, stub);
			mWrapper = null;
		}
		
		/**
		 * Passes the activated state only to the normal-item view, not to the whole row.
		 */
		@Override
		public void setActivated(boolean activated) {
			mNormalItem.setActivated(activated);
		}
		
		/**
		 * A null selectable means edit mode is off: the info button shows and the checkbox is
		 * hidden and unchecked. A non-null value shows the checkbox with that state instead. The
		 * story button shows only when the story dataset gives a non-negative index for the id,
		 * and the cartoon view is always hidden.
		 */
		public void bind(FavoriteWrapper wrapper, String calvera, Boolean selectable) {
			unbind();
			mWrapper = wrapper;
			int id = wrapper.mEntry.id;

			if(selectable == null) {
				mInfoView.setVisibility(View.VISIBLE);
				mCheckBox.setVisibility(View.GONE);
				mCheckBox.setChecked(false);
			} else {
				mInfoView.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.VISIBLE);
				mCheckBox.setChecked(selectable.booleanValue());
			}
			mCalveraView.setText(calvera);

			int i = App.dataMgr().getStoryDataset().index(id);
			mStoryView.setVisibility(i < 0? View.GONE: View.VISIBLE);
			mCartoonView.setVisibility(View.GONE);

			mExtItem.bind(wrapper);
		}
		
		public void unbind() {
			
		}
		
		@Override
		public void setChecked(boolean checked) {
			mCheckBox.setChecked(checked);
		}

		@Override
		public boolean isChecked() {
			return mCheckBox.isChecked();
		}

		@Override
		public void toggle() {
			mCheckBox.setChecked(!mCheckBox.isChecked());
		}

		@Override
		public void onClick(View view) {
			if(view == mStoryView) {
				// the story in the quick-look dialog, as in the idiom lists; 精读 opens the reader
				IdiomDataset.IdiomEntry entry = mWrapper.getEntry();
				QuickSightDialogFragment.start(getSupportFragmentManager(), mWrapper.mEntry.id, new int[]{IdiomBuilder.HINT_NAME, IdiomBuilder.HINT_STORY},
						(dialog, which) -> mParent.requestDetail(entry));
			} else if(view == mCartoonView) {
				
			} else if(view == mInfoView) {
				mParent.requestDetail(mWrapper.getEntry());
			}
		}

		public View getView() {
			return this;
		}
	}
	
	/**
	 * Positions in mList match the ListView's checked positions, which remove relies on.
	 */
	class FavoriteAdapter extends BaseAdapter {
		ArrayList<FavoriteWrapper> mList;
		boolean mSelectMode;
		
		FavoriteAdapter(FavoriteDataset data) {
			mList = new ArrayList<FavoriteWrapper>(data.size() + 1);
			List<FavoriteDataset.FavoriteEntry> list = data.getList();
			// Copies the dataset list backwards: entries a, b, c become rows c, b, a.
			for(int i = list.size() - 1; i >= 0; --i) {
				mList.add(new FavoriteWrapper(list.get(i)));
			}
			mSelectMode = false;
		}
		
		public void setSelectMode(boolean mode) {
			mSelectMode = mode;
			mListView.clearChoices();
			for(FavoriteWrapper o : mList) {
				o.setExpanded(false);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Empties both the dataset and the rows; the change is written out later in onStop.
		 */
		public void clear() {
			App.dataMgr().getFavoriteDataset().clear();
			mList.clear();
			notifyDataSetChanged();
        }
		
		public void remove() {
			FavoriteDataset data = App.dataMgr().getFavoriteDataset();
			// Walks from the end so that removing position i does not shift positions still to be
			// checked. With rows 0 to 3 and rows 1 and 3 ticked, row 3 goes first and row 1 keeps
			// its index.
			for(int i = mList.size() - 1; i >= 0; --i) {
				FavoriteWrapper o = mList.get(i);
				if(mListView.isItemChecked(i)) {
					data.remove(o.mEntry.id);
					mList.remove(i);
				}
			}
			// The checked positions refer to the old order, so they are cleared once the rows are
			// gone.
			mListView.clearChoices();
			notifyDataSetChanged();
		}
		
		/**
		 * Expanding collapses every row first, so only pos stays open; collapsing changes only
		 * pos.
		 */
		void setExpanded(int pos, boolean expanded) {
			if(expanded) {
				for(IdiomWrapper o : mList) {
					o.setExpanded(false);
				}
			}
			mList.get(pos).setExpanded(expanded);
		}
		
		IdiomWrapper getExpanded() {
			for(IdiomWrapper o : mList) {
				if(o.isExpanded()) 
					return o;
			}
			return null;
		}
		
		/**
		 * Linear search by idiom id, giving the list position or -1 when the id is absent.
		 */
		int indexOf(int id) {
			int pos = 0;
			for(FavoriteWrapper o : mList) {
				if(o.mEntry.id == id)
					return pos;
				++pos;
			}
			return -1;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public FavoriteWrapper getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift after a removal.
			return position;
		}
		
		
		/**
		 * Every row this adapter makes is a FavoriteItem, so convertView is cast and reused. New
		 * rows are initialised with the activity as both host and IdiomParent. The shown text
		 * falls back to the favorite's stored text when the idiom dataset has no entry for the id.
		 * In select mode no row is activated; otherwise only the row whose id equals mActivatedId
		 * is.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavoriteItem item = null;
			if(convertView != null) {
				item = (FavoriteItem) convertView;
			}
			if(item == null) {
				item = new FavoriteItem(parent.getContext());
				item.init(FavoriteActivity.this, FavoriteActivity.this);
			}
			
			FavoriteWrapper wrapper = getItem(position);
			int id = wrapper.mEntry.id;
			IdiomDataset.IdiomEntry o = App.dataMgr().getIdiomDataset().obtain(id);
			String calvera = (o == null? wrapper.mEntry.calvera : o.calvera);
			Boolean checked = (mSelectMode? mListView.isItemChecked(position) : null);
			
			if(mSelectMode) {
				item.setActivated(false);
			}
			
			item.bind(wrapper, calvera, checked);
			if(!mSelectMode) {
				item.setActivated(wrapper.mEntry.id == mActivatedId);
			}
			return item.getView();
		}
    }
	
	ListView mListView;
	FavoriteAdapter mAdapter;
	
	View mNormalTitle;
	View mBackView;
	View mEditView;
	
	View mEditTitle;
	TextView mRemoveView;
	View mFinishView;
	TextView mEditTitleView;
	
	/**
	 * Id of the highlighted row, set on a tap and when a detail is opened; -1 when none.
	 */
	int mActivatedId;
}

/*
 * Presents menu items as a list in an AlertDialog instead of a system menu. On a show that needs a
 * rebuild, the list is emptied and the callback refills it in shouldShow, then an adapter and
 * dialog are built and reused until a dismiss flags a rebuild again. Clicks toggle checkable items
 * and ask the callback whether to close; on dismiss the menu decides whether to reset
 * MainActivity's menu state and whether to post a ReloadTask. The callback must be the
 * MainActivity itself, since both the constructor and the dismiss handler cast it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lb.myapp.lbochs.R;

/**
 * Implementation of Menu interface that dismisses itself after a menu item is selected
 *
 */
public class OptionsMenu implements Menu {
	/**
	 * Backs both the Menu accessors and the list adapter, so indexes passed to getItem and to
	 * click handlers follow this order.
	 */
	public List<MenuItemImpl> items = new ArrayList<>();
	public Activity activity;
	public MenuCallback callback;
	/**
	 * needsRebuild starts true so the first show builds the adapter and dialog; it is set true
	 * again on dismiss only while resetOnDismiss holds.
	 */
	public boolean needsRebuild = true, needsReload;
	public AlertDialog dialog;
	public ListAdapter adapter;
	/**
	 * showing blocks a second show while the dialog is up; itemSelected and cancelled are reset on
	 * each show and steer what the dismiss handler does.
	 */
	public boolean showing = false, itemSelected, cancelled;
	public boolean singleChoice = false;
    /**
     * When false at dismiss, the built dialog and items are kept for the next show instead of
     * being rebuilt; show sets it back to true.
     */
    public boolean resetOnDismiss = true;

    public interface MenuCallback {
		//called just before dialog is shown
		//and if false, will not be shown
		boolean shouldShow(OptionsMenu menu);
		//menu item selected, if true, dismiss dialog
		boolean onItemChosen(OptionsMenu menu, MenuItemImpl item);
	}
	
	/**
	 * Shared by all menus; add overloads without an id take the next value, starting at 1, while
	 * calls with an explicit id leave it unchanged.
	 */
	public static int nextItemId = 0;
    /**
     * Created on the thread that constructs the menu and used only to delay ReloadTask.
     */
    public Handler handler = new Handler();
	
    /**
     * Only title, icon, the check, enable and visible flags and the style fields are stored; the
     * other MenuItem setters return this and keep nothing, and getters for unsupported features
     * return null, 0 or false.
     */
    public class MenuItemImpl implements MenuItem {
    	public Activity activity;
    	public int itemId;
    	public String title;
    	public Drawable icon;
    	/**
    	 * useCheckMark affects only non-checkable items, which then show
    	 * R.drawable.sdl_popup_submenu as their check mark instead of a blank one.
    	 */
    	public boolean checkable, checked, enabled = true, visible = true, useCheckMark;
        public int titleStyle, titleColor;
    	
    	public MenuItemImpl(Activity activity, int id) {
    		this.activity = activity;
    		itemId = id;
    		checkable = false;
    		checked = false;
    	}
    	
		@Override
		public boolean collapseActionView() {
			return false;
		}

		@Override
		public boolean expandActionView() {
			return false;
		}

		@Override
		public ActionProvider getActionProvider() {
			return null;
		}

		@Override
		public View getActionView() {
			return null;
		}

		@Override
		public char getAlphabeticShortcut() {
			return 0;
		}

		@Override
		public int getGroupId() {
			return 0;
		}

		@Override
		public Drawable getIcon() {
			return icon;
		}

		@Override
		public Intent getIntent() {
			return null;
		}

		@Override
		public int getItemId() {
			return itemId;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return null;
		}

		@Override
		public char getNumericShortcut() {
			return 0;
		}

		@Override
		public int getOrder() {
			return 0;
		}

		@Override
		public SubMenu getSubMenu() {
			return null;
		}

		@Override
		public CharSequence getTitle() {
			return title;
		}

		@Override
		public CharSequence getTitleCondensed() {
			return "";
		}

		@Override
		public boolean hasSubMenu() {
			return false;
		}

		@Override
		public boolean isActionViewExpanded() {
			return false;
		}

		@Override
		public boolean isCheckable() {
			return checkable;
		}

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		@Override
		public MenuItem setActionProvider(ActionProvider actionProvider) {
			return this;
		}

		@Override
		public MenuItem setActionView(int resId) {
			return this;
		}

		@Override
		public MenuItem setActionView(View view) {
			return this;
		}

		@Override
		public MenuItem setAlphabeticShortcut(char alphaChar) {
			return this;
		}

		@Override
		public MenuItem setCheckable(boolean checkable) {
			this.checkable = checkable;
			return this;
		}

		@Override
		public MenuItem setChecked(boolean checked) {
			this.checked = checked;
			return this;
		}

		@Override
		public MenuItem setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		@Override
		public MenuItem setIcon(int iconRes) {
			icon = activity.getResources().getDrawable(iconRes);
			return this;
		}

		@Override
		public MenuItem setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		@Override
		public MenuItem setIntent(Intent intent) {
			return this;
		}

		@Override
		public MenuItem setNumericShortcut(char numericChar) {
			return this;
		}

		@Override
		public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
			return this;
		}

		@Override
		public MenuItem setOnMenuItemClickListener(
				OnMenuItemClickListener menuItemClickListener) {
			return this;
		}

		@Override
		public MenuItem setShortcut(char numericChar, char alphaChar) {
			return this;
		}

		@Override
		public void setShowAsAction(int actionEnum) {
			
		}

		@Override
		public MenuItem setShowAsActionFlags(int actionEnum) {
			return this;
		}

		@Override
		public MenuItem setTitle(int title) {
			this.title = activity.getResources().getString(title);
			return this;
		}

		@Override
		public MenuItem setTitleCondensed(CharSequence title) {
			return this;
		}

		@Override
		public MenuItem setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		@Override
		public MenuItem setTitle(CharSequence title) {
			this.title = title.toString();
			return this;
		}
		
        @Override
        public boolean equals(Object o) {
        	// Two items are equal when their ids match, regardless of title or state.
        	return (o instanceof MenuItemImpl && ((MenuItemImpl) o).itemId == itemId);
        }

        @Override
        public String toString() {
        	return title;
        }
    }

	/**
	 * The cast throws ClassCastException for any callback that is not a MainActivity.
	 */
	public OptionsMenu(MenuCallback c) {
		callback = c;
		activity = (MainActivity) c;
        singleChoice = false;
	}

	@Override
	public MenuItem add(int titleRes) {
		MenuItemImpl item = new MenuItemImpl(activity, ++nextItemId);
		item.setTitle(activity.getResources().getString(titleRes));
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// groupId and order are ignored; items appear in insertion order and keep the id as given,
		// even if another item already has it.
		MenuItemImpl item = new MenuItemImpl(activity, itemId);
		item.title = activity.getResources().getString(titleRes);
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(activity, ++nextItemId);
		item.setTitle(title);
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(activity, itemId);
		item.setTitle(title);
		items.add(item);
		return item;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order,
			ComponentName caller, Intent[] specifics, Intent intent, int flags,
			MenuItem[] outSpecificItems) {
		return 0;
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order,
			CharSequence title) {
		return null;
	}

	/**
	 * Like the explicit-id add without the unused group and order arguments, but returns the
	 * concrete item type so callers can set fields such as useCheckMark directly.
	 */
	public MenuItemImpl addItem(int id, CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(activity, id);
		item.setTitle(title);
		items.add(item);
		return item;
	}

	@Override
	public void clear() {
		// Only the item list is emptied; an already built adapter still refers to this list, and
		// no rebuild happens until needsRebuild is set.
		items.clear();
	}

	@Override
	public void close() {
		// Counts as a plain dismiss, not a cancel, so no ReloadTask is posted unless an item was
		// selected and needsReload is set.
		dismissDialog(false);
	}

	@Override
	public MenuItem findItem(int itemId) {
		for (MenuItemImpl item : items)
			if (item.itemId == itemId)
				return item;
		return null;
	}

	@Override
	public MenuItem getItem(int index) {
		return items.get(index);
	}

	@Override
	public boolean hasVisibleItems() {
		for (MenuItemImpl item : items)
			if (item.visible)
				return true;
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public void removeGroup(int groupId) {
		
	}

	@Override
	public void removeItem(int itemId) {
		// Removes every item with the id, going through the iterator so the list can shrink during
		// the loop.
		for (Iterator<MenuItemImpl> iterator = items.iterator(); iterator.hasNext(); )
			if (iterator.next().itemId == itemId)
				iterator.remove();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable,
			boolean exclusive) {
		
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
		
	}

	@Override
	public int size() {
		return items.size();
	}

	public void show() {
		// A call while the dialog is up does nothing, including not refilling items.
		if (showing)
			return;
		itemSelected = false;
		cancelled = false;
        resetOnDismiss = true;
		if (needsRebuild) {
			// Items are cleared before shouldShow so the callback refills the list from scratch;
			// if it returns false, nothing is shown and the next call rebuilds again.
			items.clear();
			if (!callback.shouldShow(this))
				return;
			needsRebuild = false;
            // Both the adapter and getView choose the single-choice or multi-choice layout from
            // singleChoice, so changing it takes effect only at the next rebuild.
            adapter = new ArrayAdapter<MenuItemImpl>(activity, singleChoice ?
                   android.R.layout.select_dialog_singlechoice : 
                   android.R.layout.select_dialog_multichoice,
                    android.R.id.text1, items) {
	            @Override
	            public View getView(int i, View convertView, ViewGroup par) {
	            	// A fresh row is inflated for every position and convertView is not reused, so
	            	// row state always comes from the item fields.
	            	View view = LayoutInflater.from(activity).inflate(singleChoice ?
	            			android.R.layout.select_dialog_singlechoice : 
	            	        android.R.layout.select_dialog_multichoice, par, false);
	            	CheckedTextView textview = (CheckedTextView) view.findViewById(android.R.id.text1);
	            	MenuItemImpl item = items.get(i);
	            	textview.setText(item.title);
	            	textview.setCompoundDrawablesWithIntrinsicBounds(item.icon,
	            	        null,  null, null);
	            	textview.setEnabled(item.enabled);
                    if (item.titleStyle != 0)
                        textview.setTypeface(null, item.titleStyle);
                    if (item.titleColor != 0)
                        textview.setTextColor(item.titleColor);
	            	boolean checked;
	            	// Non-checkable items are drawn checked with a replacement mark drawable, so
	            	// the layout's check box is never shown for them; checkable items show their
	            	// own state.
	            	if (!item.checkable) {
	            	    if (item.useCheckMark) {
                            textview.setCheckMarkDrawable(R.drawable.sdl_popup_submenu);
                        }
                        else {
                            PaintDrawable d = new PaintDrawable();
                            textview.setCheckMarkDrawable(d);
                        }
	            		checked = true;
	            	}
	            	else
	            		checked = item.checked;
	            	textview.setChecked(checked);
	            	// 10 dp converted to pixels with rounding: at density 2.0 this is (int)(20 +
	            	// 0.5) = 20, at 1.5 it is (int)(15 + 0.5) = 15.
	            	textview.setCompoundDrawablePadding((int) (10f * activity.getResources().getDisplayMetrics().density+0.5f));
	            	return view;
	            }
	        };
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            // No builder listener is given, so only the listener installed below handles clicks,
            // and a click closes the dialog only when onItemChosen returns true.
            b.setAdapter(adapter, null);
            dialog = b.create();
            dialog.getListView().setOnItemClickListener(
	            new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> acl, View view, int i, long l) {
		    			MenuItemImpl item = items.get(i);
		    			if (!item.enabled)
		    				return;
		    			// The toggle happens before the callback, so onItemChosen sees the new
		    			// checked value; if the dialog stays open the row is updated to match.
		    			if (item.checkable)
		    				item.checked = !item.checked;
			    		if (callback.onItemChosen(OptionsMenu.this, item)) {
			    			itemSelected = true;
			    			dialog.dismiss();
			    		}
			    		else {
			    			if (item.checkable) {
				    			((CheckedTextView) view).setChecked(item.checked);
			    			}
			    		}
	                }
	            }
	         );
	        // An outside touch dismisses without selecting or cancelling, so the dismiss handler
	        // resets the menu state and posts no reload.
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (resetOnDismiss)
						    needsRebuild = true;

						showing = false;
                        // Back presses also set itemSelected, so resetMenuState runs only when the
                        // dialog closes with no chosen item, no back press and no cancel, such as
                        // an outside touch or close().
                        boolean selected = itemSelected || cancelled;
                        MainActivity mainActivity = (MainActivity) callback;
                        // The restart toast appears once per change, since the flag is cleared
                        // right after.
                        if (mainActivity.configChanged) {
                            Toast.makeText(mainActivity.messenger.activity,
                            "Config. param changed. Please restart app", Toast.LENGTH_SHORT).show();
                            mainActivity.configChanged = false;
                        }

						if (!selected) {
                            mainActivity.resetMenuState();
                        }

						// needsReload is consumed on every dismissal that reaches here, but the
						// ReloadTask is posted 50 ms later only if an item was chosen or the menu
						// was cancelled; needsReload with an outside touch clears the flag and
						// reloads nothing.
						if (needsReload || cancelled) {
							needsReload = false;
							if (itemSelected || cancelled)
								handler.postDelayed(new ReloadTask(OptionsMenu.this), 50);
						}
					}
				 });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							             int keyCode, KeyEvent event) {
						// Returning false leaves the back key to the dialog's normal handling,
						// which closes it; marking it selected keeps resetMenuState from running.
						if (keyCode == KeyEvent.KEYCODE_BACK)
							itemSelected = true;
						return false;
					}
            	});
		}
        dialog.show();
        showing = true;
	}

	public void dismissDialog(boolean cancelled) {
		// cancelled = true makes the dismiss handler post a ReloadTask even without needsReload.
		this.cancelled = cancelled;
		// Throws NullPointerException if show has never built a dialog.
		dialog.dismiss();
	}
}

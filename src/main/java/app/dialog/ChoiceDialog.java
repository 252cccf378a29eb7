/*
 * Shows a content layout as a dialog whose listed item views each report a selection to a
 * ChoiceListener. The constructor sizes the window from the current orientation and screen
 * diagonal. showChoices lets the subclass fill the content through initContent, then attaches
 * cancel, dismiss and per-item listeners, pins the activity to its current orientation and shows
 * the dialog. Dismissing restores the orientation the activity requested when the dialog was
 * built.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public abstract class ChoiceDialog extends Dialog {
	public Activity activity;
	public int[] itemIds;
	public String title;
	public ChoiceListener listener;

	/**
	 * onChoice receives the chosen item id, -1 on cancel or -2 on dismiss; for item choices,
	 * returning true closes the dialog, which then also reports -2.
	 */
	public interface ChoiceListener {
		public boolean onChoice(int which);
	}

	public int originalOrientation;

	public ChoiceDialog(Activity act, int contentResId, String title,
			Drawable icon, int[] itemIds) {
		super(act);

		activity = act;
		// The left-icon feature must be requested before setContentView, and its drawable is set
		// only after the content so the feature is already in place.
		if (icon != null)
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(contentResId);
		if (icon != null)
			setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);

		this.itemIds = itemIds;
		this.title = title;
		originalOrientation = act.getRequestedOrientation();
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.DKGRAY));
		
		Window window = getWindow(); 
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		// Portrait uses 70% of the screen width above 7 inches, 90% above 5 inches and full width
		// otherwise; landscape uses 70% above 7 inches and 90% otherwise. Example: a landscape
		// screen 2560 px wide with a 10 inch diagonal gives 2560 * 7 / 10 = 1792 px.
		switch (act.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT: {
				if (getScreenSizeInches() > 7)
		        	width = metrics.widthPixels * 7 / 10;
				else if (getScreenSizeInches() > 5)
		        	width = metrics.widthPixels * 9 / 10;
		        else
		        	width = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			}
			case Configuration.ORIENTATION_LANDSCAPE: {
				if (getScreenSizeInches() > 7)
					width = metrics.widthPixels * 7 / 10;
		        else
		        	width = metrics.widthPixels * 9 / 10;
				break;
			}
			default: {
				// Any other orientation value leaves a 40-pixel margin out of the full width.
				width = metrics.widthPixels - 40;
			}
		}

		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showChoices(ChoiceListener listener) {
		this.listener = listener;
		setTitle(title);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		initContent();

		// Android's cancel also dismisses, so a cancelled dialog reports -1 and then -2.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (ChoiceDialog.this.listener != null)
					ChoiceDialog.this.listener.onChoice(-1);
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ChoiceDialog.this.listener != null)
					ChoiceDialog.this.listener.onChoice(-2);

				lockOrientation(false);
			}
		});

		if (itemIds != null)
			for (final int itemId : itemIds) {
				View item = findViewById(itemId);
				if (item instanceof CompoundButton) {
					((CompoundButton) item)
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton btn, boolean isChecked) {
									boolean act = false;

									// Checking one radio button in a group unchecks another, which
									// also fires this callback; only the checked side is reported,
									// while other compound buttons report both states.
									if (btn instanceof RadioButton) {
										if (isChecked)
											act = ChoiceDialog.this.listener
													.onChoice(itemId);
									} else
										act = ChoiceDialog.this.listener
												.onChoice(itemId);

									if (act) {
										dismiss();
									}
								}
							});
				} else {
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							boolean act = ChoiceDialog.this.listener
									.onChoice(itemId);

							if (act) {
								dismiss();
							}
						}
					});
				}
			}

		// The lock is taken before show so a rotation while the dialog is open does not change the
		// activity's orientation.
		lockOrientation(true);
		show();
	}

	public abstract void initContent();
	
	/**
	 * Diagonal from pixel size over density: 1080 x 1920 at 480 dpi gives 2.25 and 4.0 inches, so
	 * sqrt(5.0625 + 16) ≈ 4.59, which selects full width in portrait.
	 */
	public final double getScreenSizeInches() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    int dens = dm.densityDpi;
	    double wi = (double) width / (double) dens;
	    double hi = (double) height / (double) dens;
	    double x = Math.pow(wi, 2);
	    double y = Math.pow(hi, 2);
	    double screenInches = Math.sqrt(x + y);
	    return screenInches;
	}
	
	/**
	 * true maps the current configuration orientation to the matching fixed orientation and leaves
	 * other values unchanged; false restores originalOrientation.
	 */
	public final void lockOrientation(boolean l) {
		if (l) {
			switch (activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
		} else
			activity.setRequestedOrientation(originalOrientation);
	}
}

/*
 * Every control is wired to this activity as its listener in onCreate, and every callback ends in
 * report, which rewrites that control's label as its string name, a colon and the reported value.
 * The panel fold depends on the layout height saved in onCreate, and the phone check depends on
 * resetting the field's validity flag before each validation and reading it afterwards.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.vc.cards.R;

import java.util.ArrayList;

/**
 * The example screen of the controls no screen of the app uses: each control under a label, and
 * each label shows what its control last reported. A tap on the panel's label folds the panel
 * away with a HeightAnimation, or unfolds it.
 */
public class ControlsExampleActivity extends Activity implements GalleryListener, WheelListener,
		FilterBarListener, ProgressListener, SideChangeListener, ColorChangeListener, SeekBar.OnSeekBarChangeListener,
		View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * onProgress uses the tab index it receives to look up this array, so its order must match the
	 * drawables passed to setTabs, and the index must be 0 to 2.
	 */
	private static final int[] tabTitles = {R.string.play, R.string.record, R.string.done};
	/**
	 * Wheel labels "1" to "31" for column 0. onItemSelected reads this array by index, so index 0
	 * shows "1".
	 */
	private final String[] days = new String[31];
	private PhoneNumberTextView phone;
	private View panel;
	/**
	 * The unfolded height that onClick restores after a fold.
	 */
	private int panelHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controls_example);

		ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();
		// Each group is built from a name and two drawables. The first drawable becomes the cover
		// and is also the first card.
		groups.add(group(R.string.teeth_normal, R.drawable.teeth_normal_top, R.drawable.teeth_normal_bottom));
		groups.add(group(R.string.teeth_bunny, R.drawable.teeth_bunny_top, R.drawable.teeth_bunny_bottom));
		groups.add(group(R.string.teeth_missing, R.drawable.teeth_missing_top, R.drawable.teeth_missing_bottom));
		GalleryView gallery = (GalleryView) findViewById(R.id.example_gallery);
		gallery.setGroups(groups);
		gallery.setOnSelectListener(this);

		// Fills the labels so that i = 0 gives "1" and i = 30 gives "31".
		for (int i = 0; i < days.length; i++) {
			days[i] = String.valueOf(i + 1);
		}
		WheelView wheel = (WheelView) findViewById(R.id.example_wheel);
		WheelDrawables look = new WheelDrawables();
		look.backgroundResId = R.drawable.empty;
		look.overlayResId = R.drawable.empty;
		wheel.setConfig(look);
		wheel.setColumnLabels(0, days);
		wheel.setOnWheelListener(this);

		FilterBar filters = (FilterBar) findViewById(R.id.example_filter_bar);
		filters.setItems(new int[] {R.string.small, R.string.medium, R.string.large});
		filters.setOnSelectListener(this);

		TabBar tabs = (TabBar) findViewById(R.id.example_tab_bar);
		tabs.setTabs(getResources(), tabTitles, new int[] {R.drawable.is_play, R.drawable.is_record, R.drawable.is_ok});
		tabs.setActive(0);
		tabs.setTabClickListener(this);

		ToggleSwitchView toggle = (ToggleSwitchView) findViewById(R.id.example_toggle);
		toggle.setLeftLabel(getString(R.string.play));
		toggle.setRightLabel(getString(R.string.stop));
		toggle.setOnSelectionChangedListener(this);

		ColorPickerView colors = (ColorPickerView) findViewById(R.id.example_color_picker);
		// Opaque orange. If it is reported, onColorChanged drops the alpha byte and shows
		// "#FF8000".
		colors.setColor(0xFFFF8000);
		colors.setOnColorChangeListener(this);

		((LongSeekBar) findViewById(R.id.example_seek_bar)).setOnSeekBarChangeListener(this);

		panel = findViewById(R.id.example_panel);
		// This is read before any fold happens, so it is the height the layout gives the open
		// panel.
		panelHeight = panel.getLayoutParams().height;
		// The label is what receives taps, not the panel, so a folded panel with height 0 can
		// still be reopened.
		findViewById(R.id.example_panel_label).setOnClickListener(this);

		// The phone field takes what PhoneNumberUtils takes as an SMS address.
		phone = (PhoneNumberTextView) findViewById(R.id.example_phone);
		((PhoneNumberValidator) phone.getValidator()).setValidator(new AutoCompleteTextView.Validator() {
			public boolean isValid(CharSequence text) {
				return PhoneNumberUtils.isWellFormedSmsAddress(text.toString());
			}

			// Invalid text is handed back unchanged, so a failed validation keeps what the user
			// typed.
			public CharSequence fixText(CharSequence invalidText) {
				return invalidText;
			}
		});
		// Pressing the keyboard's action key runs the validation in onEditorAction.
		phone.setOnEditorActionListener(this);
	}

	/** A gallery group named nameId whose cards are the given drawables; the first is its cover. */
	private ItemGroup group(int nameId, int... drawableIds) {
		ItemGroup group = new ItemGroup();
		// The group's title and subtitle are both the localized name, and the gallery label shows
		// the title.
		group.title = group.subtitle = getString(nameId);
		group.imageResId = drawableIds[0];
		group.items = new ArrayList<ImageItem>();
		for (int i = 0; i < drawableIds.length; i++) {
			ImageItem item = new ImageItem();
			// Each card is named by its resource entry name, such as "teeth_normal_top", rather
			// than by a localized string.
			item.title = item.subtitle = getResources().getResourceEntryName(drawableIds[i]);
			item.imageResId = drawableIds[i];
			group.items.add(item);
		}
		return group;
	}

	/** Writes value after the name in the label. */
	private void report(int labelId, int nameId, Object value) {
		((TextView) findViewById(labelId)).setText(getString(nameId) + ": " + value);
	}

	public void onGroupSelected(ItemGroup group) {
		report(R.id.example_gallery_label, R.string.controls_gallery, group.title);
	}

	public void onItemSelected(ImageItem item) {
		report(R.id.example_gallery_label, R.string.controls_gallery, item.title);
	}

	public void onColumnTouched(int column) {
	}

	/**
	 * column is ignored because only column 0 has labels. index picks the day, so index 4 shows
	 * "5".
	 */
	public void onItemSelected(int column, int index) {
		report(R.id.example_wheel_label, R.string.controls_wheel, days[index]);
	}

	public void onSelected(int nameResId) {
		report(R.id.example_filter_bar_label, R.string.controls_filter_bar, getString(nameResId));
	}

	public void onProgress(int tab) {
		report(R.id.example_tab_bar_label, R.string.controls_tab_bar, getString(tabTitles[tab]));
	}

	public void onSideChanged(int index) {
		report(R.id.example_toggle_label, R.string.controls_toggle, index);
	}

	public void onColorChanged(int value) {
		// The mask removes the alpha byte and %06X pads to six hex digits, so 0xFF0000FF shows
		// "#0000FF".
		report(R.id.example_color_picker_label, R.string.controls_color_picker, String.format("#%06X", value & 0xFFFFFF));
	}

	/**
	 * fromUser is ignored, so changes made from code are reported as well as drags. Progress 42
	 * shows "42".
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		SeekBarLabel label = new SeekBarLabel((LongSeekBar) seekBar);
		label.label = String.valueOf(progress);
		report(R.id.example_seek_bar_label, R.string.controls_seek_bar, label.label);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onClick(View v) {
		int from = panel.getLayoutParams().height;
		// A height of 0 means folded, so the panel opens to the saved height. Any other height
		// folds it to 0. With a saved height of 200, taps go 200 to 0, then 0 to 200. The label
		// shows the target height.
		int to = from == 0 ? panelHeight : 0;
		HeightAnimation animation = new HeightAnimation(panel, from, to);
		animation.setDuration(300);
		panel.startAnimation(animation);
		report(R.id.example_panel_label, R.string.controls_panel, to);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The validator only ever clears this flag, so it is set to true before each validation.
		// Without this, one failure would stay reported for later valid numbers.
		phone.isValid = true;
		phone.performValidation();
		report(R.id.example_phone_label, R.string.controls_phone, phone.isValid);
		// Returning false leaves the editor action to its default handling.
		return false;
	}
}

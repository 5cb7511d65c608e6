package com.ixneren.vc.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixneren.common.CsvUtils;
import com.ixneren.common.android.TitleBarController;

import java.util.ArrayList;
import java.util.Set;

/**
 * A picker: lists items of the resource database in the config's grid and returns the chosen id,
 * with the "customizationId" it was started with. The "allowedIds" extra (comma separated, empty
 * for all) limits the items; the extra named like the result preselects one.
 */
public abstract class SelectItemBaseActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The extra that holds the current id, and the chosen id in the result.
	 */
	private final String idKey;
	String customizationId;
	private Set<String> allowedIds;
	/**
	 * Ids and image uris of the grid cells; a null id is a cell the subclass handles itself.
	 */
	ArrayList<String> itemIds = new ArrayList<String>();
	/**
	 * Kept parallel to itemIds by addItem; the entry of a null-id cell is never loaded.
	 */
	ArrayList<String> itemImages = new ArrayList<String>();

	protected SelectItemBaseActivity(String idKey) {
		this.idKey = idKey;
	}

	/**
	 * Called from the subclass's onCreate in place of super.onCreate, since it calls
	 * Activity.onCreate itself.
	 */
	public void initialize(SelectItemConfig config, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(config.layoutId);
		new TitleBarController(config.titleBarConfig, this).setTitleRes(config.titleId);

		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras; without them getExtras returns null and this line
		// throws.
		customizationId = extras.getString("customizationId");
		allowedIds = CsvUtils.splitToSet(extras.getString("allowedIds"));
		// Items are added before the adapter is set, so the grid never shows a half-filled list.
		addItems();

		GridView grid = (GridView) findViewById(config.gridId);
		grid.setAdapter(new SelectItemAdapter(this));
		grid.setOnItemClickListener(this);
		// indexOf gives -1 when the preset id is missing or filtered out, so the grid then starts
		// at the first cell.
		grid.setSelection(Math.max(0, itemIds.indexOf(extras.getString(idKey))));
	}

	/**
	 * Adds the cells of the grid, in order, with addItem.
	 */
	abstract void addItems();

	void addItem(String id, String imageUri) {
		// A null allowed set admits every id, and null-id cells are kept whatever the filter says.
		if (id == null || allowedIds == null || allowedIds.contains(id)) {
			// Both lists grow together so a position means the same cell in each.
			itemIds.add(id);
			itemImages.add(imageUri);
		}
	}

	/**
	 * The cell with a null id, if the subclass added one.
	 */
	void onOtherItemClick() {
	}

	/**
	 * Draws the cell with a null id, if the subclass added one.
	 */
	View createOtherItemView() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String itemId = itemIds.get(position);
		if (itemId == null) {
			onOtherItemClick();
		} else {
			Intent data = new Intent();
			data.putExtra("customizationId", customizationId);
			data.putExtra(idKey, itemId);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}

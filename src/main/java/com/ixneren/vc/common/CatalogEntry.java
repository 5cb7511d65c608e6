/*
 * Plain record for one catalog item, filled by Gson from JSON keys matching the public fields;
 * entries holds child items, which Catalog indexes recursively by entryId.
 */
package com.ixneren.vc.common;

public class CatalogEntry {

	public String entryId;
	public String parentEntryId;
	public String title;
	public String description;
	public int minVersion;
	public int entryVersion;
	public String imageUri;
	public String[] additionalImages;
	public double price;
	public String currencyId;
	public String previewUri;
	public boolean isPromoted;
	public String credits;
	public boolean isHidden;
	public CatalogEntry[] entries;

	/**
	 * Leaves every field at its Java default until Gson or the caller sets it.
	 */
	public CatalogEntry() {
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Id: ").append(entryId).append("\n");
		builder.append("ParentId: ").append(parentEntryId).append("\n");
		builder.append("Title: ").append(title).append("\n");
		builder.append("Description: ").append(description).append("\n");
		builder.append("MinVersion: ").append(minVersion).append("\n");
		builder.append("EntryVersion: ").append(entryVersion).append("\n");
		builder.append("ImageUri: ").append(imageUri).append("\n");
		// Array fields are printed only as whether they are present, not as their contents.
		builder.append("Additional Images: ").append(additionalImages!=null).append("\n");
		builder.append("Price: ").append(price).append("\n");
		builder.append("CurrencyId: ").append(currencyId).append("\n");
		builder.append("PreviewUri: ").append(previewUri).append("\n");
		builder.append("IsPromoted: ").append(isPromoted).append("\n");
		builder.append("Credits: ").append(credits).append("\n");
		builder.append("IsHidden: ").append(isHidden).append("\n");
		// The same goes for child entries: true when the array exists, even if it is empty.
		builder.append("hasEntries: ").append(entries!=null).append("\n");

		return builder.toString();
	}

}

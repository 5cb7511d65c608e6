/*
 * Holds a tree of CatalogEntry objects read from JSON and adds two lookups over it: a list of the
 * top-level entries and a map from entry id to entries at every depth. fromJson parses and then
 * calls buildIndex. The lookups are transient, so Gson leaves them out, and a catalog built any
 * other way needs buildIndex before getEntryById finds anything.
 */
package com.ixneren.vc.common;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalog {

	private CatalogEntry[] entries;

	private transient List entryList;
	private transient Map entryById;

	public Catalog() {
		entryList = new ArrayList();
		entryById = null;
	}

	public void buildIndex() {
		final int len = entries.length;
		entryList = new ArrayList(len);
		entryList.addAll(Arrays.asList(entries));

		entryById = new HashMap(len);
		indexEntries(entries);

	}

	public List getEntryList() {
		return entryList;
	}

	public static Catalog fromJson(String json) {
		Gson gson = new Gson();
		Catalog catalog = gson.fromJson(json, Catalog.class);
		catalog.buildIndex();
		return catalog;
	}

	public CatalogEntry getEntryById(String entryId) {
		// Returns null before buildIndex has run or when the id is absent.
		return (entryById == null) ? null : (CatalogEntry) entryById.get(entryId);
	}

	// Indexes the entries and, recursively, their child entries by id.
	private void indexEntries(CatalogEntry[] entriesArray) {
		for (CatalogEntry catalogEntry: entriesArray) {
			// Entries are visited depth first, so when ids repeat, the entry visited last wins.
			entryById.put(catalogEntry.entryId, catalogEntry);
			if (catalogEntry.entries!=null) {
				indexEntries(catalogEntry.entries);
			}
		}
	}

}

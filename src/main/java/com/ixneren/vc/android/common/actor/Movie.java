/*
 * Holds a movie's metadata and, for each UploadService, an upload state, the time that state was
 * stamped and an external id. Upload changes go through setUploadState, which notifies registered
 * MovieChangeListeners; getUploadState can itself change the state by timing out a stale upload.
 * writeXml writes a movie element with one upload-state child per service, which
 * ResourceXmlHandler reads back through restoreUploadState without notifying anyone.
 */
package com.ixneren.vc.android.common.actor;

import com.ixneren.vc.android.common.sharing.C2dmStatus;
import com.ixneren.vc.common.UploadService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Movie {
	String id;
	String name;
	/**
	 * Only a default; the constructor always overwrites it.
	 */
	String duration = "0:00";
	boolean temp = false;
	long lastModified = 0;
	String templateId;
	
	private Set listeners;
	EnumMap uploadStates = new EnumMap(UploadService.class);
	EnumMap uploadEids = new EnumMap(UploadService.class);
	/**
	 * 600000 ms is ten minutes, after which an UPLOADING record is reported as failed by
	 * getUploadState.
	 */
	public static long uploadTimeoutMs = 600000l;

	public Movie(String id, String name, boolean temp, String duration, String templateId) {
		this.id = id;
		this.name = name;
		this.temp = temp;
		this.duration = duration;
		this.templateId = templateId;
		this.listeners = new HashSet();
	}
	
	public void writeXml(StringBuilder sb) {
		XmlUtil.openTag("movie", sb);
		XmlUtil.appendAttribute("id", id, sb);
		XmlUtil.appendAttribute("name", XmlUtil.escapeXml(name), sb);
		XmlUtil.appendAttribute("duration", this.duration, sb);
		
		if (this.temp) {
			XmlUtil.appendBooleanAttribute("temp", this.temp, sb);
		}
		
		XmlUtil.appendLongAttribute("lm", lastModified, sb);
		
		if (templateId != null) {
			XmlUtil.appendAttribute("tmpl-id", this.templateId, sb);
		}
		
		XmlUtil.closeOpenTag(sb);
		
		// EnumMap iterates in enum declaration order, so the upload-state elements come out in a
		// stable order.
		for (UploadService s : (Set<UploadService>) uploadStates.keySet()) {
			UploadRecord record = (UploadRecord) uploadStates.get(s);
			XmlUtil.openTag("upload-state", sb);
			XmlUtil.appendAttribute("up-service", s.toString(), sb);
			// This attribute spelling must match the one ResourceXmlHandler reads.
			XmlUtil.appendAttribute("up-satus", record.state.toString(), sb);
		
			String eid = (String)uploadEids.get(s);
			if (eid != null) {
				try {
					// URL-encoded so that any characters fit in an attribute; the reader decodes
					// it with URLDecoder. If encoding throws, the eid is left out.
					XmlUtil.appendAttribute("eid", URLEncoder.encode(eid, "UTF8"), sb);
				} catch (UnsupportedEncodingException e) {
				}
			}

			XmlUtil.appendLongAttribute("lm", record.time, sb);
			XmlUtil.closeEmptyTag(sb);
		}
		
		XmlUtil.closeTag("movie", sb);
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isTemp() {
		return temp;
	}
	
	public void setTemp(boolean isTemp) {
		this.temp = isTemp;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTemplateId() {
		return templateId;
	}
	
	public void markModified() {
		this.lastModified = System.currentTimeMillis();
	}

	private void notifyListeners() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			MovieChangeListener listener = (MovieChangeListener) iterator.next();
			listener.onChanged();
		}
	}
	
	/**
	 * Creates the record on first use. The time is stamped only for UPLOADING, so other states
	 * keep the start time of the last upload; a null eid keeps any earlier one.
	 */
	public void setUploadState(UploadService uploadService, UploadState uploadState, String eid) {
		UploadRecord uploadRecord = (UploadRecord) uploadStates.get(uploadService);
		if (uploadRecord == null) {
			uploadRecord = new UploadRecord();
			uploadStates.put(uploadService, uploadRecord);
		}
		
		uploadRecord.state = uploadState;
		
		if (uploadState == UploadState.UPLOADING) {
			uploadRecord.time = System.currentTimeMillis();
		}

		if (eid != null) {
			uploadEids.put(uploadService, eid);
		}
		
		notifyListeners();
	}
	
	public UploadState getUploadState(UploadService uploadService) {
		UploadRecord uploadRecord = (UploadRecord) uploadStates.get(uploadService);
		if (uploadRecord == null) {
			return null;
		} else {
			// A stale upload is timed out only while C2dmStatus reports registration, and it goes
			// through setUploadState, so listeners fire from this getter. Example: started at t
			// and checked at t + 600001 ms, it returns UPLOAD_FAILED.
			if (C2dmStatus.getInstance().isRegistered()) {
				if (uploadRecord.state == UploadState.UPLOADING &&
					(System.currentTimeMillis() - uploadRecord.time > uploadTimeoutMs)) {
					setUploadState(uploadService, UploadState.UPLOAD_FAILED, null);
				}
			}
			return uploadRecord.state;
		}
	}
	
	public String getEid(UploadService uploadService) {
		return (String)uploadEids.get(uploadService);
	}
	
	public void addListener(MovieChangeListener listener) {
		listeners.add(listener);		
	}
	
	public void removeListener(MovieChangeListener listener) {
		listeners.remove(listener);		
	}

	/**
	 * True when no record exists or markModified ran after the recorded upload time. Example: with
	 * the upload stamped at 2000, markModified at 3000 gives true, and lastModified 1000 gives
	 * false.
	 */
	public boolean isModifiedSince(UploadService uploadService) {
		UploadRecord uploadRecord = (UploadRecord) uploadStates.get(uploadService);
		if (uploadRecord == null) {
			return true;
		}
		
		if (lastModified > uploadRecord.time) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Used while loading; stores the eid as given, null included, and does not notify listeners.
	 */
	void restoreUploadState(UploadService service, UploadState state, long time, String eid) {
		uploadStates.put(service, new UploadRecord(state, time));
		uploadEids.put(service, eid);
	}
}

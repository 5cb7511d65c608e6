package com.ixneren.common.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/** Creates a {@link Notification}. The default behaviour is:
 * 
 * <ul>
 * <li>Do not auto cancel</li>
 * <li>Do not play sound</li>
 * <li>There will not be a vibration</li>
 * </ul> 
 *
 */
public class NotificationBuilder {
	
	private Context context;
	private boolean autoCancel;
	
	private Intent intent;
	
	private int icon;
	private String title;
	private String text;
	private String ticker;
	private int defaults;
	private int number;
	private RemoteViews contentView;
	private boolean onlyAlertOnce;
	private long when;
	private PendingIntent pendingIntent;
	private boolean ongoing;
	
	/**
	 * -1 leaves the notification's number unset, since only positive values are applied.
	 */
	public NotificationBuilder(Context context) {
		this.context = context;
		this.number = -1;		
	}
	
	/** Default: false */
	public NotificationBuilder setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
		return this;
	}
	
	@Deprecated
	public NotificationBuilder setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}
	
	public NotificationBuilder setIcon(int icon) {
		this.icon = icon;
		return this;
	}
	
	public NotificationBuilder setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}
	
	public NotificationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public NotificationBuilder setText(String text) {
		this.text = text;
		return this;
	}
		
	public Notification build() {
		
		// Without an explicit PendingIntent one is built from the intent, if there is one;
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent that matches.
		if (pendingIntent == null && intent != null) {
			pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);	
		}
		
		// A zero timestamp is replaced by the time of building.
		if (when == 0) {
			when = System.currentTimeMillis();
		}

		Notification notification = new Notification(icon, ticker, when);
		
		if (autoCancel) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		if (onlyAlertOnce) {
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}
		if (ongoing) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
	
		if (number > 0) {
			notification.number = number;
		}
		
		notification.contentIntent = pendingIntent;


		// Defaults start at 0, so no sound or vibration unless set.
		notification.defaults |= defaults;
		
		if (contentView != null) {
			notification.contentView = contentView;
		} else {
			// The title and text are used only when no custom content view was set.
			notification.setLatestEventInfo(context, title, text, pendingIntent);			
		}
		
		return notification;
	}

}

/*
 * Creates a new library actor from an existing one. It takes a fresh id from the ResourceDatabase
 * singleton, copies the name, body and head ids, body height ratio and hcon coordinates, then
 * registers the copy in the database.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Permission;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

public class CustomizationCopier {
	public static Actor copyToLibrary(Actor actorPrivate) {
		ResourceDatabase database = ResourceDatabase.getInstance();
		String newId = database.nextId();

		String name = actorPrivate.getName();
		// The copy gets 0 as the second argument and MODIFY_AND_DELETE permission, whatever the
		// source had.
		Actor actorPublic = new Actor(newId, 0, Permission.MODIFY_AND_DELETE, name, actorPrivate.getBodyId(), actorPrivate.getHeadId());
		actorPublic.setBodyHeightRatio(actorPrivate.getBodyHeightRatio());
		actorPublic.setHconX(actorPrivate.getHconX());
		actorPublic.setHconY(actorPrivate.getHconY());
		
		database.addActor(actorPublic);
		
		return actorPublic;
	}
}

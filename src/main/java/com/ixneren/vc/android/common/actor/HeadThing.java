/*
 * Groups HeadThingPose entries by Pose under an id, version and permission, and writes them as a
 * head-thing element with nested pose children. Keys come from each pose's own pose field, so
 * another pose for the same Pose replaces the earlier one, and getPose returns null for a Pose
 * never added. Child order follows the HashMap, not the order of addPose calls.
 */
package com.ixneren.vc.android.common.actor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HeadThing {

    private Map poses = new HashMap();
    String id;
    Permission permission;
    int version;

    public HeadThing(String id, int version, Permission permission) {
        this.id = id;
        this.version = version;
        this.permission = permission;
    }

    public void appendXml(StringBuilder sb) {
        XmlUtil.openTag("head-thing", sb);
        XmlUtil.appendAttribute("id", id, sb);
        if (version > 0) {
            XmlUtil.appendIntAttribute("version", version, sb);
        }
        permission.writeXml(sb);
        // Always an open tag, so an entry with no poses is written as an empty pair of head-thing
        // tags.
        XmlUtil.closeOpenTag(sb);

        Iterator iter = poses.values().iterator();
        while (iter.hasNext()) {
            HeadThingPose htp = (HeadThingPose) iter.next();
            htp.appendXml(sb);
        }

        XmlUtil.closeTag("head-thing", sb);
    }

    public void addPose(HeadThingPose headPose) {
        poses.put(headPose.pose, headPose);
    }

    public HeadThingPose getPose(Pose pose) {
        return (HeadThingPose) poses.get(pose);
    }

    public String getId() {
        return id;
    }

    public Collection getPoses() {
        return poses.values();
    }

}

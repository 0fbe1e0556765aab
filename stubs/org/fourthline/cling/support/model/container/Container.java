// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.support.model.container;

/** A folder of a media server's content directory (DIDL-Lite container). */
public class Container {

    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected boolean restricted;

    public void setId(String id) {
        this.id = id;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }
}

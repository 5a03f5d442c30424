package com.lormeno.twintv.data.entities;

import java.util.List;

/**
 * A UI control: a menu or option entry with its icon images and the action it runs. Its
 * condition is not kept.
 */
public class MenuItem2 extends ContentItem2 {
    private Action action;
    private Image selectedImage;

    public MenuItem2(String id, String name, String title, String condition) {
        super(id, name);
        setTitle(title);
    }

    @Override
    public final String getTitle() {
        return super.getTitle() != null ? super.getTitle().toString() : null;
    }

    public final Action getAction() {
        return action;
    }

    public final void setAction(Action action) {
        this.action = action;
    }

    public final Image getSelectedImage() {
        return selectedImage;
    }

    public final void setSelectedImage(Image selectedImage) {
        this.selectedImage = selectedImage;
    }

    /**
     * Always null: a UI control carries no entitlement list of its own, so it is never
     * restricted beyond its action.
     */
    public final List getEntitledItems() {
        return null;
    }
}

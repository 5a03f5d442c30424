package com.lormeno.twintv.data.entities;

import java.io.Serializable;

import com.lormeno.twintv.data2.api.ServiceType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.api.ChannelProvider;

/**
 * Base of every item shown in a catalog. The link is the item's content reference (for example
 * "zw:channels/12"); its details are loaded lazily by the content handlers that serve that
 * reference. Two items are equal when they are of the same class and have the same uiid; their
 * natural order is by title, ignoring case.
 */
public abstract class ContentItem2 implements Serializable, Comparable<ContentItem2> {
    private String id;
    private CharSequence name;
    private CharSequence title;
    private String link;
    private Image image;
    private String description;
    private String longDescription;
    private String genre;
    private int ageRating;

    protected ContentItem2() {
    }

    /**
     * The name is also the title until setTitle gives another one.
     */
    protected ContentItem2(String id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The flags are not kept here; subclasses that have flags keep their own.
     */
    protected ContentItem2(String id, CharSequence name, String uri, int flags) {
        this(id, name);
        setLink(uri);
    }

    protected ContentItem2(ContentItem2 src) {
        copyFields(src);
    }

    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    public String getUiid() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getTitle() {
        return title != null ? title : name;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public String getLabel() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getUri() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public ContentReference getQuery() {
        return new ContentReference(getUri());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    protected final void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getGenre() {
        return genre;
    }

    protected final void setGenre(String genre) {
        this.genre = genre;
    }

    public int getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(int ageRating) {
        this.ageRating = ageRating;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * An item holds one image, so every kind and size asks for that one.
     */
    public Image getImage(int type, boolean landscape) {
        return getImage();
    }

    /**
     * An item without an image (a guide event) gives one without an address: callers read its url.
     */
    public Image getImage(int type, int width, int height) {
        return getImage() != null ? getImage() : new Image(null, null, null, 0, 0);
    }

    public String getImageUrl() {
        return getImage() != null ? getImage().getUrl() : null;
    }

    /**
     * A new window on every call, so a caller may rewrite its url.
     */
    public EventWindow getEventWindow(int type, int width, int height) {
        Image i = getImage(type, width, height);
        return new EventWindow(i != null ? i.getUrl() : null, true);
    }

    public Image getMetadata() {
        return getImage();
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isPromotion() {
        return false;
    }

    /**
     * True for the detail copies made for promotions.
     */
    public boolean isDetailed() {
        return false;
    }

    /**
     * Always false: nothing unlocks a single item, so the parental filter judges every item by
     * its age rating.
     */
    public boolean isUnlocked() {
        return false;
    }

    public boolean isPlaceholder() {
        return false;
    }

    /**
     * Always false: no item is shown in the compact layout.
     */
    public boolean isCompact() {
        return false;
    }

    public ServiceType getServiceType(int state) {
        return ServiceType.VOD;
    }

    /**
     * Lets every content handler of this item's reference fill in the details it has.
     */
    public void loadDetails() {
        ChannelProvider[] handlers = HandlerRegistry.getInstance().getContentHandlers(getQuery());
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].lazyLoad(this);
        }
    }

    /**
     * True when the notification names this item's own reference.
     */
    public boolean handleContentChange(ContentNotification n) {
        return n.getReference() != null && getUri() != null && getUri().equals(n.getReference().toString());
    }

    protected boolean canExpand() {
        return false;
    }

    protected boolean isPlayable() {
        return false;
    }

    /**
     * Takes over the other item's fields; the image and texts are shared, not copied.
     */
    protected void copyFrom(ContentItem2 x) {
        copyFields(x);
    }

    private void copyFields(ContentItem2 x) {
        id = x.id;
        name = x.name;
        title = x.title;
        link = x.link;
        image = x.image;
        description = x.description;
        longDescription = x.longDescription;
        genre = x.genre;
        ageRating = x.ageRating;
    }

    /**
     * By title, ignoring case; an item without a title comes first.
     */
    @Override
    public int compareTo(ContentItem2 other) {
        String a = getTitle() != null ? getTitle().toString() : "";
        String b = other.getTitle() != null ? other.getTitle().toString() : "";
        return a.compareToIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        return getUiid() == null ? 0 : getUiid().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        String uiid = ((ContentItem2) obj).getUiid();
        return getUiid() == null ? uiid == null : getUiid().equals(uiid);
    }
}

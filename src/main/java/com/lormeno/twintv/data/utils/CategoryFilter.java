/*
 * Decides whether a content item is shown by applying, in order, a parental-control age check, an
 * optional entitlement check and genre category selections; once a stage fails, the later ones are
 * skipped. The constructor appends an "other" catalog to the given category list and indexes every
 * genre of every catalog into a key map that passesFilter probes per category. Each toggle flips
 * one switch and increments a revision counter, so holders can tell when results may have changed.
 */
package com.lormeno.twintv.data.utils;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ItemGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.licensing.EntitlementResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryFilter {
    /**
     * Defaults to PRIMARY; nothing in this class reads it.
     */
    public int filterMode = FilterModeConstants.PRIMARY;
    int revision;
    /**
     * The caller's own list, with the "other" catalog appended as its last entry. It stays null
     * when the constructor skipped setup.
     */
    List categories;
    boolean[] categorySelected;
    boolean parentalControlEnabled;
    boolean entitlementCheck;
    /**
     * Keys are a category uiid concatenated with a genre string; the values are unused.
     */
    Map selectedItems;

    public CategoryFilter(List list) {
        this.parentalControlEnabled = true;
        this.entitlementCheck = false;
        this.revision = 0;
        // Setup runs only for a non-empty list whose last catalog is not already "otherCategory".
        // Otherwise categories, selections and keys stay null, and category filtering is skipped.
        if (list != null && list.size() > 0 && !((Catalog) list.get(list.size() - 1)).getUiid().equals("otherCategory")) {
            this.categories = list;
            Catalog otherCategory = new Catalog("otherCategory", Application.getString(TextKey.filterPopupOther), "CategoryCatalog");
            // Mutates the passed list. A later filter built on the same list finds "otherCategory"
            // last and sets nothing up.
            this.categories.add(otherCategory);
            // All categories, "other" included, start unselected.
            this.categorySelected = new boolean[this.categories.size()];
            this.buildSelections();
        }
    }

    public final boolean passesFilter(ContentItem2 contentItem) {
        boolean passed = true;
        // Parental control rejects locked events and assets rated 18 or above; other item types
        // are never blocked at this stage.
        if (this.parentalControlEnabled && contentItem instanceof ContentItem2 && (contentItem instanceof Event || contentItem instanceof Asset) && !((ContentItem2) contentItem).isUnlocked() && ((ContentItem2) contentItem).getAgeRating() >= 18) {
            passed = false;
        }

        // Only the first licensing handler is consulted, and only for the listed types.
        if (passed && this.entitlementCheck && (contentItem instanceof Channel || contentItem instanceof Asset || contentItem instanceof ContentItem3 || contentItem instanceof ChannelEvent || contentItem instanceof Product)) {
            if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(contentItem) != EntitlementResult.ok) {
                passed = false;
            }
        }

        if (passed && this.categories != null && this.categories.size() > 0 && contentItem instanceof ContentItem2 && (contentItem instanceof Event || contentItem instanceof Asset)) {
            boolean inAnyCategory = false;
            boolean inCategory = false;
            boolean selectedEmpty = true;

            // Stops before the last index because that entry is the "other" category, which is
            // handled separately below.
            for (int i = 0; i < this.categories.size() - 1; ++i) {
                inAnyCategory = inAnyCategory || this.containsSelection(i, ((ContentItem2) contentItem).getGenre());
                if (this.categorySelected[i]) {
                    inCategory = inCategory || this.containsSelection(i, ((ContentItem2) contentItem).getGenre());
                    selectedEmpty = false;
                }
            }

            // The last entry is the "other" category: items outside every category pass only while it is selected.
            boolean otherSelected = this.categorySelected[this.categories.size() - 1];
            // With nothing selected, every item passes. With only "other" selected, an item whose
            // genre is in category 0 fails (inAnyCategory true, inCategory false), while a genre
            // listed nowhere passes. With only category 0 selected, its genres pass and every
            // other genre fails, listed or not.
            if ((otherSelected || !selectedEmpty) && !inCategory && (inAnyCategory || !otherSelected)) {
                passed = false;
            }
        }

        return passed;
    }

    /**
     * False when no keys were built, which happens when the constructor skipped setup.
     */
    private boolean containsSelection(int category, String itemUiid) {
        return this.selectedItems == null ? false : this.selectedItems.containsKey(((ContentItem2) this.categories.get(category)).getUiid() + itemUiid);
    }

    private void buildSelections() {
        this.selectedItems = new HashMap();

        for (int i = 0; i < this.categories.size(); ++i) {
            // Each child of each item group is cast to a String genre. The "other" catalog is
            // indexed too, though passesFilter never probes its index.
            for (int j = 0; j < ((Catalog) this.categories.get(i)).loadItems().size(); ++j) {
                for (int k = 0; k < ((ItemGroup) ((Catalog) this.categories.get(i)).loadItems().get(j)).getChildren().size(); ++k) {
                    this.selectedItems.put(((ContentItem2) this.categories.get(i)).getUiid() + (String) ((ItemGroup) ((Catalog) this.categories.get(i)).loadItems().get(j)).getChildren().get(k), 0);
                }
            }
        }

    }

    /**
     * Every toggle increments it, so a changed value means the settings changed since it was last
     * read.
     */
    public final int getRevision() {
        return this.revision;
    }

    public final void toggleParentalControl() {
        this.parentalControlEnabled = !this.parentalControlEnabled;
        ++this.revision;
    }

    public final void toggleEntitlementCheck() {
        this.entitlementCheck = !this.entitlementCheck;
        ++this.revision;
    }

    public final void toggleCategory(int n) {
        this.categorySelected[n] = !this.categorySelected[n];
        ++this.revision;
    }

    public final boolean isCategorySelected(int n) {
        return this.categorySelected[n];
    }

    public final boolean isEntitlementCheckEnabled() {
        return this.entitlementCheck;
    }

    public final boolean isParentalControlEnabled() {
        return this.parentalControlEnabled;
    }

    public final List getCategories() {
        return this.categories;
    }
}

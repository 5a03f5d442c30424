/*
 * Runs a search on a background task and opens the results as a screen. onPreExecute shows a
 * loading dialog. doInBackground saves the query as a recent search, builds an optional genre
 * filter from the menu dialog's category selections, loads one catalog per search source and
 * gathers the non-empty ones into a single results catalog. onPostExecute closes the loading
 * dialog and the keyboard, logs the search, wraps the results for the detailed-channel template,
 * runs the results action and closes the search dialog. The progressDialog and query fields carry
 * state between these phases, so they must run in that order.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.ProgressDialog;
import android.view.inputmethod.InputMethodManager;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ItemGroup;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.RemoteKey;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

import java.util.ArrayList;
import java.util.List;

final class SearchTask extends BackgroundTask {
    final SearchDialog dialog;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in doInBackground and read again in onPostExecute for logging.
     */
    private String query;

    SearchTask(SearchDialog searchDialog) {
        this.dialog = searchDialog;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first string is used as the query.
        String[] queries = (String[]) params;
        this.query = queries[0];
        // The query is recorded before any lookup, so it is saved as a recent search even when
        // nothing is found.
        HandlerRegistry.getInstance().getRecentSearchHandlers()[0].addRecentSearch(this.query);
        List results = new ArrayList();
        String genres = null;
        // Builds a '|'-separated genre filter; when the last menu entry is selected,
        // the genres of unselected groups are added as exclusions ('!').
        if (this.dialog.menuDialog != null && this.dialog.menuDialog.getCategories() != null) {
            // From here on, genres is non-null, so the genres parameter is appended below even if
            // no group was selected and the string stays empty.
            genres = "";
            // The last category works as a switch rather than a genre group, which is why the loop
            // below stops one short of it.
            boolean excludeUnselected = this.dialog.menuDialog.isCategorySelected(this.dialog.menuDialog.getCategories().size() - 1);
            for (int i = 0; i < this.dialog.menuDialog.getCategories().size() - 1; i++) {
                // Example: with three categories where the first is selected with children a and
                // b, the second is unselected with child c, and the last is selected, the result
                // is "a|b|!c"; with the last unselected it is "a|b".
                if (this.dialog.menuDialog.isCategorySelected(i) || excludeUnselected) {
                    for (int j = 0; j < ((Catalog) this.dialog.menuDialog.getCategories().get(i)).loadItems().size(); j++) {
                        ItemGroup itemGroup = (ItemGroup) ((Catalog) this.dialog.menuDialog.getCategories().get(i)).loadItems().get(j);
                        for (int k = 0; k < itemGroup.getChildren().size(); k++) {
                            if (this.dialog.menuDialog.isCategorySelected(i)) {
                                if (genres.length() > 0) {
                                    genres = genres + "|";
                                }
                                genres = genres + ((String) itemGroup.getChildren().get(k));
                            } else if (excludeUnselected) {
                                if (genres.length() > 0) {
                                    genres = genres + "|";
                                }
                                genres = genres + "!" + ((String) itemGroup.getChildren().get(k));
                            }
                        }
                    }
                }
            }
        }
        // A configured search-results action supplies one URI template per search source; without
        // one, fixed zw: sources are queried instead.
        Action currentAction = Session.getInstance().getConfig().getSearchResultsAction();
        if (currentAction != null && currentAction.getContent() != null) {
            currentAction.getContent().reset();
            List loadItems = currentAction.getContent().loadItems();
            for (int i = 0; i < loadItems.size(); i++) {
                // The $SEARCH$ placeholder is replaced by the raw query, so a template ending in
                // "keywords:$SEARCH$" with query "news" becomes "keywords:news".
                String uri = ((ContentItem2) loadItems.get(i)).getUri().replace("$SEARCH$", this.query);
                if (genres != null) {
                    uri = uri + HttpClient2.buildQueryParam("genres", genres);
                }
                Catalog catalog = new Catalog(new ContentReference(uri));
                catalog.setLabel(((ContentItem2) loadItems.get(i)).getTitle());
                // Each catalog is loaded here on the background thread, and sources with no items
                // are dropped, so the results keep only non-empty catalogs in template order.
                if (catalog.loadItems().size() > 0) {
                    results.add(catalog);
                }
            }
        } else {
            // Each fixed source is a zw: reference with the query after "keywords:" and the same
            // genre filter appended.
            Catalog assets = new Catalog(new ContentReference("zw:assets?keywords:" + this.query
                    + (genres != null ? HttpClient2.buildQueryParam("genres", genres) : "")));
            if (assets.loadItems().size() > 0) {
                assets.setLabel(Application.getString(TextKey.searchAssets));
                results.add(assets);
            }
            Catalog events = new Catalog(new ContentReference("zw:events?keywords:" + this.query
                    + (genres != null ? HttpClient2.buildQueryParam("genres", genres) : "")));
            if (events.loadItems().size() > 0) {
                events.setLabel(Application.getString(TextKey.searchLiveEvents));
                results.add(events);
            }
            Catalog apps = new Catalog(new ContentReference("zw:apps?keywords:" + this.query
                    + (genres != null ? HttpClient2.buildQueryParam("genres", genres) : "")));
            if (apps.loadItems().size() > 0) {
                apps.setLabel(Application.getString(TextKey.searchApps));
                results.add(apps);
            }
            // Recordings are searched only when the licensing handler reports the NPVR feature as
            // entitled.
            if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fNPVR) == EntitlementResult.ok) {
                Catalog recordings = new Catalog(new ContentReference("zw:recordings?keywords:" + this.query
                        + (genres != null ? HttpClient2.buildQueryParam("genres", genres) : "")));
                if (recordings.loadItems().size() > 0) {
                    recordings.setLabel(Application.getString(TextKey.searchRecordings));
                    results.add(recordings);
                }
            }
        }
        // The results catalog holds the per-source catalogs and is empty when no source matched, a
        // case onPostExecute handles for one template.
        Catalog resultCatalog = new Catalog(results);
        resultCatalog.setLabel(Application.getString(TextKey.search) + ": " + queries[0]);
        resultCatalog.setType("SearchResultsCatalog");
        return resultCatalog;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Catalog catalog = (Catalog) obj;
        // This relies on onPreExecute having created the loading dialog.
        this.progressDialog.dismiss();
        ((InputMethodManager) this.dialog.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.dialog.searchField.getWindowToken(), 0);
        // Only the first of the four log slots holds the query, and the same array is passed on to
        // executeAction.
        String[] logParams = new String[4];
        logParams[0] = this.query;
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(PopupBase.pendingAction, "Search", logParams);
        Action action;
        MenuGroup screen;
        // A configured results action is copied and brings its own screen; otherwise a default
        // OPENITEM action is built and given the configured results screen.
        if (Session.getInstance().getConfig().getSearchResultsAction() != null) {
            action = new Action(Session.getInstance().getConfig().getSearchResultsAction());
            screen = action.getScreen();
        } else {
            action = new Action("Search", RemoteKey.OK, KeyAction.OPENITEM, true);
            screen = Session.getInstance().getConfig().getSearchResultsScreen();
            action.setScreen(screen);
        }
        // For the detailed-channel template, the results are nested one level deeper in a wrapper
        // catalog, and an empty result gets a single placeholder catalog with the no-results title
        // and description, so the screen has something to show.
        if ("TDetailedChannelScrn".equals(screen.getTemplate())) {
            Catalog wrapper = new Catalog("SearchWrapperCatalog", "RESULTS", "ItemCatalog");
            List wrapperItems = new ArrayList(1);
            if (catalog.loadItems().size() == 0) {
                Catalog emptyCatalog = new Catalog("EmtpySearchCatalog", Application.getString(TextKey.popupNoSearchResultsTitle), "SearchResultsCatalog");
                emptyCatalog.setPlaceholderText(Application.getString(TextKey.popupNoSearchResultsDesc));
                List emptyItems = new ArrayList();
                emptyItems.add(emptyCatalog);
                catalog.setItems(emptyItems);
            }
            wrapperItems.add(catalog);
            wrapper.setItems(wrapperItems);
            catalog = wrapper;
        }
        // The content is set after any wrapping, so the action opens the screen with the final
        // catalog.
        action.setContent(catalog);
        action.executeAction(null, PopupBase.pendingAction, logParams, null, false, false);
        // The search dialog is closed only after the results action has run.
        this.dialog.dismiss();
    }

    @Override
    protected final void onPreExecute() {
        // The dialog is attached to the activity from AppHelper, shows an empty title and the
        // generic loading text, and has its indeterminate flag set to false.
        this.progressDialog = ProgressDialog.show(AppHelper.getActivity(), "", Application.getString(TextKey.genLoading), false);
    }
}

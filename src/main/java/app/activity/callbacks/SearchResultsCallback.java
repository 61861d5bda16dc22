/*
 * Passes the list of search results to the search activity through the static deliverResults. It
 * then shows the results view only when the list has items; an empty list makes it INVISIBLE.
 */
package app.activity.callbacks;

import android.view.View;

import app.media.api.ApiCallback;

import java.util.ArrayList;

import net.elriren.elriRen.activities.SearchActivity;

public class SearchResultsCallback implements ApiCallback {
    public final SearchActivity activity;

    @Override
    public void onResult(Object result) {
        ArrayList results = (ArrayList) result;
        SearchActivity.deliverResults(this.activity, results);
        this.activity.resultsView.setVisibility(results.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    public SearchResultsCallback(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }
}

/*
 * Opens FilmDetailActivity for film "3" from an intent whose MediaItem has only an id and a type,
 * so everything else must come from the server. The test checks the description, cast, director,
 * year, age, duration and the buy button's price text, then taps the second recommendation, which
 * must open another FilmDetailActivity with a different director.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.media.model.MediaItem;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class FilmDetailActivityTest extends ServerTestBase {

    static String text(FilmDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void filmShowsItsFieldsAndOpensARecommendation() {
        login("alice", "alice-secret");
        MediaItem item = new MediaItem();
        item.setId("3");
        item.setType(MediaItem.MediaType.FILM);
        // Only the id and type travel in the extra, so the test waits on activity.film before
        // reading any field.
        Intent intent = new Intent().putExtra("EXTRA_MEDIA_ITEM", item);
        FilmDetailActivity activity = Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
        await(() -> activity.film);
        assertEquals("A ferry captain's last season.", text(activity, R.id.tv_films_description));
        assertEquals("Reparto: Marta Roig, Joan Sala", text(activity, R.id.tv_films_cast));
        assertEquals("Dirección: Ines Vidal", text(activity, R.id.tv_films_director));
        assertEquals("2019", text(activity, R.id.tv_film_releaseyear));
        assertEquals("12+", text(activity, R.id.tv_film_minage));
        assertEquals("1:30:00", text(activity, R.id.tv_film_duration));
        // The price is compared through the same string resource and 3.5f, so locale formatting
        // applies to both sides.
        assertEquals(activity.getString(R.string.millenium_quantity_short, 3.5f), activity.buyButton.getText().toString());

        RecyclerView grid = activity.findViewById(R.id.rv_recommended);
        await(() -> grid.getAdapter());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Without a measure and layout, the RecyclerView has no child views and
        // findViewHolderForAdapterPosition(1) would return null. Laying it out at 1080x1920 binds
        // both recommendations.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), next.getComponent().getClassName());
        FilmDetailActivity other = Robolectric.buildActivity(FilmDetailActivity.class, next).setup().get();
        await(() -> other.film);
        // film is read through a cast to Film to reach getDirector. The second page loads on its
        // own, hence the await.
        assertEquals("Pau Ferrer", ((app.media.model.Film) other.film).getDirector());
        assertEquals("Dirección: Pau Ferrer", text(other, R.id.tv_films_director));
    }
}

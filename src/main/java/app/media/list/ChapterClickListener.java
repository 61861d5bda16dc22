/*
 * Forwards a tap on a chapter row to the owning adapter's listener with the chapter captured at
 * bind time; that listener must be non-null when the tap arrives.
 */
package app.media.list;

import android.util.Log;
import android.view.View;

import app.media.model.Season.SeasonChapter;

public class ChapterClickListener implements View.OnClickListener{
        public final ChapterAdapter adapter;
        public final SeasonChapter chapter;

        @Override
        public void onClick(View v) {
            Log.d("MediaApp", "onClick");
            adapter.listener.onResult(chapter);
        }

        public ChapterClickListener(ChapterAdapter adapter, SeasonChapter chapter) {
            this.adapter = adapter;
            this.chapter = chapter;
        }
    }

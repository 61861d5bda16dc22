/*
 * Binds five chat messages into a single recycled row: one for each style plus one with marks
 * inside the text. After each bind it checks the shown text and the typeface or paint flags.
 */
package app.media.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.model.Stream;
import net.elriren.elriRen.AppTestBase;
import net.elriren.elriRen.R;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest extends AppTestBase {

    /** Live-chat rows show MessageParser's styles without the marks; plain text in the same row clears them. */
    @Test
    public void oneRowShowsEachStyleInTurn() throws Exception {
        ChatAdapter adapter = new ChatAdapter();
        for (String text : new String[] {"*hola*", "_hola_", "__hola__", "~hola~", "hola *amigo*"}) {
            // Each message is built from JSON with the keys user, name, message, timestamp and
            // role.
            adapter.messages.add(new Stream.ChatMessage(new JSONObject().put("user", 2).put("name", "bob")
                    .put("message", text).put("timestamp", 0L).put("role", "viewer")));
        }
        // one row bound again and again, as the list recycles it
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        TextView message = row.itemView.findViewById(R.id.tv_streaming_comment_message);

        // Binding the same holder in turn shows that each bind resets what the previous bind set,
        // rather than only adding to it.
        adapter.onBindViewHolder(row, 0);
        assertEquals("hola", message.getText().toString());
        assertEquals(Typeface.BOLD, message.getTypeface().getStyle());
        adapter.onBindViewHolder(row, 1);
        assertEquals("hola", message.getText().toString());
        assertEquals(Typeface.ITALIC, message.getTypeface().getStyle());
        adapter.onBindViewHolder(row, 2);
        assertEquals("hola", message.getText().toString());
        // Underline and strike-through are paint flags, not typeface styles, so the test checks
        // them with getPaintFlags.
        assertTrue((message.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        adapter.onBindViewHolder(row, 3);
        assertEquals("hola", message.getText().toString());
        assertTrue((message.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // marks that do not wrap the whole message stay as typed
        adapter.onBindViewHolder(row, 4);
        assertEquals("hola *amigo*", message.getText().toString());
        // NORMAL must clear the strike-through left by the previous bind as well as any bold or
        // italic.
        assertEquals(Typeface.NORMAL, message.getTypeface().getStyle());
        assertEquals(0, message.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
    }
}

/*
 * Writes a new comment on an item whose id arrives as ITEM_ID, or a reply when a Comment arrives
 * as COMMENT. In reply mode the original comment is shown above the input; otherwise that embedded
 * view is hidden. Sending goes to publishCommentAnswer or publishComment, and both report to
 * sendListener. On success sendListener posts an Event to the default EventBus and closes the
 * screen after a short delay.
 */
package net.elriren.elriRen.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Comment;
import app.media.model.Event;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.elriren.elriRen.R;

public class NewCommentActivity extends AppCompatActivity {
    public Comment replyTo = null;
    public TextView commentTypeView;
    /**
     * Uses the Spanish locale and puts the time before the date, with the date as day-month-year.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.forLanguageTag("es"));
    public ApiCallback<Boolean> sendListener = result -> {
        if (result) {
            Toast.makeText(this, "¡Comentario enviado!", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new Event(1));
            // The 1500 ms delay leaves the toast visible before the activity finishes.
            new Handler().postDelayed(this::finish, 1500);
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        final String itemId = getIntent().getStringExtra("ITEM_ID");
        // replyTo stays null unless a Comment extra is present, and that null is what selects
        // new-comment mode below.
        if (getIntent().getSerializableExtra("COMMENT") != null)
            replyTo = (Comment) getIntent().getSerializableExtra("COMMENT");
        commentTypeView = findViewById(R.id.tv_comment_type);
        final EditText commentInput = findViewById(R.id.et_new_comment);
        if (replyTo != null) {
            commentTypeView.setText(R.string.replying_to);
            ((TextView) findViewById(R.id.tv_comment_user)).setText(replyTo.getUsername());
            ((TextView) findViewById(R.id.tv_comment_date)).setText(dateFormat.format(replyTo.getTimestamp()));
            ((TextView) findViewById(R.id.tv_comment_message)).setText(replyTo.getContent());
            // Hides the reply and replies controls of the embedded comment, because here it is
            // shown only as the comment being answered.
            findViewById(R.id.tv_btn_replies).setVisibility(View.GONE);
            findViewById(R.id.btn_comment_reply).setVisibility(View.GONE);
            CircleImageView avatar = findViewById(R.id.iv_comment_icon);
            RequestCreator avatarRequest = Picasso.get().load(ElrirenApi.getAvatarUrl(replyTo.getUserID()));
            avatarRequest.fit();
            avatarRequest.centerCrop();
            avatarRequest.into(avatar, null);
        } else {
            findViewById(R.id.include_comment).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_send_comment).setOnClickListener((view) -> {
            // replyTo decides the endpoint: a reply is tied to the comment's id, a new comment to
            // the item id; the text is sent as typed, even when empty.
            if (replyTo != null)
                ElrirenApi.publishCommentAnswer(commentInput.getText().toString(), replyTo.getId(), sendListener);
            else
                ElrirenApi.publishComment(commentInput.getText().toString(), itemId, sendListener);
        });
    }
}

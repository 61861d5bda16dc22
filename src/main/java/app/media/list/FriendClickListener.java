/*
 * Click handler for one friend row: it looks up the User at its stored position in the adapter's
 * current items and passes it to the adapter's clickListener.
 */
package app.media.list;

import android.view.View;

public class FriendClickListener implements View.OnClickListener {
    public final FriendsAdapter adapter;
    public final int position;

    public FriendClickListener(FriendsAdapter adapter, int position) {
        this.adapter= adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {adapter.clickListener.onResult(adapter.items.get(position));
    }
}

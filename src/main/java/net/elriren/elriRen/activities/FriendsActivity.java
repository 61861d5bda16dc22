/*
 * Shows the friend list handed over in the launching intent as a vertical list, and opens a chat
 * when a friend is tapped. Typing in the toolbar search field asks the server for matching users
 * and swaps the list for the result. Clearing the field passes the empty text to the adapter's
 * filter instead. The search listener is attached only in onCreateOptionsMenu, so searching works
 * only after the menu has been created.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.ElrirenApi;
import app.media.UserListResponseHandler;
import app.media.api.ApiCallback;
import app.media.list.FriendsAdapter;
import app.media.model.Conversation;
import app.media.model.User;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class FriendsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
	public FriendsAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		// The caller must put an ArrayList<User> under EXTRA_FRIENDS; if the extra is missing,
		// null reaches the adapter.
		ArrayList<User> allFriends = (ArrayList<User>) getIntent().getSerializableExtra("EXTRA_FRIENDS");
		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
		adapter = new FriendsAdapter(allFriends);
		// Builds a new Conversation from the tapped user with a message count of zero and hands it
		// to ChatActivity under MESSAGE_ENTRY.
		adapter.clickListener = result -> {
			User user = (User) result;
			Conversation conversation = new Conversation();
			conversation.setUser_id(user.getId());
			conversation.setUser_name(user.getName());
			conversation.setMsg_count(0);
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("MESSAGE_ENTRY", conversation);
			startActivity(intent);
		};
		RecyclerView recyclerView = findViewById(R.id.rv_search);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(divider);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Text made only of spaces counts as empty, so "  " goes to the local filter instead of to
		// the server.
		if(!newText.trim().isEmpty()) {
			ApiCallback<ArrayList<User>> searchFriends = result -> {
				// Each search response replaces the adapter's whole item list rather than adding
				// to it.
				adapter.items = result;
				adapter.notifyDataSetChanged();
			};
			// Uri.encode escapes the typed text so spaces and symbols survive in the query string,
			// for example "ana b" becomes "ana%20b".
			String url = ElrirenApi.baseUrl + "api/users/search?query=" + Uri.encode(newText);
			ElrirenApi.fetch(url, new UserListResponseHandler(searchFriends));
		} else {
			adapter.filter.filter(newText);
		}
		// Returning false leaves SearchView to apply its default handling as well.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.chat_menu, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search) {
			// Opens the collapsed search view and moves input focus into it when its menu item is
			// picked.
			SearchView sv = (SearchView) item.getActionView();
			sv.setIconifiedByDefault(true);
			sv.setFocusable(true);
			sv.setIconified(false);
			sv.requestFocusFromTouch();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

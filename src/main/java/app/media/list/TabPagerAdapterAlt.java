package app.media.list;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists: entry i of each belongs to the same tab.
 */
public class TabPagerAdapterAlt extends b.l.a.p {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabPagerAdapterAlt(@NonNull b.l.a.i_2 fm) {
        super(fm);
    }

    @Override
    public int a() {
        // titles needs at least this many entries, or a(int) throws.
        return fragments.size();
    }

    @Override
    public CharSequence a(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment b(int position) {
        return fragments.get(position);
    }
}

package app.activity.callbacks;

import b.b.k.l;

public abstract class BaseActivity extends l {
    /**
     * Permission results are ignored by every subclass that does not override this.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
    }
}

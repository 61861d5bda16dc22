/*
 * Abstract activity base whose permission-result override has an empty body, so results are
 * dropped here.
 */
package app.activity.callbacks;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

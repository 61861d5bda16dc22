/*
 * Handles the upload-token response for the video upload screen. The token and server are copied
 * into the upload parameters, then the file upload starts to the returned post_url using the video
 * file at the stored path. A missing key or a null value raises an exception, which dismisses the
 * loading dialog and shows a short error toast instead.
 */
package app.activity.callbacks;

import android.util.Log;
import android.widget.Toast;

import app.media.UploadDataFragment.VideoUploadParams;
import app.media.UploadMainFragment.MediaPaths;
import app.media.api.ApiCallback;

import java.io.File;

import net.elriren.elriRen.activities.UploadVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenCallback implements ApiCallback {
    public final UploadVideoActivity activity;
    public final VideoUploadParams params;
    public final MediaPaths paths;

    @Override
    public void onResult(Object result) {
        JSONObject response = (JSONObject) result;
        // The response carries the upload token, so it is not logged in full.
        Log.d("Vistaro", "Upload token received");
        try {
            // token and server are written before post_url is read. If post_url is missing, params
            // keep the new token and server even though no upload starts.
            this.params.token = response.getString("token");
            this.params.server = response.getString("server");
            // new File throws NullPointerException for a null videoPath, and the catch below
            // handles it like a missing key.
            UploadVideoActivity.uploadFileFor(this.activity, response.getString("post_url"), new File(this.paths.videoPath), this.params);
        } catch (JSONException | NullPointerException e) {
            // Dismissed here because no upload starts on this path.
            this.activity.loadingDialog.dismiss();
            Toast.makeText(this.activity, "Error token", Toast.LENGTH_SHORT).show();
        }
    }

    public UploadTokenCallback(UploadVideoActivity uploadVideoActivity, VideoUploadParams videoUploadParams, MediaPaths mediaPaths) {
        this.activity = uploadVideoActivity;
        this.params = videoUploadParams;
        this.paths = mediaPaths;
    }
}

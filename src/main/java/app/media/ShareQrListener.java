/*
 * Handles the share button of the wallet QR dialog. It writes the fragment's current qrBitmap to a
 * JPEG file on external storage and offers that file to other apps through a send chooser, using a
 * content URI from FileProvider.
 */
package app.media;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareQrListener implements DialogInterface.OnClickListener {
    public final WalletFragment fragment;

    public ShareQrListener(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // qrBitmap is set in the same click handler that shows the QR dialog, so by the time this
        // button is pressed it holds that dialog's code.
        Bitmap bitmap = this.fragment.qrBitmap;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "miro_qr.jpg");
        try {
            // createNewFile leaves an existing file in place and the stream below then overwrites
            // it; if either step throws, the method returns and nothing is shared.
            file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) { out.write(outputStream.toByteArray()); }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The file is exposed as a content URI under the provider authority, and the
        // read-permission flag lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fragment.requireContext(), "net.elriren.elriRen.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        this.fragment.startActivity(Intent.createChooser(intent, null), null);
    }
}

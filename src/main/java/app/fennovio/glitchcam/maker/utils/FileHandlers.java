package app.fennovio.glitchcam.maker.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Deletes a file after asking, and shares a file through the app's FileProvider.
 */
public class FileHandlers {
    private static final String AUTHORITY = "app.fennovio.glitchcam.maker.file_provider";
    private final Context context;
    private FileTools fileTools;

    public FileHandlers(Context context) {
        this.context = context;
    }

    public FileHandlers(Context context, FileTools fileTools) {
        this.context = context;
        this.fileTools = fileTools;
    }

    /**
     * Asks the question; on yes deletes the file and tells the FileTools whether it was deleted.
     */
    public void deleteFile(final String path, String question) {
        new AlertDialog.Builder(context)
                .setMessage(question)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean deleted = new File(path).delete();
                        Toast.makeText(context, deleted ? "Deleted" : "Not deleted", Toast.LENGTH_SHORT).show();
                        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                        if (fileTools != null) {
                            fileTools.isDeleted(deleted);
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public void shareTOALL(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(path.endsWith(".mp4") ? "video/*" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, AUTHORITY, new File(path)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Where to share?"));
    }
}

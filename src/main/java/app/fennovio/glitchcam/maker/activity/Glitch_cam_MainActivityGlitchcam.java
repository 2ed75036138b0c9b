package app.fennovio.glitchcam.maker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.fennovio.glitchcam.maker.R;

/**
 * The start screen: Photo picks an image to crop and glitch, Video picks a video to cut and
 * glitch, My Creation lists what was made.
 */
public class Glitch_cam_MainActivityGlitchcam extends Glitch_cam_BaseActivity {
    private static final int RC_PICK_IMAGE = 1;
    private static final int RC_PICK_VIDEO = 2;
    private static final int RC_CROP = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glitch_cam_activity_main);
        $(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("image/*", RC_PICK_IMAGE);
            }
        });
        $(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("video/*", RC_PICK_VIDEO);
            }
        });
        $(R.id.mycreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Glitch_cam_MainActivityGlitchcam.this, Glitch_cam_MyCreationActivity.class));
            }
        });
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RC_PICK_IMAGE) {
            Intent intent = new Intent(this, Glitch_cam_CropImageActivity.class);
            intent.putExtra("imageurikey", data.getData());
            startActivityForResult(intent, RC_CROP);
        } else if (requestCode == RC_CROP) {
            Intent intent = new Intent(this, Glitch_cam_EditFilterActivityGlitchcam.class);
            intent.putExtra("imguri", data.getStringExtra("imguri"));
            startActivity(intent);
        } else if (requestCode == RC_PICK_VIDEO) {
            Intent intent = new Intent(this, Glitch_cam_GalleryVideoCutTest.class);
            intent.putExtra("videopath", getPath(data.getData()));
            startActivity(intent);
        }
    }

    /**
     * The file path of a picked video: a file Uri's own path, or the one that the media store
     * keeps for a content Uri.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        }
    }
}

// Stand-in for the ucrop library (com.yalantis.ucrop, not served); see the class comment.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.config.CustomIntentKey;

import java.io.OutputStream;

/**
 * Stand-in for ucrop's crop screen (ucrop is not served): shows the picture, loaded through the
 * UCrop image engine; "Crop" cuts its centre to the requested aspect ratio, scales it down to the
 * maximum size, writes it in the options' format to the output Uri and returns that Uri (and the size) in the
 * extras the picture selector reads. Back cancels.
 */
public class UCropActivity extends AppCompatActivity {

    public Bitmap picture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(cropButton);
        setContentView(root);

        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        int maxWidth = getIntent().getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
        UCrop.imageEngine.loadImage(this, input, maxWidth > 0 ? maxWidth : 2048, maxHeight > 0 ? maxHeight : 2048, bitmap -> {
            picture = bitmap;
            imageView.setImageBitmap(bitmap);
        });
        cropButton.setOnClickListener(v -> crop());
    }

    public void crop() {
        if (picture == null) {
            return;
        }
        Intent intent = getIntent();
        float aspectX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0);
        float aspectY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = Math.round(height * aspectX / aspectY);
            } else {
                height = Math.round(width * aspectY / aspectX);
            }
        }
        // The cut is always the centred region, as large as the aspect ratio allows, with no
        // rotation. ucrop's own crop screen lets the user move, zoom and rotate the picture before
        // cropping.
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        Uri output = intent.getParcelableExtra(CustomIntentKey.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.EXTRA_COMPRESS_FORMAT)), 90, out);
        } catch (Exception e) {
            setResult(Crop.RESULT_CROP_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
            finish();
            return;
        }
        setResult(Activity.RESULT_OK, new Intent()
                .putExtra(CustomIntentKey.EXTRA_OUTPUT_URI, output)
                .putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                .putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight()));
        finish();
    }
}

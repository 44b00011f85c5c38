/*
 * Shows one image file from a path passed in the intent and closes when the toolbar close button
 * is tapped.
 */
package com.dalvovo.ekycvideouploading;

import _____.______;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;

public class ImageViewerActivity extends AppCompatActivity {

    ImageButton toolbarCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is set up on each creation, before the layout inflates the BigImageView.
        BigImageViewer.initialize(FrescoImageLoader.with(getApplicationContext()));
        setContentView(R.layout.ekyc_mb_image_viewer);

        // The extra holds a file path. If it is missing, new File(null) throws
        // NullPointerException.
        String imageName = getIntent().getStringExtra(______._____78(4372));
        Uri uri = Uri.fromFile(new File(imageName));

        BigImageView imageView = findViewById(R.id.imageViewer);
        imageView.showImage(uri);

        toolbarCloseBtn = findViewById(R.id.toolbarCloseBtn);
        toolbarCloseBtn.setOnClickListener((view) -> {
            finish();
        });
    }
}

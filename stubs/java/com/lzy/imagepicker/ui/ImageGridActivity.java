// Stand-in for the lzy image picker's ImageGridActivity (com.lzy.widget:imagepicker, served by no registry):
// a grid of the device's images, read through ImageDataSource, that returns the picked ones with result
// code 1004 and the extra "extra_result_items".
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageDataSource;

public class ImageGridActivity extends AppCompatActivity implements ImageDataSource.LoadCallback,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ImagePicker imagePicker;
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private ImageGridAdapter adapter;
    private TextView titleView;
    private TextView okView;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.ip_activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        titleView = findViewById(R.id.ip_title);
        okView = findViewById(R.id.ip_btn_ok);
        okView.setOnClickListener(this);
        findViewById(R.id.ip_btn_back).setOnClickListener(this);
        okView.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        thumbSize = getResources().getDisplayMetrics().widthPixels / 3;

        GridView gridView = findViewById(R.id.ip_gridview);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Starts loading without asking for storage permission first, unlike lzy's grid, which
        // requests it before reading images.
        new ImageDataSource(this, null, this);
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        images.clear();
        if (!imageFolders.isEmpty()) {
            int position = Math.min(imagePicker.getInitialPosition(), imageFolders.size() - 1);
            ImageFolder folder = imageFolders.get(position);
            titleView.setText(folder.name);
            if (folder.images != null) {
                images.addAll(folder.images);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFoldersLoaded(List<ImageFolder> imageFolders) {
    }

    /**
     * A tap only selects or unselects the image; lzy's grid opens a preview in multi mode and a
     * crop screen in single mode with crop on, and it also offers a camera cell and a folder list,
     * which this stub lacks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = images.get(position);
        ArrayList<ImageItem> selected = imagePicker.getSelectedImages();
        if (!imagePicker.isMultiMode()) {
            selected.clear();
            selected.add(item);
            returnSelection();
            return;
        }
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (imagePicker.getSelectLimit() <= 0 || selected.size() < imagePicker.getSelectLimit()) {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip_btn_ok) {
            returnSelection();
        } else {
            finish();
        }
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(imagePicker.getSelectedImages()));
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this)
                        .inflate(R.layout.ip_grid_item_image, parent, false);
                convertView.getLayoutParams().height = thumbSize;
            }
            ImageItem item = getItem(position);
            ImageView thumb = convertView.findViewById(R.id.ip_iv_thumb);
            convertView.findViewById(R.id.ip_iv_checked).setVisibility(
                    imagePicker.getSelectedImages().contains(item) ? View.VISIBLE : View.GONE);
            if (imagePicker.getImageLoader() != null) {
                imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, thumb, thumbSize, thumbSize);
            }
            return convertView;
        }
    }
}

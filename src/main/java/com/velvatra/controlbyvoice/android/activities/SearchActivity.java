package com.velvatra.controlbyvoice.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fileops.viewmodel.FileViewModel;
import lib.files.core.model.item.FileItem;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.adapters.FileItemViewHolder;
import com.velvatra.controlbyvoice.android.adapters.PathListAdapter;
import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Searches the tree under the directory it is started with for names that contain the typed
 * text. A tapped folder opens in the file list, a tapped file in the app that views it.
 */
public class SearchActivity extends AppCompatActivity implements FileItemViewHolder.ItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        final FileViewModel viewModel = new ViewModelProvider(this).get(FileViewModel.class);
        viewModel.loadDirectory(new File(getIntent().getStringExtra(BaseFragment.EXTRA_PATH)));

        final PathListAdapter adapter = new PathListAdapter(this);
        RecyclerView results = findViewById(R.id.search_results);
        results.setLayoutManager(new LinearLayoutManager(this));
        results.setAdapter(adapter);
        // The adapter keeps the list it is given and compares the next one with it: hand it a copy.
        viewModel.getListing().observe(this, state -> adapter.updatePaths(new ArrayList<>(state.getPaths())));

        EditText query = findViewById(R.id.search_query);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setQuery(s.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, FileItem item) {
        File file = item.getFile();
        if (file.isDirectory()) {
            startActivity(new Intent(this, FileManagerActivity.class).setData(Uri.fromFile(file)));
        } else {
            FileUtils.openFile(item, this);
        }
    }
}

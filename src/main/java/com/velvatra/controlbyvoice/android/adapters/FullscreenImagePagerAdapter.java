/*
 * ViewPager adapter that shows a list of images full screen, one page each, with delete and share
 * buttons. instantiateItem inflates a page, decodes the image file into a TouchImageView, and
 * builds a content URI for it that both buttons use. A delete that succeeds removes the item from
 * the shared list and notifies the pager. Together with getItemPosition returning POSITION_NONE,
 * this rebuilds the pages so the deleted one disappears. The page view itself is the key object,
 * which is why isViewFromObject compares it with the view directly.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.ui.TouchImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.media.data.model.file.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class FullscreenImagePagerAdapter extends PagerAdapter {

        private Activity activity;
        /**
         * Held by reference. Deletes remove items from this same list, so the caller's list
         * shrinks too.
         */
        private ArrayList<MediaItem> images;

        public FullscreenImagePagerAdapter(Activity activity, ArrayList<MediaItem> images) {
                this.activity = activity;
                this.images = images;
        }

        @Override
        public int getCount() {
                return this.images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view as its key, so identity comparison is
                // enough.
                return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
                TouchImageView imgDisplay;
                FloatingActionButton btnDelete,btnShare;

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                        false);
                btnDelete = (FloatingActionButton) viewLayout.findViewById(R.id.fab_delete);
                btnShare = (FloatingActionButton) viewLayout.findViewById(R.id.fab_share);


                imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
                MediaItem image = images.get(position);
                final File file = new File(image.getPath());
                Uri fileUri;
                // From Lollipop on, the URI comes from the FileProvider with this authority. Older
                // versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fileUri = FileProvider.getUriForFile(activity,
                                "com.velvatra.controlbyvoice.fileprovider",
                                new File(image.getPath()));
                } else {
                        fileUri = Uri.fromFile(new File(image.getPath()));
                }
                // Copied into a final local so the click listeners below can capture it.
                final Uri finalFileUri = fileUri;
                if(file.exists()){
                        // Decodes the whole file at full size. When the file does not exist, the
                        // page is left without an image.
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        imgDisplay.setImageBitmap(bmp);
                }
                btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The URI is deleted through the content resolver, so which URI
                                // branch ran above decides how the delete is handled.
                                // The page leaves only when the file was deleted. The list is
                                // updated before notifyDataSetChanged so getCount reflects the
                                // removal.
                                if (activity.getContentResolver().delete(finalFileUri,null,null) > 0) {
                                        // Removes by equality with the item bound to this page,
                                        // not by position, so it still works when earlier pages
                                        // were deleted first.
                                        images.remove(image);
                                        notifyDataSetChanged();
                                }
                        }
                });
                btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, finalFileUri);
                                // Shares with a generic image type and shows a chooser titled with
                                // the send_to string.
                                intent.setType("image/*");
                                activity.startActivity(Intent.createChooser(intent,activity.getResources().getText(R.string.send_to)));
                        }
                });



                // The page must be added to the container before it is returned as the key.
                container.addView(viewLayout);

                return viewLayout;
        }

        @Override
        public int getItemPosition(Object object) {
                // Pages are rebuilt after every change, so a deleted page leaves the pager and the
                // pages after it show their new positions.
                return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                // The cast expects the root of layout_fullscreen_image to be a RelativeLayout. Any
                // other root type throws ClassCastException here.
                container.removeView((RelativeLayout) object);

        }
        }

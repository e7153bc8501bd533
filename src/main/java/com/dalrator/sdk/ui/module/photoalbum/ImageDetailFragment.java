/*
 * Shows one album picture as a zoomable page. newInstance packs an Item's id and time into the
 * fragment arguments, and onCreate reads them back. onCreateView builds the "albumphoto" image
 * state from the id and the screen-size key, derives the URL from that state and the time, and
 * loads it into the view. A PhotoViewAttacher wraps the view to add zooming and closes the hosting
 * activity on a tap.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

    private String itemId;
    private String time;
    private SpotliveImageView imageView;
    private PhotoViewAttacher mAttacher;

    public static ImageDetailFragment newInstance(Item item) {
	final ImageDetailFragment f = new ImageDetailFragment();
	final Bundle args = new Bundle();
	// Appending "" stores the id as a String whatever type getItemId returns, matching the
	// getString call in onCreate.
	args.putString("itemId", item.getItemId() + "");
	args.putString("time", item.getTime());
	f.setArguments(args);
	return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Both fields stay null when the fragment has no arguments, as when it is built without
	// newInstance.
	itemId = getArguments() != null ? getArguments().getString("itemId")
		: null;
	time = getArguments() != null ? getArguments().getString("time") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	final View v = inflater
		.inflate(
			ResourceIndex
				.getResourceId("R.layout.com_dalrator_sdk_ui_stage_base_aygalleryactivity_item"),
			container, false);
	imageView = (SpotliveImageView) v.findViewById(ResourceIndex
		.getResourceId("R.id.ayGalleryItemImage"));
	PostImageState pis = MousekeTools.getImagePis(itemId, "0",
		AppHelper.screenSizeKey, "albumphoto");
	String imageUrl = MousekeTools.makeImageUrl(null, time, pis);
	imageView.setImageUrl("true", imageUrl, pis, null,
		AppHelper.noImageResId, true);

	mAttacher = new PhotoViewAttacher(imageView);
	mAttacher
		.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
		    @Override
		    public void onPhotoTap(View view, float x, float y) {
			// Any exception from finish is swallowed, for example when getActivity returns null
			// after the fragment is detached.
			try {
			    getActivity().finish();
			} catch (Exception e) {
			}
		    }
		});

	return v;
    }

}

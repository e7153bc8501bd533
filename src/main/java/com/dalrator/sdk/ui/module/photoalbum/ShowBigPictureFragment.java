/*
 * Shows one picture full-screen and lets the user save it. newInstance copies a DalratorImg's id,
 * time, type and isPimg flag into the arguments, and onCreate restores them. onCreateView builds
 * the image state and URL and loads the view; a tap closes the activity. A long press opens an
 * ActionSheet whose one extra button saves the cached bitmap for that URL and shows a toast with
 * the outcome.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.SDCardHelper;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.view.ActionSheet;

public class ShowBigPictureFragment extends Fragment implements
    ActionSheet.ActionSheetListener {

    private String id;
    private String time;
    private String type;
    private String imageUrl;
    boolean isPimg;

    public static ShowBigPictureFragment newInstance(ShowBigPicture.DalratorImg dalratorImg) {
	final ShowBigPictureFragment f = new ShowBigPictureFragment();
	final Bundle args = new Bundle();
	args.putString("id", dalratorImg.id);
	args.putString("time", dalratorImg.time);
	args.putString("type", dalratorImg.type);
	args.putBoolean("isPimg", dalratorImg.isPimg);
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
	id = getArguments() != null ? getArguments().getString("id") : null;
	time = getArguments() != null ? getArguments().getString("time") : null;
	type = getArguments() != null ? getArguments().getString("type") : null;
	// Without arguments isPimg stays false, so the regular image URL builder is used.
	isPimg = getArguments() != null ? getArguments()
		.getBoolean("isPimg") : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	final View v = inflater.inflate(ResourceIndex.getResourceId("R.layout.com_dalrator_sdk_ui_stage_base_aygalleryactivity_item"), container, false);
	SpotliveImageView imageView = (SpotliveImageView) v.findViewById(ResourceIndex.getResourceId("R.id.ayGalleryItemImage"));
	// The image fills the parent and is centered in it.
	RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	imageView.setLayoutParams(para);
	// For a pimg picture the type becomes "pimg" before the state is built, and the URL comes from
	// makeMerchantsImageUrl instead of makeImageUrl.
	if (isPimg) {
	    type = "pimg";
	}
	PostImageState pis = MousekeTools.getImagePis(id, "0", AppHelper.screenSizeKey, type);
	if (isPimg) {
	    imageUrl = MousekeTools.makeMerchantsImageUrl(time, pis);
	} else {
	    imageUrl = MousekeTools.makeImageUrl(null, time, pis);
	}
	// imageUrl is kept in a field because onOtherButtonClick uses it as the key into
	// webImageCache.
	imageView.setImageUrl("true", imageUrl, pis, null, AppHelper.noImageResId, true);
	imageView.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		getActivity().finish();
	    }
	});
	imageView.setOnLongClickListener(new View.OnLongClickListener() {

	    @Override
	    public boolean onLongClick(View v) {
		showAction();
		// Returning true consumes the long press, so the click listener does not also close the
		// activity.
		return true;
	    }
	});
	return v;
    }

    private void showAction() {
	// The sheet has one other button, which is why onOtherButtonClick does not check the index.
	ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles("保存到相册").setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	// The bitmap is taken from webImageCache under imageUrl, not downloaded again. The name is
	// getDateFromTime of the current time in whole seconds (milliseconds divided by 1000) plus
	// ".jpeg", and the returned boolean picks which toast is shown.
	if (SDCardHelper.saveBitmapToSDCardCamera(SpotliveBitmap.webImageCache.get(imageUrl), MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000)) + ".jpeg")) {
	    MousekeTools.showToast("保存成功", getActivity());
	} else {
	    MousekeTools.showToast("保存失败", getActivity());
	}
    }
}

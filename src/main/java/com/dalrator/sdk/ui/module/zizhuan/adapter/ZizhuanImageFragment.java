/*
 * Shows a single image loaded from a URL. newInstance puts the URL in the argument bundle under
 * "imgUrl", onCreate reads it back into imgUrl, and onCreateView inflates the item layout and
 * passes the URL and its image view to LoadImage.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;

public class ZizhuanImageFragment extends Fragment {
    
    private String imgUrl;
    
    /**
     * The URL goes into the arguments rather than a field so that it survives the framework
     * re-creating the fragment.
     */
    public static ZizhuanImageFragment newInstance(String imgUrl) {
        ZizhuanImageFragment fragment = new ZizhuanImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the fragment is built directly instead of through
        // newInstance, imgUrl stays null.
        imgUrl = getArguments() != null ? getArguments().getString("imgUrl") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(ResourceIndex.getResourceId("R.layout.zizhuan_part3_img_item"), container, false);
        SpotliveImageView iconView = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_part3_img_item_img"));
        LoadImage.displayImage(imgUrl, iconView);
        return view;
        
    }
}

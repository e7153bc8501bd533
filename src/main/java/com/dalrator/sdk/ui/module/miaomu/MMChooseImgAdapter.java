/*
 * Backs a grid of square image cells in one of two modes: local image paths in imgUrls, each with
 * a delete button, or MerchantsImage thumbnails in imgList. setImageUrls and setImageList each
 * null out the other list, and getCount and getView take the path mode whenever imgUrls is
 * non-null. One of the initSize overloads turns column and space into a cell size, which every
 * cell reuses as its layout params. A trailing "add" cell is counted until the count equals
 * IMG_count. Deleting goes through a confirmation dialog that removes the path, deletes the file
 * and redraws the grid.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MMChooseImgAdapter extends BaseAdapter {
	int column = 4;
	int imageW = 0;
	// 配置 可支持存放的图片个数
	int IMG_count = 1;

	Context context;

	/** imageurl */
	List<String> imgUrls;

	List<MerchantsImage> imgList;

	int gridView_w;

	FrameLayout.LayoutParams paramsIMG;

	AbsListView.LayoutParams paramsLayout;

	int space;

	int add = ResourceIndex.getResourceId("R.drawable.add_image");
	int photo = ResourceIndex.getResourceId("R.drawable.add_image");

	/**
	 * Both constructors start with two empty lists, so a new adapter is in path mode and shows a
	 * single add cell until a list is set.
	 */
	public MMChooseImgAdapter(Context context, int space) {
		this.context = context;
		this.space = space;
		if (imgUrls == null) {
			imgUrls = new ArrayList<String>();
		}
		if (imgList == null) {
			imgList = new ArrayList<MerchantsImage>();
		}
		initSize();
	}

	public MMChooseImgAdapter(Context context, int space, int maxWidth) {
		this.context = context;
		this.space = space;
		if (imgUrls == null) {
			imgUrls = new ArrayList<String>();
		}
		if (imgList == null) {
			imgList = new ArrayList<MerchantsImage>();
		}
		initSize(maxWidth);
	}

	private void deleteImgCache(String path) {
		File file = new File(path);
		MousekeTools.deleteFile(file);
	}

	/**
	 * Splits the screen width into column + 1 parts and takes space off each; e.g. width 1080, 4
	 * columns and space 10 give 216 and then 206 px cells.
	 */
	private void initSize() {
		gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / (column + 1);
		imageW = gridView_w - space;
		paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
		paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
	}

	/**
	 * Spreads maxWidth over column cells with one space between each pair; e.g. maxWidth 1000,
	 * space 10 and 4 columns give (1000 - 30) / 4 = 242 px, with integer division dropping the
	 * remainder.
	 */
	private void initSize(int maxWidth) {
		int totalSpace = this.space * (column - 1);
		gridView_w = (maxWidth - totalSpace) / column;
		imageW = gridView_w;
		paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
		paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
	}

	private void showDeleteImgDialog(final String absolutePath) {
		// The dialog is built on the Context returned by ActivityStack.lastReference(), not on the
		// adapter's own context.
		CustomDialog.Builder dialog = new CustomDialog.Builder(
				(Context) ActivityStack.lastReference().get());
		dialog.setTitle("删除图片 ?");

		// The negative button, labelled with the "positive" string, does the deletion: the path
		// leaves imgUrls before its file is deleted, and the redraw then recounts the cells and
		// the add slot.
		dialog.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When AvoidDoubleClick.clickAble() returns false, the tap is dropped and
						// the dialog stays open.
						if (!AvoidDoubleClick.clickAble()) {
							return;
						}

						dialog.dismiss();
						imgUrls.remove(absolutePath);
						deleteImgCache(absolutePath);
						notifyDataSetChanged();
					}
				});

		dialog.setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!AvoidDoubleClick.clickAble()) {
							return;
						}
						dialog.dismiss();
					}
				});
		dialog.create().show();

	}

	@Override
	public int getCount() {
		int count;
		// In either mode the extra cell is suppressed only when the count equals IMG_count
		// exactly. E.g. with IMG_count 1, zero paths give 1, which is the add cell alone, and one
		// path gives 1 with no add cell.
		if (imgUrls == null) {
			if (imgList != null) {
				count = imgList.size();
			} else {
				count = 0;
			}
		} else {
			count = imgUrls.size();
		}

		// one extra slot for the "add image" cell until the limit is reached
		if (IMG_count != count) {
			count++;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each cell picks up
		// the current paramsIMG and paramsLayout.
		View item = View.inflate(context, ResourceIndex
				.getResourceId("R.layout.upload_info_item"), null);
		SpotliveImageView img = (SpotliveImageView) item
				.findViewById(ResourceIndex
						.getResourceId("R.id.upload_info_item_img"));
		img.setLayoutParams(paramsIMG);
		item.setLayoutParams(paramsLayout);

		ImageView delete = (ImageView) item.findViewById(ResourceIndex
				.getResourceId("R.id.upload_info_item_delete"));
		delete
				.setImageResource(ResourceIndex
						.getResourceId("R.drawable.upload_info_delete"));

		/** bitmap */
		Bitmap imgbt = null;

		if (imgUrls != null) {
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int count = imgUrls.size();
			// The position equal to the path count is the trailing add cell. It shows photo when
			// there are no paths and add otherwise, with the delete button hidden.
			if (position == count) {
				delete.setVisibility(View.GONE);
				if (count == 0) {
					img.setImageResource(photo);
				} else {
					img.setImageResource(add);
				}
			} else {
				delete.setVisibility(View.VISIBLE);
				imgbt = WebImageCache.readBitMap(imgUrls.get(position));
				img.setImageBitmap(imgbt);

			}
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}

					// The path is read from imgUrls at click time through the captured position.
					// The add cell hides its delete button, so only image cells reach this.
					showDeleteImgDialog(imgUrls.get(position));
				}
			});

		} else {
			delete.setVisibility(View.GONE);
			// In list mode a position past the list, such as the add cell, keeps the inflated
			// layout with no image bound.
			if (position < imgList.size()) {
				MerchantsImage image = imgList.get(position);
				MerchantsImage.showPimgthumb(image, img);
			}
		}

		return item;
	}

	/**
	 * Both setColumn overloads rebuild the shared params. Cells show the new size once they are
	 * recreated, for example after notifyDataSetChanged.
	 */
	public void setColumn(int column) {
		this.column = column;
		initSize();
	}

	public void setColumn(int column, int maxWidth) {
		this.column = column;
		initSize(maxWidth);
	}

	public void setImageList(List<MerchantsImage> imgList) {
		this.imgUrls = null;
		this.imgList = imgList;
	}

	public void setImageUrls(List<String> imgUrls) {
		this.imgUrls = imgUrls;
		this.imgList = null;
	}

	public void setMaxCount(int maxImgCount) {
		this.IMG_count = maxImgCount;
	}

}

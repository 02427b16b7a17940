/*
 * Shows a full-screen, swipeable gallery of the image paths passed in the intent, with pinch zoom
 * and a tap that animates the image back to its origin and closes the screen. onCreate records the
 * screen size, then init reads the origin rectangle and start page, and initView builds one page
 * view per path and attaches the adapter. instantiateItem loads each page either from a local file
 * or from a URL through AQuery, and the pager listener keeps url and the counter text on the
 * visible page. The save button opens a bottom dialog that saves url to the gallery. A matrix
 * listener tells the pager whether to take horizontal drags.
 */
package com.Tortavex.ikuihuaparent.imagesbucket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.UpdataBarListerner;
import com.Tortavex.ikuihuaparent.view.CustomViewPager;
import com.Tortavex.ikuihuaparent.view.SmoothImageView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewPagerActivity extends Activity {
	Handler handler = new Handler();
	PopupWindow popWindow;
	private RelativeLayout image_rl;
	MyViewPagerAdapter pagerAdapter;
	/**
	 * Origin rectangle of the tapped thumbnail, read from the intent by init and passed to
	 * setOriginalInfo; all default to 0 when the extras are absent.
	 */
	private int mLocationX, mLocationY, mWidth, mHeight;
	String FROM_TYPE;
	AQuery aQuery;
	private TextView pager_num;
	CustomViewPager viewPager;
	int width, height;
	// 需要加载bitmap的path列表
	List<String> presetList = new ArrayList<String>();
	/**
	 * Replaced in initView by the "selectedImgs" extra; its size fixes the page count.
	 */
	List<String> pathList = new ArrayList<String>();
	int currentPage = 0;
	String filePath = "";
	private View gender_dialog;
	private Dialog builder = null;
	ImageView save_image_btn;
	/**
	 * Path of the page last reported by the pager listener; this is what the save dialog writes to
	 * the gallery.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showimage);
		image_rl = (RelativeLayout) findViewById(R.id.image_rl);
		FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		width = metric.widthPixels; // 宽度（PX）
		height = metric.heightPixels; // 高度（PX）
		aQuery = new AQuery(this);
		pager_num = (TextView) findViewById(R.id.pager_num);
		save_image_btn = (ImageView) findViewById(R.id.save_image_btn);
		save_image_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				genderDialog();
			}
		});
		// init must run first because initView uses currentPage when it calls setCurrentItem.
		init();
		initView();
	}

	/**
	 * Reuses the dialog_add_avatar layout: the tip row becomes the save action, the confirm row is
	 * hidden, and cancel only closes the dialog.
	 */
	public void genderDialog() {
		gender_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		TextView gender_tip = (TextView) gender_dialog
				.findViewById(R.id.delete_tip);
		TextView gender_confirm = (TextView) gender_dialog
				.findViewById(R.id.delete_confirm);
		TextView gender_cancel = (TextView) gender_dialog
				.findViewById(R.id.delete_cancel);
		View lineDialog = gender_dialog.findViewById(R.id.lineDialog);
		lineDialog.setVisibility(View.GONE);
		gender_confirm.setText("女");
		gender_confirm.setVisibility(View.GONE);
		gender_cancel.setText("取消");
		gender_tip.setText("保存图片");
		gender_tip.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Closes the dialog before saving the current page's url.
				builder.cancel();
				CommonUtils.saveImageToGallery(ImageViewPagerActivity.this,
						url);
			}
		});
		gender_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		gender_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}

		});
		showDialog(gender_dialog);
	}

	public void showDialog(View view) {
		// Each call builds a new dialog and replaces the field; the cancel handlers act on
		// the latest one.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f; // 设置透明度
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		// 获取屏幕宽、高用
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// Content is exactly the screen width in pixels, so the bottom sheet spans the whole
		// width.
		RelativeLayout.LayoutParams dialParams = new RelativeLayout.LayoutParams(
				screenWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		builder.setContentView(view, dialParams);
		if (builder != null) {
			builder.show();
		}

	}

	private void init() {
		mLocationX = getIntent().getIntExtra("locationX", 0);
		mLocationY = getIntent().getIntExtra("locationY", 0);

		mWidth = getIntent().getIntExtra("width", 0);
		mHeight = getIntent().getIntExtra("height", 0);

		// Key spelled "postion" as the caller sends it; the default 0 opens the first page.
		currentPage = getIntent().getIntExtra("postion", 0);
	}

	private void initView() {
		Intent intent = getIntent();
		pathList = intent.getStringArrayListExtra("selectedImgs");
		presetList = intent.getStringArrayListExtra("presetImgs");
		viewPager = (CustomViewPager) findViewById(R.id.image_pager);
		List<View> listViews = new ArrayList<View>();
		// Every page view is inflated up front, and the adapter adds and removes these same
		// objects rather than creating new ones.
		for (int i = 0; i < pathList.size(); i++) {
			View view1 = LayoutInflater.from(this).inflate(
					R.layout.loading_imgviewpage, null);
			listViews.add(view1);
		}

		pagerAdapter = new MyViewPagerAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
		// The listener is attached after setCurrentItem, so the jump to the start page does not
		// pass through it; url and the counter are first set when the pager reports a scroll or
		// selection.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg) {
				url = pathList.get(arg);
				// The counter is 1-based: position 2 of 5 paths shows "3/5".
				int currentpager = arg + 1;
				pager_num.setText(String.valueOf(currentpager) + "/"
						+ pathList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// During a drag this reports the leftmost visible page, so url and the counter
				// follow that page mid-swipe.
				url = pathList.get(arg0);
				int currentpager = arg0 + 1;
				pager_num.setText(String.valueOf(currentpager) + "/"
						+ pathList.size());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			// Turns off the window's exit animation so that only the SmoothImageView transform is
			// seen.
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * The view must be a SmoothImageView because of the casts; the background goes fully
	 * transparent when the transform starts, and the activity finishes only when it completes with
	 * mode 2.
	 */
	public void onBack(View view) {
		((SmoothImageView) view)
				.setOnTransformListener(new SmoothImageView.TransformListener() {

					@Override
					public void onTransformComplete(int mode) {
						if (mode == 2) {
							finish();
						}
					}

					@Override
					public void onTransformStart(int mode) {
						image_rl.getBackground().setAlpha(0);
					}
				});
		((SmoothImageView) view).transformOut();
	}

	/**
	 * Pages are the pre-inflated views themselves, so instantiateItem returns the view and
	 * isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View page = mListViews.get(position);
			container.removeView(page);// 删除页卡
			// The tag holds the attacher set in instantiateItem; cleaning it up and clearing it
			// lets a re-created page get a fresh one.
			Object oldAttacher = page.getTag();
			if (oldAttacher instanceof PhotoViewAttacher) {
				((PhotoViewAttacher) oldAttacher).cleanup();
				page.setTag(null);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			View view1 = mListViews.get(position);
			final SmoothImageView imageView = (SmoothImageView) view1
					.findViewById(R.id.showImage);
			final ImageView loading = (ImageView) view1
					.findViewById(R.id.loading_img);
			// Without a location the origin is a zero-size rectangle at the screen centre, for
			// example (540, 960) on a 1080x1920 screen.
			if (mLocationX == 0) {
				imageView.setOriginalInfo(0, 0, width / 2, height / 2);
			} else {
				imageView.setOriginalInfo(mWidth, mHeight, mLocationX,
						mLocationY);
			}
			// 图片 旋转 缩放 辅助类
			final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
			view1.setTag(mAttacher);
			// Lets the pager take the swipe once a zoomed image is dragged to its edge.
			mAttacher.setAllowParentInterceptOnEdge(true);
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mAttacher
					.setOnMatrixChangeListener(new MyMatrixChangedListener(
							viewPager));
			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// The attacher is released before the exit transform starts, so zoom gestures
					// stop during the animation.
					mAttacher.cleanup();
					onBack(view);
				}
			});
			BitmapAjaxCallback callback = new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {
					super.callback(url, iv, bm, status);
					// After AQuery sets the bitmap, update makes the attacher recompute its matrix
					// for the new drawable size.
					mAttacher.update();
				}
			};
			// Asks AQuery to rotate the bitmap by its EXIF orientation.
			callback.rotate(true);
			// Overwritten by every page the adapter creates, so it holds the last page built
			// rather than the page on screen.
			filePath = pathList.get(position);
			File file = new File(filePath);
			if (file.exists()) {
				// A local file is decoded with a target width of 800 and memory caching on.
				aQuery.id(imageView).progress(loading)
						.image(file, true, 800, callback);
			} else {
				// 获得缓存
				Bitmap preset = aQuery.getCachedImage(presetList
						.get(position));
				// Any cached bitmap for the preset entry is shown as a placeholder while the
				// network load runs.
				callback.preset(preset);
				// The check is case-sensitive: "a/b.png" is fetched itself, while "a/b.JPG" or a
				// path with no extension loads the presetList entry instead.
				if (pathList.get(position).endsWith("jpg")
						|| pathList.get(position).endsWith("jpeg")
						|| pathList.get(position).endsWith("png")
						|| pathList.get(position).endsWith("gif")) {
					aQuery.id(imageView)
							.progress(loading)
							.image(pathList.get(position), true, true, 800, 0,
									callback);
				} else {
					aQuery.id(imageView)
							.progress(loading)
							.image(presetList.get(position), true, true, 800,
									0, callback);
				}
			}
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 处理父ViewPager的手势
	 * 
	 */
	class MyMatrixChangedListener implements PhotoViewAttacher.OnMatrixChangedListener {
		float left = 0;
		float right = 0;
		CustomViewPager viewPager;

		public MyMatrixChangedListener(CustomViewPager viewPager) {
			this.viewPager = viewPager;
		}

		@Override
		public void onMatrixChanged(RectF rect) {
			// With a 1080-pixel screen, a rect from -200 to 1400 overflows both edges, so the
			// pager stops intercepting and drags pan the image; a rect from 0 to 1080 lets the
			// pager swipe.
			if (rect.left < 0 && rect.right > width) {
				viewPager.setTouchIntercept(false);
			} else {
				viewPager.setTouchIntercept(true);
			}
		}
	}

	UpdataBarListerner ubl = new UpdataBarListerner() {

		@Override
		public void onUpdate(int downloaded, int total) {
		}

		@Override
		public void onError(int value, int flag) {
			// Any save error shows a failure toast; progress updates are ignored.
			LogUtil.showTost("保存失败");
		}
	};

	// 设置弹出框点击事件
	OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Only btn_save_pic is handled, and it just dismisses popWindow when it is showing.
			switch (v.getId()) {
			case R.id.btn_save_pic:
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
}

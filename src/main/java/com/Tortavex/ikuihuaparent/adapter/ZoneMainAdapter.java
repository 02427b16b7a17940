/*
 * Binds a list of forum posts (CFVO) into rows that show the publisher's avatar and name, the post
 * text, a relative publish time, who liked it, up to nine images and its comments, and sends taps
 * on these parts to detail, profile and enrolment screens. The adapter also sends like and
 * comment-delete requests through the shared HTTP client. On success it changes the post's own
 * goods or comments list and calls notifyDataSetChanged, so getView binds the row again from that
 * data. The comment icon reports to the host only through the Handler it was given. Callers supply
 * posts with setmData. They must set a HideSoftListener before the bottom input bar can become
 * visible. Rows are recycled through ViewHolder, so every bind clears the containers it fills.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.classes.EnterPersonActivity;
import com.Tortavex.ikuihuaparent.classes.UserDetailActivity;
import com.Tortavex.ikuihuaparent.classes.ZoneDetailActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.ClickedRelativeLayout;
import com.Tortavex.ikuihuaparent.view.ClickedSpanListener;
import com.Tortavex.ikuihuaparent.view.ClickedSpanTextView;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyLinearLayout;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ZoneMainAdapter extends BaseAdapter {
	/**
	 * Values for adapterType. Here they matter only for the publisher-name tap, which opens a
	 * profile only when adapterType is neither TYPE_MAIN nor TYPE_OTHER.
	 */
	public final static int TYPE_MAIN = 0;
	public final static int TYPE_DETAIL = 1;
	public final static int TYPE_OTHER = 2;

	/**
	 * Posts in display order; getCount treats null as empty. Each post's goods and comments lists
	 * are edited in place by the like and delete callbacks.
	 */
	private List<CFVO> mData;
	private Context context;
	private XListView listView;
	private LayoutInflater mInflater;
	/**
	 * Host handler. The comment icon sends its messages here, and a successful comment delete
	 * schedules its delayed list removal on it.
	 */
	private Handler handler;
	private int adapterType;
	/**
	 * Bottom input bar owned by the host. While it is visible, a tap on a row or its top area
	 * calls hideSoftListener instead of opening the post.
	 */
	LinearLayout mBottomView;
	private HideSoftListener hideSoftListener;

	/**
	 * Matches face tokens: a "[", then the shortest run of non-space characters, then "]". Being
	 * lazy, "[a][b]" yields "[a]" and "[b]" as separate matches, not one token.
	 */
	public static String zhengze = "\\[(\\S+?)\\]";
	/**
	 * Display name returned by the last successful like request; it is copied into the GoodVO that
	 * is being added.
	 */
	String temp_name = "";

	/**
	 * Screen width in pixels, read once in the constructor and used only to size the image grid.
	 */
	float width;

	AQuery aq;
	private Dialog builder;
	/**
	 * When true, the row shows the raw publish date and hides the like icon, the class-kind label
	 * and the enrolment count. Profile links from names and spans are then ignored, and the flag
	 * is passed on to the detail screen.
	 */
	private boolean fromTeacherBlog = false;

	/**
	 * The context is cast to Activity to read the display metrics, so passing any other Context
	 * throws ClassCastException here.
	 */
	public ZoneMainAdapter(Context context, XListView listView, Handler handler, int adapterType,
			LinearLayout bottom_edit) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.handler = handler;
		this.adapterType = adapterType;
		mBottomView = bottom_edit;
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		width = dm.widthPixels;// 屏幕宽度（像素）

		aq = new AQuery(context);
	}

	/**
	 * Same setup as the other constructor, with the teacher-blog flag also set; the five-argument
	 * form leaves it false.
	 */
	public ZoneMainAdapter(Context context, XListView listView, Handler handler, int adapterType,
			LinearLayout bottom_edit, boolean blog) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.handler = handler;
		this.adapterType = adapterType;
		mBottomView = bottom_edit;
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		width = dm.widthPixels;// 屏幕宽度（像素）

		aq = new AQuery(context);
		fromTeacherBlog = blog;
	}

	public int getAdapterType() {
		return this.adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	public List<CFVO> getmData() {
		return mData;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged for the list
	 * view to redraw.
	 */
	public void setmData(List<CFVO> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if mData is null, but the list only asks for positions below getCount, which is 0
		// in that case.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
		View view = converView;
		if (view == null) {
			holder = new ViewHolder();
			view = initListView(view, parent, holder);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Ties AQuery to this row view, so image loads started for a recycled row target the post
		// now bound to it.
		AQuery aQuery = aq.recycle(view);
		initListData(holder, view, parent, postion, aQuery);
		return view;
	}

	/**
	 * The passed converView is not used; a new row is always inflated and its holder fields
	 * filled. The caller attaches the holder as the tag.
	 */
	public View initListView(View converView, ViewGroup parent, ViewHolder holder) {
		View view = mInflater.inflate(R.layout.zone_list_item, parent, false);
		holder.like_LL = (LinearLayout) view.findViewById(R.id.like_LL);
		holder.avatar = (ImageView) view.findViewById(R.id.zone_list_item_avatar);
		holder.name = (TextView) view.findViewById(R.id.zone_list_item_name);
		holder.comment = (MyTextView) view.findViewById(R.id.zone_list_item_comment);
		holder.more = (TextView) view.findViewById(R.id.zone_list_item_comment_more);
		holder.link = (TextView) view.findViewById(R.id.zone_list_item_link);
		holder.time = (TextView) view.findViewById(R.id.zone_list_item_time);
		holder.delImageView = (ImageView) view.findViewById(R.id.zone_list_item_del_img);
		holder.likeImageView = (ImageView) view.findViewById(R.id.zone_list_item_like_img);
		holder.commentImageView = (ImageView) view.findViewById(R.id.zone_list_item_comment_img);
		holder.gridView = (MyGridView) view.findViewById(R.id.zone_list_item_gridview);
		holder.commentLinear = (MyLinearLayout) view.findViewById(R.id.zone_list_item_comment_linear);
		holder.hideLinear = (LinearLayout) view.findViewById(R.id.hideLinear);
		holder.total_layout = (LinearLayout) view.findViewById(R.id.total_layout);
		holder.show_Text = (TextView) view.findViewById(R.id.show_Text);
		holder.likersLine = view.findViewById(R.id.zone_list_item_likers_line);
		holder.pic = (ImageView) view.findViewById(R.id.zone_list_item_pic);
		holder.btnApply = (TextView) view.findViewById(R.id.btn_apply);
		holder.classname = (TextView) view.findViewById(R.id.zone_list_item_classname);
		holder.zoneListNumber = (TextView) view.findViewById(R.id.zone_list_number);
		holder.topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
		return view;
	}

	/**
	 * Called after the like request succeeds. It toggles membership by contains, not by type: if
	 * the user is already in likers they are removed and the icon reset, otherwise they are added.
	 * The status is recorded in either case, and the rebind rebuilds the likers text.
	 */
	public void setGood(GoodVO goodvo, View v, List<GoodVO> likers, String type) {
		v.setEnabled(true);
		ImageView img = (ImageView) v;
		if (likers.contains(goodvo)) {
			img.setImageResource(R.drawable.btn_con_great_normal);
			goodvo.setStatus(type);
			likers.remove(goodvo);
		} else {
			img.setImageResource(R.drawable.btn_con_great_active);
			goodvo.setStatus(type);
			likers.add(goodvo);
		}
		notifyDataSetChanged();
	}

	/**
	 * Fills one recycled row from the post at postion. Order matters: containers are cleared
	 * before likers and comments are added, and the grid and picture are hidden before the sources
	 * check decides whether to show them again.
	 */
	public void initListData(final ViewHolder holder, View converView, ViewGroup parent, final int postion,
			AQuery aQuery) {
		final CFVO cfvo = (CFVO) getItem(postion);
		// A post with no ID leaves the row as it was, so a recycled view keeps the previous post's
		// content and listeners.
		if (null == cfvo || cfvo.getCF_ID() == null) {
			return;
		}
		try {
			holder.name.setText(cfvo.getPublishUser());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		int picId = R.drawable.sunflower;

		String imgUrl = cfvo.getURL();
		Bitmap defaultBm = PicUtil.getRoundedCornerBitmap(context, picId, 10);
		String url = imgUrl;
		if (StringUtil.notEmpty(url)) {
			BitmapAjaxCallback callback = new BitmapAjaxCallback();
			callback.animation(AQuery.FADE_IN_NETWORK);
			// The timelog value becomes part of the requested URL, so a change to
			// MainActivity.avatarTimelog gives a different URL than any cached one. The image is
			// fetched at a 150 px target width, with Constant.defPicId as fallback.
			aQuery.id(holder.avatar).image(url + "?timelog=" + MainActivity.avatarTimelog, Constant.MEMCACHE,
					Constant.FILECACHE, 150, Constant.defPicId, callback);
		} else {

			holder.avatar.setImageBitmap(defaultBm);
		}

		CommonUtils.goToDetile(context, holder.avatar, cfvo.getPublishUserID(), cfvo.getPublishUserType(),
				cfvo.getClass_ID());
		holder.name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!fromTeacherBlog && cfvo != null) {
					// only opens other users' pages, and not from the main or other lists
					if (!cfvo.getPublishUserID().equals(MyApplication.USER_INFO.getUser_ID())
							&& adapterType != TYPE_MAIN && adapterType != TYPE_OTHER) {
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("userId", cfvo.getPublishUserID());
						intent.putExtra("userType", cfvo.getPublishUserType());
						intent.putExtra("classId", cfvo.getClass_ID());
						context.startActivity(intent);
					}
				}
			}
		});

		// A non-empty title is shown with span handling. Tapping it opens the detail screen, and a
		// long press copies the raw title text to the clipboard.
		if (cfvo.getTitle() != null && !"".equals(cfvo.getTitle())) {
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setSpanText(cfvo.getTitle().toString());
			holder.comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(cfvo);
				}
			});
			holder.comment.setOnLongClickListener(new OnLongClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onLongClick(View arg0) {

					ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(cfvo.getTitle().toString());
					LogUtil.showTost("文字已复制到剪切板");
					return true;
				}
			});
		} else {
			holder.comment.setVisibility(View.GONE);
		}

		// s has the form "yyyy-MM-dd HH:mm", so substring(11) skips the ten date characters and
		// the space and keeps only HH:mm. days is today's date in "yyyy-MM-dd" form.
		Date d = DateUtil.str2Date(cfvo.getPublishDate());
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
		String s = DateUtil.date2Str(d, "yyyy-MM-dd HH:mm");
		String days = dateformat1.format(new Date());

		// Cleared first, so a null date or a parse failure below leaves an empty time rather than
		// the previous post's.
		holder.time.setText("");
		if (fromTeacherBlog) {
			holder.time.setText((cfvo.getPublishDate()));
		} else {
			if (d != null) {
				// Same calendar day as today gives "今天 HH:mm". Otherwise getWeekOfDay compares the
				// publish date with the start of today. Its "昨天" and "前天" results get their own
				// prefixes, and any other result falls back to the full date and time.
				if (days.equals(DateUtil.getDay(d.getTime()))) {

					holder.time.setText("今天 " + s.substring(11));
				} else {
					String newdays = days;

					Calendar cal = Calendar.getInstance();
					try {
						Date begin = dateformat1.parse(newdays);
						// The publish date is parsed with the date-only format; parse ignores the
						// trailing text after the day. A string it cannot parse throws, is caught
						// below, and leaves the time blank.
						String dd = DateUtil.getWeekOfDay(begin, dateformat1.parse(cfvo.getPublishDate()).getTime());
						if ("昨天".equals(dd)) {
							holder.time.setText("昨天 " + s.substring(11));
						} else if ("前天".equals(dd)) {
							holder.time.setText("前天 " + s.substring(11));
						} else {
							holder.time.setText(s.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		holder.classname.setText(cfvo.getClassName());
		holder.btnApply.setText(cfvo.getClassKindName());
		holder.btnApply.setVisibility(View.VISIBLE);

		if (fromTeacherBlog) {
			holder.btnApply.setVisibility(View.GONE);
		} else {
			holder.btnApply.setVisibility(View.VISIBLE);
		}
		if (fromTeacherBlog) {
			holder.zoneListNumber.setVisibility(View.GONE);
		} else {
			// The enrolment count label appears only when the post's flag is exactly "1", ignoring
			// case; its tap opens the enrolment list for this post.
			if ("1".equalsIgnoreCase(cfvo.getIsShowEnter())) {
				holder.zoneListNumber.setVisibility(View.VISIBLE);
				holder.zoneListNumber.setText(("报名人数(" + cfvo.getEnterNameCount() + ")"));
			} else {
				holder.zoneListNumber.setVisibility(View.GONE);
			}
		}

		holder.zoneListNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cfvo", cfvo);
				intent.setClass(context, EnterPersonActivity.class);
				context.startActivity(intent);
			}
		});

		final List<CommentVO> comments = cfvo.getComments();
		// An empty goods list is attached to the post, so the like click and setGood always add to
		// and remove from the same list object that the post owns.
		if (cfvo.getGoods() == null) {
			cfvo.setGoods(new ArrayList<GoodVO>());
		}
		final List<GoodVO> likers = cfvo.getGoods();

		// A new likers text view is inflated on every bind and not reused from the holder. like_LL
		// is emptied just below, so each row holds at most one of them.
		holder.likers = (ClickedSpanTextView) mInflater.inflate(R.layout.zone_item_clickspan_text_view, null);
		holder.commentLinear.setVisibility(View.GONE);

		holder.total_layout.setVisibility(View.GONE);
		holder.commentLinear.removeAllViews();
		holder.hideLinear.removeAllViews();
		holder.like_LL.removeAllViews();

		holder.commentLinear.setGravity(Gravity.CENTER_VERTICAL);

		holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
		if (fromTeacherBlog) {
			holder.likeImageView.setVisibility(View.GONE);
		} else {
			holder.likeImageView.setVisibility(View.VISIBLE);
		}
		// Names are shown only when there is at least one liker, which getClickableSpan relies on.
		// Whether the current user appears is decided by GoodVO equality against an object holding
		// only the user's ID and type.
		if (null != likers && !likers.isEmpty()) {
			holder.likers.setText(getClickableSpan(likers, cfvo));
			holder.likers.setTextSize(12);
			holder.likers.setPadding(0, 15, 0, 0);
			holder.likers.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
			holder.likers.setMovementMethod(LinkMovementMethod.getInstance());
			GoodVO goodvo = new GoodVO();
			goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
			goodvo.setUserType(MyApplication.USER_INFO.getUserType());
			if (likers.contains(goodvo)) {
				holder.likeImageView.setImageResource(R.drawable.btn_con_great_active);
			} else {
				holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
			}
			// When comments follow, the likers line gets full width and a 5 px top margin to
			// separate it from them.
			if (comments != null && !comments.isEmpty()) {

				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setMargins(0, 5, 0, 0);
				holder.likers.setLayoutParams(layout);

			}
			holder.like_LL.addView(holder.likers);

		}

		holder.likeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 点赞接口
				// Disabled until a response arrives, to avoid a second request for the same tap.
				// setGood or a failed request enables it again.
				v.setEnabled(false);
				GoodVO goodvo = new GoodVO();
				goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
				goodvo.setUserType(MyApplication.USER_INFO.getUserType());
				// "0" asks the server to remove the current user's like and "1" to add one, based
				// on whether they are in likers right now.
				String type = likers.contains(goodvo) ? "0" : "1";
				apiAddGood(cfvo.getCF_ID(), cfvo.getClass_ID(), type, v, goodvo, likers);
			}
		});

		if (comments != null && !comments.isEmpty()) {

			holder.commentLinear.setVisibility(View.VISIBLE);
			holder.total_layout.setVisibility(View.VISIBLE);
			holder.show_Text.setVisibility(View.GONE);
			// With more than four comments, the older ones go into the collapsible hideLinear. Its
			// open or closed state is kept on the post (isExpend), so it survives recycling and
			// rebinds.
			if (comments.size() > 4) {
				if (!cfvo.isExpend()) {
					holder.hideLinear.setVisibility(View.GONE);
					holder.show_Text.setText("展开");
				} else {
					holder.hideLinear.setVisibility(View.VISIBLE);
					holder.show_Text.setText("隐藏");
				}
				holder.show_Text.setVisibility(View.VISIBLE);

				holder.show_Text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cfvo.isExpend()) {
							CommonUtils.animateCollapsing(holder.hideLinear);
							holder.show_Text.setText("展开");
							cfvo.setExpend(false);
						} else {
							CommonUtils.animateExpanding(holder.hideLinear);
							holder.hideLinear.setVisibility(View.VISIBLE);
							holder.show_Text.setText("隐藏");
							cfvo.setExpend(true);
						}
					}
				});
			} else {
				holder.show_Text.setVisibility(View.GONE);
			}
			// Split rule: with four or fewer comments, all go to commentLinear. Otherwise the last
			// four go there and the rest to hideLinear. With six comments, i=0 and 1 go to
			// hideLinear and i=2 to 5 are shown.
			for (int i = 0; i < comments.size(); i++) {
				if (comments.size() <= 4) {
					ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater
							.inflate(R.layout.zone_item_rich_text_view, null);

					ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
					CommentVO comment = comments.get(i);

					textView.setText(getCommentSpan(comment, cfvo, textView));
					textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
					textView.setPadding(0, 4, 0, 0);

					textView.setMovementMethod(LinkMovementMethod.getInstance());
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					rLayout.setLayoutParams(layout);

					rLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail(cfvo);
						}
					});
					holder.commentLinear.addView(rLayout);
				}
				if (comments.size() > 4) {
					if (i >= comments.size() - 4) {
						ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater
								.inflate(R.layout.zone_item_rich_text_view, null);
						ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
						CommentVO comment = comments.get(i);

						textView.setText(getCommentSpan(comment, cfvo, textView));
						textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
						textView.setPadding(0, 4, 0, 0);
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						rLayout.setLayoutParams(layout);
						rLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoDetail(cfvo);
							}
						});
						holder.commentLinear.addView(rLayout);
					}
					if (i < comments.size() - 4) {
						ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater
								.inflate(R.layout.zone_item_rich_text_view, null);
						ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
						CommentVO comment = comments.get(i);

						textView.setText(getCommentSpan(comment, cfvo, textView));
						textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
						textView.setPadding(0, 4, 0, 0);
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						rLayout.setLayoutParams(layout);
						rLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoDetail(cfvo);
							}
						});
						holder.hideLinear.addView(rLayout);
					}
				}
			}
			
		}

		// Reset before the sources check, so a recycled row that had images hides them when this
		// post has none. The single picture view is never shown again in this method.
		holder.pic.setVisibility(View.GONE);
		holder.gridView.setVisibility(View.GONE);
		final List<NoticeSourceVO> sources = cfvo.getSources();
		if (sources != null && sources.size() > 0) {
			ArrayList<String> imgUrls = new ArrayList<String>();
			ArrayList<String> small_imgUrls = new ArrayList<String>();
			ArrayList<String> imgUrlsTopager = new ArrayList<String>();
			ArrayList<String> small_imgUrlsTopager = new ArrayList<String>();

			int i = 0;
			for (NoticeSourceVO sourceVO : sources) {

				// The grid gets at most the first nine images. The pager lists receive every
				// source, so the full set is still reachable from the grid adapter.
				if (i < 9) {
					imgUrls.add(sourceVO.getURL());
					small_imgUrls.add(sourceVO.getThumb_Url_100());
					i++;
				}

				imgUrlsTopager.add(sourceVO.getURL());
				small_imgUrlsTopager.add(sourceVO.getThumb_Url_100());
			}
			holder.gridView.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(context);
			int gridWidth;
			// Two or four images give a two-column grid about two thirds of the usable width. If
			// 30 dp is 90 px and 5 dp is 15 px on a 1080 px screen, the width is (1080-90)/3*2+15
			// = 675. The column choice uses the full source count, not the capped nine.
			if ((sources.size()) == 4 || (sources.size()) == 2) {

				holder.gridView.setNumColumns(2);
				int viewWith = (int) width - basedOnChildren.dip2px(context, 30);
				gridWidth = viewWith / 3 * 2 + basedOnChildren.dip2px(context, 5);

			} else {
				holder.gridView.setNumColumns(3);
				// Other counts use three columns across the screen width minus 20 dp.
				gridWidth = (int) width - basedOnChildren.dip2px(context, 20);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(context, 5), 0, 0);
			holder.gridView.setLayoutParams(params);
			holder.gridView.setAdapter(
					new ZoneItemGridAdapter(small_imgUrls, imgUrls, context, aQuery, small_imgUrlsTopager, imgUrlsTopager));

			// Taps on empty grid space open the post detail. Returning false leaves the event to
			// the grid's own handling.
			holder.gridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {

				@Override
				public boolean onTouchBlankPosition() {
					gotoDetail(cfvo);
					return false;
				}
			});
		}

		holder.link.setVisibility(View.GONE);

		holder.delImageView.setVisibility(View.GONE);
		holder.more.setVisibility(View.GONE);
		holder.commentImageView.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Two messages with what=2 are sent. The first carries arg1=1 and, in arg2, the
				// icon's y position on screen. The second carries the post itself as obj.
				int[] location = new int[2];
				v.getLocationOnScreen(location);

				int y = location[1];

				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = y;
				message.what = 2;
				handler.sendMessage(message);

				handler.obtainMessage(2, cfvo).sendToTarget();
			}
		});
		// Row taps and top-area taps act alike. If the bottom bar is showing, it is dismissed
		// through hideSoftListener, which must be set by then; otherwise the post detail opens.
		converView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mBottomView.getVisibility() == View.VISIBLE) {
					hideSoftListener.hide();
				} else {
					gotoDetail(cfvo);
				}
			}
		});
		
		holder.topLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mBottomView.getVisibility() == View.VISIBLE) {
					hideSoftListener.hide();
				} else {
					gotoDetail(cfvo);
				}
			}
		});
		
	}

	/**
	 * Asks for confirmation and calls deleteComment only on the positive button; cancel just
	 * closes the dialog.
	 */
	private void tipDelete(final CommentVO comment, final List<CommentVO> comments, final String cf_id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteComment(comment, comments, cf_id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void deleteComment(final CommentVO comment, final List<CommentVO> comments, String cf_id) {
		MyApplication.getInstance().addHearder();
		String add_time = "";
		try {
			// The comment's add time is URL-encoded as UTF-8 because it is sent as a query value.
			// If encoding fails, an empty AddTime is sent.
			add_time = URLEncoder.encode(comment.getAddTime().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The server finds the comment by post ID and its add time; nothing else identifies it in
		// the request.
		String url = Constant.BASE_URL + "Api_V2/Common/ApiDelCloudForumComment?CF_ID=" + cf_id + "&AddTime="
				+ add_time;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("test", "删除评论" + arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// The local list is changed only when the response reports no error. The
						// removal runs 500 ms later on the host handler, after the success toast.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setComment(comment, comments);
							}
						}, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Removes by equality from the post's own list and rebinds, which rebuilds the row's comment
	 * containers.
	 */
	public void setComment(CommentVO comment, List<CommentVO> comments) {
		comments.remove(comment);
		notifyDataSetChanged();
	}

	/**
	 * Response handling: a network failure or a HasError response enables the icon again. Success
	 * reads Data.TrueName into the new liker and hands it to setGood.
	 */
	public void apiAddGood(String CF_ID, String Class_ID, final String Type, final View v, final GoodVO goodvo,
			final List<GoodVO> likers) {
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/Common/ApiAddGood?CF_ID=" + CF_ID + "&Class_ID=" + Class_ID + "&Type="
				+ Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				v.setEnabled(true);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						v.setEnabled(true);
						LogUtil.showToast(context, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// The returned name is what the likers text will show for the current
						// user.
						JSONObject jo = jsonObject.getJSONObject("Data");
						temp_name = jo.getString("TrueName");
						goodvo.setTrueName(temp_name);
						setGood(goodvo, v, likers, Type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Builds "[] name1、name2…N人觉得很赞". The "[]" at offsets 0 to 2 becomes the like icon, and each
	 * name gets a clickable span. For likers "Ann" and "Bo", the text is "[] Ann、Bo2人觉得很赞", with
	 * spans at 3 to 6 and 7 to 9. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The caller passes a
	 * non-empty list.
	 */
	private SpannableString getClickableSpan(List<GoodVO> goods, CFVO cfvo) {
		String name = "[] ";
		ArrayList<String> userIds = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < goods.size(); i++) {
			names.add(goods.get(i).getTrueName());
			userIds.add(goods.get(i).getUser_ID());
			name += (goods.get(i).getTrueName() == null ? "" : goods.get(i).getTrueName()) + "、";
		}
		// Drops the final "、" after the last name. The result is never null, so the check below
		// has no effect.
		name = name.substring(0, name.length() - 1);
		if (null == name) {
			name = "";
		}
		SpannableString spanableInfo = new SpannableString(name + names.size() + "人觉得很赞");
		spanableInfo.setSpan(new ImageSpan(context, R.drawable.btn_con_greated), 0, 2, 33);
		// names start after the icon placeholder "[] "
		int count = 3;
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) != null) {

				GoodVO goodVO = goods.get(i);
				int start = count;
				int end = start + names.get(i).length();
				spanableInfo.setSpan(new MyClickedSpanListener(names.get(i), cfvo, context, null, goodVO), start, end,
						33);
				// Advances past the name and its "、" separator, which keeps later spans aligned
				// with the built text.
				count += names.get(i).length() + 1;
			} else {
				// A null name was written as an empty string plus "、", so only one character is
				// skipped. Its zero-length span carries neither a comment nor a liker, so a click
				// on it does nothing.
				int start = count;
				int end = start;
				spanableInfo.setSpan(new MyClickedSpanListener("", cfvo, context, null, null), start, end, 33);
				count += 1;
			}
		}
		return spanableInfo;
	}

	/**
	 * Builds "name:  content". The publisher name gets a clickable span over exactly its length
	 * (zero when the name is null). Face tokens anywhere in the text, including inside the name,
	 * are then replaced with images.
	 */
	private SpannableString getCommentSpan(CommentVO comment, CFVO cfvo, TextView textview) {
		StringBuffer text = new StringBuffer();
		if (StringUtil.notEmpty(comment.getTrueName())) {
			text.append(comment.getTrueName());
		}
		text.append(":  " + comment.getCommentContent());
		SpannableString spanableInfo = new SpannableString(text);
		String name = comment.getTrueName();
		if (null == name) {
			name = "";
		}
		int start = 0;
		int end = name.length();
		spanableInfo.setSpan(new MyClickedSpanListener(name, cfvo, context, comment, null), start, end, 33);
		Pattern mPattern = Pattern.compile(zhengze);
		dealExpression(spanableInfo, mPattern, 0, textview);
		return spanableInfo;
	}

	/**
	 * Converts face tokens such as "[abc]" into images sized to the text plus 5 px. Each call
	 * handles only the first match at or after start. A token found in the face map becomes an
	 * image, and the search restarts just past it. A token not in the map is skipped and stays as
	 * plain text.
	 */
	private void dealExpression(SpannableString spannableString, Pattern patten, int start, TextView textview) {
		// The matcher scans from the start on every call, so matches before start are skipped
		// here; those have already been handled by an earlier call in the chain.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			Integer values = MyApplication.getInstance().getmFaceMap().get(key);
			if (values != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), values);
				// Icons are scaled to the view's text size plus 5 px: a text size of 36 px gives a
				// 41 by 41 bitmap.
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) textview.getTextSize() + 5,
						(int) textview.getTextSize() + 5, true);

				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// No further call is made when the token ends the text, since nothing can follow
				// it.
				if (end < spannableString.length()) {
					dealExpression(spannableString, patten, end, textview);
				}
				// The recursive call has already handled the rest of the text, so this call must
				// stop after its first replaced token.
				break;
			}
		}
	}

	/**
	 * Name span used in likers and comments text. At most one of comment and goodVO is expected to
	 * be set, and that one decides whose profile opens.
	 */
	class MyClickedSpanListener extends ClickedSpanListener {
		CommentVO comment;
		CFVO cfvo;
		GoodVO goodVO;

		public MyClickedSpanListener(String nameString, CFVO cfvo, Context mContext, CommentVO comment, GoodVO goodVO) {
			super(nameString, mContext);
			this.cfvo = cfvo;
			this.comment = comment;
			this.goodVO = goodVO;
		}

		@Override
		public void onClick(View v) {
			// Only outside the teacher blog; the class ID comes from the post either way.
			if (!fromTeacherBlog) {
				if (null != cfvo) {

					if (null != comment) {
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("userId", comment.getUser_ID());
						intent.putExtra("userType", comment.getUserType());
						intent.putExtra("classId", cfvo.getClass_ID());
						context.startActivity(intent);
					}

					if (null != goodVO) {
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("userId", goodVO.getUser_ID());
						intent.putExtra("userType", goodVO.getUserType());
						intent.putExtra("classId", cfvo.getClass_ID());
						context.startActivity(intent);
					}
				}
			}
		}

		@Override
		public void onLongClick(View view) {
			super.onLongClick(view);
		}
	}

	public HideSoftListener getHideSoftListener() {
		return hideSoftListener;
	}

	public void setHideSoftListener(HideSoftListener hideSoftListener) {
		this.hideSoftListener = hideSoftListener;
	}

	/**
	 * Opens the post detail screen with the post and the teacher-blog flag, so the detail screen
	 * can apply the same restrictions.
	 */
	public void gotoDetail(CFVO cfvo) {
		Intent intent = new Intent();
		intent.putExtra("cfvo", cfvo);
		intent.putExtra("fromTeacherBlog", fromTeacherBlog);
		intent.setClass(context, ZoneDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Implemented by the host to dismiss the bottom input bar when a row is tapped while the bar
	 * is showing.
	 */
	public interface HideSoftListener {
		public void hide();
	}

	/**
	 * Row views found once in initListView. likers is replaced on each bind; the other fields stay
	 * the same for the life of the row.
	 */
	static class ViewHolder {
		public String flag;
		public ImageView avatar;
		public TextView name;
		public MyTextView comment;
		public TextView link;
		public TextView more;
		private LinearLayout like_LL;
		public ClickedSpanTextView likers;
		public TextView userAccount;
		public TextView time;

		public ImageView likeImageView;
		public ImageView delImageView;
		public ImageView commentImageView;
		public ImageView pic;
		public MyGridView gridView;
		public MyLinearLayout commentLinear;
		public LinearLayout hideLinear;
		public LinearLayout total_layout;
		public TextView show_Text;
		public View likersLine;
		public TextView btnApply;
		public TextView classname;
		public TextView zoneListNumber;
		public RelativeLayout topLayout;

	}
}

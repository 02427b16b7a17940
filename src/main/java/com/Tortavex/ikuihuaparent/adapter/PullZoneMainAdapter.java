/*
 * Adapts a list of class-zone posts (CFVO) into list rows showing the author's avatar and name,
 * the text, publish time, an optional sign-up count, up to nine images, a line of likers and the
 * comments. getView reuses a ViewHolder per row and calls initListData, which resets and rebuilds
 * every part of the row for its position. Likes are toggled by apiAddGood, which calls the server
 * and, on success, updates the shared likers list through setGood, which refreshes the whole list.
 * adapterType decides whether name taps open user details, and taps on the comment button are
 * forwarded to the host through the Handler. Row taps either call the HideSoftListener or open
 * ZoneDetailActivity, depending on whether the bottom view is showing.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.EnterPersonActivity;
import com.Tortavex.ikuihuaparent.classes.UserDetailActivity;
import com.Tortavex.ikuihuaparent.classes.ZoneDetailActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.ClickedRelativeLayout;
import com.Tortavex.ikuihuaparent.view.ClickedSpanListener;
import com.Tortavex.ikuihuaparent.view.ClickedSpanTextView;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyLinearLayout;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.PullableListView;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PullZoneMainAdapter extends BaseAdapter {
    private Context context;     //运行上下文
    private List<CFVO> mData;     //信息集合
    private LayoutInflater mInflater; //视图容器
    private PullableListView listView;
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_DETAIL = 1;
    public static final  int TYPE_OTHER=2;
    private HideSoftListener hideSoftListener;
    private int adapterType;
    /**
     * Matches a bracketed token of one or more non-space characters, lazily, so "[a][b]" yields
     * two matches and an empty "[]" yields none; dealExpression uses it to find face tokens in
     * comments.
     */
    public static String zhengze=  "\\[(\\S+?)\\]";
    /**
     * Screen width in pixels, read once in the constructor and used to size the image grid.
     */
    float width;
    private Handler handler;
    String temp_name ="";
    LinearLayout mBottomView;
    /**
     * Appended to every avatar URL as a query value, so all rows share one URL per image for the
     * life of this adapter and a new time value yields new URLs.
     */
    long time;
    public int getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	public List<CFVO> getmData() {
        return mData;
    }

    public void setmData(List<CFVO> mData) {
        this.mData = mData;
    }

    /**
     * The context is cast to Activity to read the display metrics, so it must be an Activity or
     * construction throws ClassCastException.
     */
    public PullZoneMainAdapter(Context context, PullableListView listView,Handler handler,int adapterType,LinearLayout bottomView,long time) {
    	this.time = time;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listView = listView;
        this.handler = handler;
        this.adapterType=adapterType;
        this.mBottomView = bottomView;
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;
        width = dm.widthPixels;
        aq = new AQuery(context);
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be attached before setmData is called.
        return mData ==null?0:mData.size();
    }
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Standard holder reuse: views are looked up once per inflated row and cached on its tag, then
     * every call rebinds all data, because a recycled row still carries the previous position's
     * content.
     */
    @Override
    public View getView(int postion, View converView, ViewGroup parent) {
            ViewHolder holder = null;
            if(converView == null){
                holder = new ViewHolder();
                converView = initListView(converView,parent,holder);
                converView.setTag(holder);
            }else{
                holder = (ViewHolder)converView.getTag();
            }
            // Gives an AQuery bound to this row, so image loads target the reused views.
            AQuery aQuery = aq.recycle(converView);
            initListData(holder,converView,parent,postion,aQuery);
            return converView;
    }
    //初始化视图布局
    public View initListView(View converView,ViewGroup parent,ViewHolder holder){
        // Inflates without attaching to parent, since the ListView adds the row itself.
        converView = mInflater.inflate(R.layout.zone_list_item, parent, false);
        holder.like_LL = (LinearLayout) converView.findViewById(R.id.like_LL);
        holder.avatar = (ImageView)converView.findViewById(R.id.zone_list_item_avatar);
        holder.name = (TextView)converView.findViewById(R.id.zone_list_item_name);
        holder.comment = (MyTextView)converView.findViewById(R.id.zone_list_item_comment);
        holder.more = (TextView)converView.findViewById(R.id.zone_list_item_comment_more);
        holder.link = (TextView)converView.findViewById(R.id.zone_list_item_link);
        holder.time = (TextView)converView.findViewById(R.id.zone_list_item_time);
        holder.delImageView = (ImageView)converView.findViewById(R.id.zone_list_item_del_img);
        holder.likeImageView = (ImageView)converView.findViewById(R.id.zone_list_item_like_img);
        holder.commentImageView = (ImageView)converView.findViewById(R.id.zone_list_item_comment_img);
        holder.gridView = (MyGridView)converView.findViewById(R.id.zone_list_item_gridview);
        holder.commentLinear = (MyLinearLayout)converView.findViewById(R.id.zone_list_item_comment_linear);
        holder.total_layout = (LinearLayout)converView.findViewById(R.id.total_layout);
        holder.likersLine = converView.findViewById(R.id.zone_list_item_likers_line);

        holder.pic = (ImageView)converView.findViewById(R.id.zone_list_item_pic);
        holder.btnApply = (TextView) converView.findViewById(R.id.btn_apply);
        holder.zoneListNumber = (TextView) converView.findViewById(R.id.zone_list_number);
        holder.topLayout =(RelativeLayout) converView.findViewById(R.id.top_layout);
        return converView;
    }


    /*
     点击喜欢与取消，改变视图
      */

    public void setGood(GoodVO goodvo,View v,List<GoodVO>likers,String type){
    	//按钮使用后恢复重用
        v.setEnabled(true);
        ImageView img = (ImageView) v;
        // Toggles membership using GoodVO equality: if the current user's entry is already present
        // it is removed and the icon goes back to normal, otherwise it is added and the icon turns
        // active. The list is the one held by the CFVO, so the change survives rebinding.
        if(likers.contains(goodvo)){
            img.setImageResource(R.drawable.btn_con_great_normal);
            goodvo.setStatus(type);
            likers.remove(goodvo);
        }else{
            img.setImageResource(R.drawable.btn_con_great_active);
            goodvo.setStatus(type);
            likers.add(goodvo);
        }
        // Rebinds every visible row, which regenerates the likers text from the updated list.
        notifyDataSetChanged();
    }

    AQuery aq;

    //初始化数据
    public void initListData(final  ViewHolder holder,final  View converView,final ViewGroup parent,final int postion,final AQuery aQuery) {
        // Rows with no entry or no CF_ID get no binding at all.
        final CFVO cfvo = (CFVO) getItem(postion);
            if(cfvo==null||cfvo.getCF_ID()==null)
            {
                return;
            }
        try { 
           holder.name.setText(cfvo.getPublishUser()); 
        } catch (Exception e) { 
           e.printStackTrace(); 
        } 
        // Without a URL the avatar gets the default picture with rounded corners; with one, AQuery
        // loads it with memory and file caching, a 128 px target width and the default picture as
        // fallback.
        String photoUrl = cfvo.getURL();
        Bitmap bitmap = PicUtil.getRoundedCornerBitmap(context, Constant.defPicId, 10);  
    	if (StringUtil.notEmpty(photoUrl)) {
    		BitmapAjaxCallback callback = new BitmapAjaxCallback();
     		callback.animation(AQuery.FADE_IN_NETWORK);
    		aQuery.id(holder.avatar).image(photoUrl+"?timelog="+time,Constant.MEMCACHE, Constant.FILECACHE, 128, Constant.defPicId, callback);
		} else {
			holder.avatar.setImageBitmap(bitmap);
		} 

        // Opens the author's profile only when the author is not the current user and adapterType
        // is neither TYPE_MAIN nor TYPE_OTHER.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cfvo != null && !cfvo.getPublishUserID().equals(MyApplication.USER_INFO.getUser_ID())) {
                    if (adapterType != TYPE_MAIN) {
                        if(adapterType != TYPE_OTHER){
                        if (!cfvo.getPublishUserID().equals(MyApplication.USER_INFO.getUser_ID()) ) {
                        	Intent intent = new Intent();
                        	intent.setClass(context, UserDetailActivity.class);
                        	intent.putExtra("userId", cfvo.getPublishUserID());
                        	intent.putExtra("userType", cfvo.getPublishUserType());
                        	intent.putExtra("classId", cfvo.getClass_ID());
                        	context.startActivity(intent);
                        }
                       }
                    }

                }
            }
        });
        // Same rule as the avatar tap, so name and avatar behave alike.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfvo!=null){
                    if (!cfvo.getPublishUserID().equals(MyApplication.getInstance().USER_INFO.getUser_ID())) {
                        if (adapterType != TYPE_MAIN) {
                            if(adapterType != TYPE_OTHER){
                            if (!cfvo.getPublishUserID().equals(MyApplication.USER_INFO.getUser_ID())) {
                            	Intent intent = new Intent();
                            	intent.setClass(context, UserDetailActivity.class);
                            	intent.putExtra("userId", cfvo.getPublishUserID());
                            	intent.putExtra("userType", cfvo.getPublishUserType());
                            	intent.putExtra("classId", cfvo.getClass_ID());
                            	context.startActivity(intent);
                            }
                            }

                        }
                    }
                }
            }
        });
       // The title view is hidden when the title is null or empty, so recycled rows never show an
       // earlier post's text.
       if(cfvo.getTitle()!=null&&!"".equals(cfvo.getTitle()))
       {
    	   holder.comment.setVisibility(View.VISIBLE);
    	   holder.comment.setSpanText(cfvo.getTitle().toString());
       } else
       {
    	   holder.comment.setVisibility(View.GONE);
       }
        // strDate is "yyyy-MM-dd HH:mm", so substring(11) keeps just "HH:mm"; a post from
        // 2024-05-03 14:07 shown on that same day reads "今天 14:07".
        Date date = DateUtil.str2Date(cfvo.getPublishDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = DateUtil.date2Str(date,"yyyy-MM-dd HH:mm");
        String today = sdf.format(new Date());
        if(today.equals(DateUtil.getDay(date.getTime()))){
            holder.time.setText("今天 "+strDate.substring(11));
        }else{

            // Both dates are parsed with the date-only pattern, which drops the time of day from
            // the publish date, so getWeekOfDay compares whole days; "昨天" or "前天" keep only the
            // clock time, and any other result shows the full date and time.
            Calendar calendar = Calendar.getInstance();
            try {
            	 Date date_begin = sdf.parse(today);
                 Date date_end = sdf.parse(cfvo.getPublishDate());
                String datetime = DateUtil.getWeekOfDay(date_begin,date_end.getTime());
                if("昨天".equals(datetime)){
                	holder.time.setText(datetime+" "+strDate.substring(11));
                }
                else if("前天".equals(datetime))
                {
                	 holder.time.setText(datetime+" "+strDate.substring(11));
                }
                else
                	holder.time.setText(strDate.toString());
            } catch (Exception e) {
                e.printStackTrace();
               
            }
        }
        	// Shown for every post, whatever the type.
        	holder.btnApply.setText(cfvo.getClassKindName());
	        holder.btnApply.setVisibility(View.VISIBLE);
	        
        // The sign-up count appears only when IsShowEnter is "1" (case ignored); the tap listener
        // is set either way, but a hidden view receives no taps.
        if("1".equalsIgnoreCase(cfvo.getIsShowEnter()))
        {
            holder.zoneListNumber.setVisibility(View.VISIBLE);
            holder.zoneListNumber.setText("报名人数("+cfvo.getEnterNameCount()+")");
        }else{
            holder.zoneListNumber.setVisibility(View.GONE);
        }
        
        holder.zoneListNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cfvo", cfvo);
				intent.setClass(context, EnterPersonActivity.class);
				context.startActivity(intent);
				
			}
		});
        
        //评论
        List<CommentVO> comments = cfvo.getComments();
        //点赞
        if (cfvo.getGoods() == null) {
            // Creates an empty list and stores it on the CFVO, so the like button always has a
            // shared list to change.
            cfvo.setGoods(new ArrayList<GoodVO>());
        }
        final List<GoodVO> likers = cfvo.getGoods();
        // A fresh likers view is inflated on each bind, and like_LL is cleared below, so a
        // recycled row never keeps or stacks old liker lines.
        holder.likers =(ClickedSpanTextView) mInflater.inflate(R.layout.zone_item_clickspan_text_view, null);
        holder.commentLinear.setVisibility(View.GONE);
        holder.total_layout.setVisibility(View.GONE);
        // Comments and likers are rebuilt from scratch each bind; without these removals views
        // from earlier positions would pile up.
        holder.commentLinear.removeAllViews();
        holder.like_LL.removeAllViews();
        holder.commentLinear.setGravity(Gravity.CENTER_VERTICAL);
        holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
        //点赞
        if(likers != null && !likers.isEmpty()){
			// The liked state is tested with a new GoodVO that carries only the current user's ID
			// and type, which relies on GoodVO equality matching on those fields.
			holder.likers.setText(getClickableSpan(likers,cfvo));
        	holder.likers.setTextSize(12);
            holder.likers.setPadding(0,15,0,0);
            holder.likers.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
            holder.likers.setMovementMethod(LinkMovementMethod.getInstance());
            //是否我点过赞
            GoodVO goodvo1 = new GoodVO();
            goodvo1.setUser_ID(MyApplication.USER_INFO.getUser_ID());
            goodvo1.setUserType(MyApplication.USER_INFO.getUserType());
            if(likers.contains(goodvo1)){
                  holder.likeImageView.setImageResource(R.drawable.btn_con_great_active);
            }else{
                 holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
            }
            // Adds a 5 px top margin to the likers line only when comments follow below it.
            if(comments != null && !comments.isEmpty()){
                LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layout1.setMargins(0,5,0,0);
                holder.likers.setLayoutParams(layout1);
            }
            holder.like_LL.addView(holder.likers);
        }
        //点赞按钮
        holder.likeImageView.setOnClickListener(new View.OnClickListener() {
            // status "1" is sent when the current user is not yet in likers and "0" when they are,
            // so each tap asks the server for the opposite of what the list shows.
            @Override
            public void onClick(final View v) {
            	// The button stays disabled until the request completes and it is re-enabled,
            	// which blocks double taps while a request is in flight.
            	v.setEnabled(false);
            	GoodVO goodvo1 = new GoodVO();
                goodvo1.setUser_ID(MyApplication.USER_INFO.getUser_ID());
                goodvo1.setUserType(MyApplication.USER_INFO.getUserType());
				String status = "";
            	if(likers.contains(goodvo1)){
            		status = "0";        		
            	}else{
            		status = "1";
            	}
            	// The likers list and the GoodVO travel with the request, so the success callback
            	// can change the same list this row was bound to.
            	apiAddGood(cfvo.getCF_ID(),cfvo.getClass_ID(),status,v,goodvo1,likers);
            }
        });
        // Each comment gets its own inflated row whose tap opens the post detail; clickable spans
        // inside the text take name taps first through LinkMovementMethod.
        if(comments != null && !comments.isEmpty()&&comments.size()>0){
                holder.commentLinear.setVisibility(View.VISIBLE);
                holder.total_layout.setVisibility(View.VISIBLE);
                for(int i=0;i<comments.size();i++){
                	ClickedRelativeLayout rLayout= (ClickedRelativeLayout)mInflater.inflate(R.layout.zone_item_rich_text_view, null);
                	ClickedSpanTextView textView = (ClickedSpanTextView)rLayout.findViewById(R.id.rich_text);
                    CommentVO comment = comments.get(i);
                    textView.setText(getCommentSpan(comment,cfvo,textView));
                    textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
                    textView.setPadding(0,4,0,0);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    rLayout.setLayoutParams(layout);
                    rLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent= new Intent();
							intent.putExtra("cfvo", cfvo);
							intent.setClass(context, ZoneDetailActivity.class);
							context.startActivity(intent);
						}
					});
                    

                    holder.commentLinear.addView(rLayout);

                }
        }else{
            holder.commentLinear.setVisibility(View.GONE);
            holder.total_layout.setVisibility(View.GONE);
        }
        // Both image views are hidden first, so a recycled row shows no images unless this post
        // has sources.
        holder.pic.setVisibility(View.GONE);
        holder.gridView.setVisibility(View.GONE);
        List<NoticeSourceVO> sources = cfvo.getSources() ;
        if( sources !=null && sources.size()>0){
            ArrayList<String> images = new ArrayList<String>();
            ArrayList<String> images100 = new ArrayList<String>();
            ArrayList<String> imagesTopager = new ArrayList<String>();
            ArrayList<String> images100Topager = new ArrayList<String>();
            // The grid gets at most nine entries, while the pager lists keep every source, so the
            // full-screen viewer can reach images beyond the ninth.
            int imgMaxCount = 9;
            int index = 0;
            for(NoticeSourceVO sourceVO : sources){
                if(index < imgMaxCount){
                   images.add(sourceVO.getURL());
                   images100.add(sourceVO.getThumb_Url_100());
                   index += 1;                               
                }
                imagesTopager.add(sourceVO.getURL());
                images100Topager.add(sourceVO.getThumb_Url_100());
            }
            holder.gridView.setVisibility(View.VISIBLE);
            int sumWidth = 0;
            ViewHeightBasedOnChildren vt = new ViewHeightBasedOnChildren(context);
            int width = 0;
            // Two or four images use two columns at about two thirds of the width: if dip2px
            // returns 90 for 30 and 15 for 5 on a 1080 px screen, sumWidth is 990 and width is
            // 330*2+15 = 675. Other counts use three columns at the full width less the 20 dp
            // padding.
            if(sources.size() == 4 || sources.size() == 2){
            	holder.gridView.setNumColumns(2);
                sumWidth = (int)this.width-vt.dip2px(context,30);
                width = ((sumWidth/3)*2)+vt.dip2px(context,5);
            } else {
            	holder.gridView.setNumColumns(3);
                width = (int)this.width-vt.dip2px(context,20);
            }
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setMargins(0, vt.dip2px(context,5), 0, 0);
            holder.gridView.setLayoutParams(layout);
            
            // A new grid adapter is made on each bind, holding thumbnail and full URL lists for
            // the grid and separate lists for the pager.
            holder.gridView.setAdapter(new ZoneItemGridAdapter(images100, images,context,aQuery,
                    images100Topager,imagesTopager));
            // Taps on empty grid space open the post detail, as a tap on the row does.
            holder.gridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {

                @Override
                public boolean onTouchBlankPosition() {

                    Intent intent= new Intent();
                    intent.putExtra("cfvo", cfvo);
                    intent.setClass(context, ZoneDetailActivity.class);
                    context.startActivity(intent);
                    return false;
                }
            });
        }

        // Link, delete and "more" views are always hidden by this adapter.
        holder.link.setVisibility(View.GONE);
        holder.delImageView.setVisibility(View.GONE);
        holder.more.setVisibility(View.GONE);
        holder.commentImageView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
                // Sends two messages with what=2: the first carries arg1=1 and the button's
                // on-screen Y in arg2, and the second carries the CFVO as obj, so the host gets
                // the position before the post it belongs to.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = y;
                msg.what = 2;
                handler.sendMessage(msg);
                handler.obtainMessage(2, cfvo).sendToTarget();
			}
		});
        // While the bottom view is visible a tap only hides it through hideSoftListener, so
        // setHideSoftListener must have been called before that view can show; otherwise the tap
        // opens the post detail.
        converView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	  if (mBottomView.getVisibility() == View.VISIBLE) {
                      hideSoftListener.hide();
                  } else {
                      Intent intent= new Intent();
                      intent.putExtra("cfvo", cfvo);
                      intent.setClass(context, ZoneDetailActivity.class);
                      context.startActivity(intent);
                  }
            }
        });

        // Same rule as the row tap, for the header area.
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    hideSoftListener.hide();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("cfvo", cfvo);
                    intent.setClass(context, ZoneDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }
  
      /**
       * Builds "[] " plus the names joined by "、", then the count; for "Li" and "Wang" that is "[]
       * Li、Wang2人觉得很赞", with "[]" drawn as the like icon and each name a clickable span. Only
       * called with a non-empty list.
       */
      private SpannableString getClickableSpan(List<GoodVO>goods,CFVO cfvo){  
          String text = "[] ";
          List<String>names = new ArrayList<String>();
          List<String>ids = new ArrayList<String>();
          for (int i = 0; i < goods.size(); i++) {
            
              names.add(goods.get(i).getTrueName());
              ids.add(goods.get(i).getUser_ID());
              text+=goods.get(i).getTrueName()+"、";
          }
         // Drops the trailing "、" left by the loop.
         text = text.substring(0, text.length()-1);
        if (text == null) {
            text = "";
        }  
        text += names.size()+"人觉得很赞";
        SpannableString spanableInfo = new SpannableString(text);
        spanableInfo.setSpan(new ImageSpan(context, R.drawable.btn_con_greated), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置表情图片  
        int start = 3;  
        // Span offsets advance in step with the text: from start 3, "Li" spans 3 to 5 and the next
        // name starts at 6 after its separator.
        for (int i = 0; i < names.size(); i++) {
                 if(names.get(i)==null)
                 {
                	 ClickedSpanListener mclickedSpanListener = new MyClickedSpanListener("",cfvo, context, null, null);
                      spanableInfo.setSpan(mclickedSpanListener, start, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                     // A null name is written into the text as "null" by string concatenation, so
                     // the offset moves past those four characters plus the separator; its span is
                     // empty and carries no user.
                     start += "null".length() + 1;
                 } 
                 else
                 {
                	 GoodVO goodVO = goods.get(i);
                     int end = start+names.get(i).length();
                     ClickedSpanListener mclickedSpanListener = new MyClickedSpanListener(names.get(i),cfvo, context, null, goodVO);
                     spanableInfo.setSpan(mclickedSpanListener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                     start = end+ 1;
                 }
        } 
        
        return spanableInfo;
    }
      
      /**
       * Builds "name:  content" with the name as a clickable span, then replaces face tokens in
       * the whole string with images.
       */
      private SpannableString getCommentSpan(CommentVO comment,CFVO cfvo,TextView textView){
    	  StringBuffer commentStringBuffer = new StringBuffer();
    	  if (StringUtil.notEmpty(comment.getTrueName())) {
			    commentStringBuffer.append(comment.getTrueName());  
		  }
    	  commentStringBuffer.append(":  "+comment.getCommentContent());
    	  SpannableString spanableInfo = new SpannableString(commentStringBuffer);
    	  int start = 0;
          String name = comment.getTrueName();

          // A missing name makes the span zero-length at index 0, so only the content is shown and
          // nothing is clickable.
          if(name == null) {
              name = "";  
          }  
          int end = name.length();
          MyClickedSpanListener mclickedSpanListener = new MyClickedSpanListener(name,cfvo, context, comment, null);
          spanableInfo.setSpan(mclickedSpanListener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          
          Pattern mPattern = Pattern.compile(zhengze);
          dealExpression(spanableInfo,mPattern,0,textView);
          
          return spanableInfo;
      }
      
      
      
  	/**
  	 * 核心代码，
  	 * 
  	 * @param spannableString
  	 * @param patten
  	 * @param start
  	 * @param textView 
  	 */
  	private void dealExpression(SpannableString spannableString, Pattern patten, int start, TextView textView) {
  		// Handles only the first face token found at or after start, then recurses from the end of
  		// that token. Because each call's matcher restarts at index 0, earlier matches are skipped
  		// rather than replaced twice. Recursion depth grows by one per replaced token. Bracketed
  		// tokens with no entry in the face map are skipped and left as text.
  		Matcher matcher = patten.matcher(spannableString);
  		while (matcher.find()) {
  			String key = matcher.group();
  			// 跳过起始位置之前的匹配
  			if (matcher.start() < start) {
  				continue;
  			}
  			// Tokens are looked up in the application's face map; one that resolves becomes an
  			// ImageSpan of a bitmap scaled to a square of the text size plus 5 px, so a 36 px text
  			// size gives 41×41 px.
  			Integer value = MyApplication.getInstance().getmFaceMap().get(key);
  			if (value == null) {
				continue;
			}
  			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), value);
			bitmap	= Bitmap.createScaledBitmap(bitmap, (int)textView.getTextSize()+5, (int)textView.getTextSize()+5, true);
  			ImageSpan span = new ImageSpan(context,bitmap);
  			// end is the index just past the token, which is where the recursive call resumes its
  			// search.
  			int end=matcher.start()+key.length();
  			spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  			if (end < spannableString.length()) {
  				// 如果整个字符串还未验证完，则继续。。
  				dealExpression(spannableString, patten, end,textView);
  			}
  			break;
  		}
  	}
      
   // 内部类，用于缓存
      static class ViewHolder {
         /**
          * Cached child views of one row, filled by initListView and rebound by initListData on
          * every getView.
          */
         public  ImageView avatar;
           public TextView name;
           public MyTextView comment;
           public TextView more;
           public TextView link;
           public TextView time;
           public ImageView delImageView;
           public ImageView likeImageView;
           public ImageView commentImageView;
           public String flag;
           public MyGridView gridView;
           public MyLinearLayout commentLinear;
           public ClickedSpanTextView likers;
           public View likersLine;
           private LinearLayout like_LL;
            public ImageView pic;
            public TextView btnApply;
            public TextView zoneListNumber;
            public  RelativeLayout topLayout;
            private LinearLayout total_layout;
            public TextView userAccount;
      }
      
      /**
      * 响应事件
      */
      class MyClickedSpanListener extends ClickedSpanListener {
    	  /**
    	   * At most one of comment and goodVO is set per span, and it decides which user a tap
    	   * opens.
    	   */
    	  CFVO cfvo;
    	  CommentVO comment;
    	  GoodVO goodVO;
    	  public MyClickedSpanListener(String nameString,CFVO cfVO,Context context,CommentVO comment,GoodVO goodVO) {
    		  super(nameString, context);
    		  this.cfvo = cfVO;
    		  this.comment = comment;
    		  this.goodVO = goodVO;
		}
    	  
    	@Override
    	public void onClick(View v){
    		  // Name taps do nothing on TYPE_MAIN and TYPE_OTHER lists, or when the span has no
    		  // post.
    		  if(cfvo == null || adapterType == TYPE_MAIN || adapterType == TYPE_OTHER){
    			  return;
    		  }
    		  if(comment!=null)
              {
    			  // Tapping your own name in a comment does nothing; another user's opens their
    			  // profile, carrying the post's class ID.
    			  if(comment.getUser_ID().equals(MyApplication.USER_INFO.getUser_ID()))
    			  {
    				  return;
    			  }
    		  	Intent intent = new Intent();
    		  	intent.setClass(context, UserDetailActivity.class);
    		  	intent.putExtra("userId", comment.getUser_ID());
    		  	intent.putExtra("userType", comment.getUserType());
    			intent.putExtra("classId", cfvo.getClass_ID());
                context.startActivity(intent);
              }
              // Liker spans open that liker's profile unless it is the current user; the span made
              // for a null name carries no GoodVO, so it opens nothing.
              if(goodVO != null&&!goodVO.getUser_ID().equals(MyApplication.USER_INFO.getUser_ID()))
              {
                  Intent intent = new Intent();
                  intent.setClass(context, UserDetailActivity.class);
                  intent.putExtra("userId", goodVO.getUser_ID());
                  intent.putExtra("userType", goodVO.getUserType());
				  intent.putExtra("classId", cfvo.getClass_ID());
                  context.startActivity(intent);
              }
          }
          @Override
          public void onLongClick(View view) {

              super.onLongClick(view);
          }
    }
      
      
     
     /**
      * Implemented by the host to hide the bottom view and keyboard when a row is tapped while
      * that view is showing.
      */
     public interface HideSoftListener {
         public void hide();
     }

     public HideSoftListener getHideSoftListener() {
         return hideSoftListener;
     }

     public void setHideSoftListener(HideSoftListener listener) {
         hideSoftListener = listener;
     }
 	/**
 	 * Sends a like or unlike request as a GET with the post ID, class ID and Type in the query;
 	 * the button passed in stays disabled from the tap until a failure, a server error or setGood
 	 * enables it again.
 	 */
 	public void apiAddGood(String CF_ID,String Class_ID,final String Type,final View v,final GoodVO goodvo,final List<GoodVO> likers){
 		MyApplication.getInstance().addHearder();
 		MyApplication.client.get(Constant.BASE_URL+"Api_V2/Common/ApiAddGood?CF_ID="
                +CF_ID+"&Class_ID="+Class_ID+"&Type="+Type, new AsyncHttpResponseHandler(){

 					// On a network failure the list is left as it was and only the button is
 					// re-enabled.
 					@Override
 					public void onFailure(Throwable arg0, String arg1) {
 						super.onFailure(arg0, arg1);
 						v.setEnabled(true);
 					}

 					@Override
 					public void onSuccess(int statusCode, String content) {
 						super.onSuccess(statusCode, content);
 						try {
 						JSONObject jsonObject = new JSONObject(content);
 			           // A response with HasError true re-enables the button and shows the
 			           // server's message and code as a toast; the list is not changed.
 			           if (jsonObject.getBoolean("HasError")) {
 			        	   v.setEnabled(true);
 			        	   LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode")); 
 						}else{
 							
 							// On success the current user's entry takes the TrueName from Data, so
 							// the rebuilt likers line shows their name, and setGood then adds or
 							// removes it.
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
 	
}

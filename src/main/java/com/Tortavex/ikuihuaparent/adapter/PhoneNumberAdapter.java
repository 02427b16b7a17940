/*
 * Shows contacts as a suggestion list of at most three rows, each with a name and a phone number,
 * and filters them by phone-number prefix through Filterable. Tapping a row sends a Message with
 * what 1 and the chosen ContactVO to the Handler given to the constructor. The first filtering
 * pass copies the full list into temp_list; every later pass filters that copy. publishResults
 * then replaces contact_list with the result, so later filters still see all contacts.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ContactVO;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter implements Filterable
{
    private Context context = null;

    private List<ContactVO> contact_list = null ;
    private Handler handler = null;

	public PhoneNumberAdapter(Context context, List<ContactVO> contact_list, Handler handler)
    {
        this.context = context;
        this.contact_list = contact_list;
        this.handler = handler;
    }

    // 最多显示3条
    @Override
    public int getCount()
    {
        int count = 0;
        // Caps the rows at three: 5 contacts give a count of 3 and 2 contacts give 2, so positions
        // past 2 are never requested.
        if(contact_list.size() <= 3){
            count = contact_list.size();
        }else{
            count = 3;
        }
        return count;
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup)
    {
        CacheView cacheView = null;
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.phone_number_list_item, null);    // 加载布局
            cacheView = new CacheView();
            cacheView.nameTextView = (TextView)view.findViewById(R.id.nameTextView);
            cacheView.numberTextView = (TextView)view.findViewById(R.id.numberTextView);
            view.setTag(cacheView); //关联数据
        }
        else
        {
            cacheView = (CacheView)view.getTag();
        }
        cacheView.nameTextView.setText(contact_list.get(position).getName());
        cacheView.numberTextView.setText(contact_list.get(position).getPhoneNumber());

        // The listener is replaced on each bind and keeps only the position. The contact itself is
        // read from contact_list at click time, so a filter pass that replaced the list in between
        // changes which contact that index names.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // obtainMessage sets what to 1 and obj to the contact, and sendToTarget delivers
                // it on the Handler's own thread.
                Message msg = handler.obtainMessage(1,contact_list.get(position));
                msg.sendToTarget();
            }
        });
        return view;
    }

    private class CacheView
    {
        TextView nameTextView = null;
        TextView numberTextView = null;
    }

    /**
     * Created lazily by getFilter and then reused, so every filter request goes through the same
     * instance and the same temp_list snapshot.
     */
    private MyFilter myFilter ;
    /**
     * Filled once, on the first filtering pass, from contact_list at that moment. It stays the
     * reference set because contact_list itself is replaced by each result.
     */
    private ArrayList<ContactVO> temp_list ; //原始联系人数据
    private final Object mLock = new Object(); //同步锁对象
    @Override
    public Filter getFilter() {

        if(myFilter==null){
            myFilter = new MyFilter();
        }

        return myFilter;
    }

    class  MyFilter extends Filter{

        @Override   //执行过滤操作
         protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();

            // performFiltering runs on a worker thread, so the snapshot is taken under mLock.
            if(temp_list==null){ //temp_list 存放的原始的数据
                synchronized (mLock){

                    temp_list = new ArrayList<ContactVO>(contact_list);
                }

            }

            // A null or empty prefix returns a fresh copy of the snapshot, which restores the full
            // contact list.
            if(prefix==null||prefix.length()==0){  //没有过滤的内容，则使用源数据
                synchronized (mLock){
                    ArrayList<ContactVO> list = new ArrayList<ContactVO>(temp_list);
                    results.values=list;
                    results.count=list.size();

                }

            }else{
                // Lowercasing only affects letters. Matching is startsWith on the raw number, so
                // the prefix "12" keeps "123" but not "012".
                String  prefixString=prefix.toString().toLowerCase(); //转化成小写
                ArrayList<ContactVO> values= temp_list; //原始数据 values 在过滤的过程中会改变，所以需要将原始数据保存起来以备后面使用
                int count = values.size();
                ArrayList<ContactVO> newValues = new ArrayList<ContactVO>(count);

                //按号码前缀过滤
                ContactVO person ;
                String phone;
                for(int i= 0;i<count;i++){
                   person = values.get(i);
                    phone= person.getPhoneNumber();

                    if(phone.startsWith(prefixString) ){
                        newValues.add(person);
                    }
                }

                //将过滤得到的数据赋值给FilterResults 的成员变量
                results.values=newValues;
                results.count=newValues.size();
            }

            return results;
        }

        //publicshResult  将过滤处理的数据更新到UI上面
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //重新赋值
            contact_list = (List<ContactVO>) results.values;
            // contact_list is replaced in both cases, and getCount then shows up to three of the
            // results. An empty result invalidates the data set instead of just marking it
            // changed.
            if(results.count>0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();  //通知界面重新绘制 （数据无效）
            }

        }
    }
}

/*
 * Binds a list of AdverInfo items to list rows, picking one of three row layouts from each item's
 * model type and filling in the title, push time, text and remote images. getItemViewType and
 * getViewTypeCount tell the list which rows may be recycled into which, so getView inflates a
 * layout and tags it with a matching holder once, then reuses that tagged holder. Images load
 * through one shared BitmapUtils that shows a default placeholder, and tapping an image passes a
 * click URL to the listener set by setImageClickListen.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AdverInfo;
import com.lidroid.xutils.BitmapUtils;
import com.sdspyalarmv2.R;

import java.util.List;

/**
 * 广告适配器
 */
public class SelectAdverAdapter extends BaseAdapter{
	private Context m_context;
	/**
	 * The caller's list is kept by reference, not copied, so a caller that changes it should call
	 * notifyDataSetChanged to keep getCount and positions in step.
	 */
	private List<AdverInfo> m_listAdverInfos;
	/**
	 * Read when an image is tapped, not when the row is bound, so it may be set or replaced after
	 * the list is shown; while it is null, taps do nothing.
	 */
	private  ImageClickListen m_imageClickListen;
	
	/**
	 * These four values are the model types getModelType is expected to return; since
	 * getViewTypeCount returns 4, Android requires every view type to lie in 0..3.
	 */
	private final int SWITCH_ONE_PICTURE=0;//一张图片
	private final int SWITCH_ZERO_PICTURE=1;//不显示图片
	private final int SWITCH_TWO_PICTURE=2;//两张图片
	private final int SWITCH_THREE_PICTURE=3;//三张图片
	/**
	 * One loader serves the whole adapter and is configured once in the constructor to show
	 * image_default while a picture is still loading.
	 */
	private BitmapUtils s_utils;
	
	public SelectAdverAdapter(Context context,List<AdverInfo> list){
		m_context=context;
		m_listAdverInfos=list;
		s_utils=new BitmapUtils(m_context);
		s_utils.configDefaultLoadingImage(R.drawable.image_default);
	}
	@Override
	public int getCount() {
		return m_listAdverInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return  m_listAdverInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Types 0 and 1 share one layout and holder but stay separate view types, so a type-1 row
		// with its image hidden is only recycled into other type-1 rows.
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		// The model type is used unchanged as the view type; for example, an item with model type
		// 2 gets the two-picture layout.
		return m_listAdverInfos.get(position).getModelType();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AdverInfo  adverInfo=m_listAdverInfos.get(position);
		ViewHolder1 holder1=null;
		ViewHolder2 holder2=null;
		ViewHolder3 holder3=null;
		//获取item的类型
	    int type=getItemViewType(position);
		// A null convertView means there is no view to recycle, so the layout for this type is
		// inflated, its child views are looked up once and the holder is stored as the tag.
		if(convertView==null){
			switch (type) {
			//一图一文
			case SWITCH_ONE_PICTURE:
			case SWITCH_ZERO_PICTURE:
				convertView=View.inflate(m_context, R.layout.item_adver, null);
				holder1=new ViewHolder1();
				holder1.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
				holder1.tvPushTime=(TextView) convertView.findViewById(R.id.tv_push_time);
				holder1.tvAdverContent=(TextView) convertView.findViewById(R.id.tv_adver_content);
				holder1.ivImage=(ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(holder1);
				break;
			//两张图片
			case SWITCH_TWO_PICTURE:
				convertView=View.inflate(m_context, R.layout.item_adver_two_pictrue, null);
				holder2=new ViewHolder2();
				holder2.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
				holder2.tvPushTime=(TextView) convertView.findViewById(R.id.tv_push_time);
				holder2.tvAdverContent=(TextView) convertView.findViewById(R.id.tv_adver_content);
				holder2.ivImage1=(ImageView) convertView.findViewById(R.id.iv_image1);
				holder2.ivImage2=(ImageView) convertView.findViewById(R.id.iv_image2);
				convertView.setTag(holder2);
				
				break;
				//三张图片
			case SWITCH_THREE_PICTURE:
				convertView=View.inflate(m_context, R.layout.item_adver_three_pictrue, null);
				holder3=new ViewHolder3();
				holder3.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
				holder3.tvPushTime=(TextView) convertView.findViewById(R.id.tv_push_time);
				holder3.tvAdverContent=(TextView) convertView.findViewById(R.id.tv_adver_content);
				holder3.ivImage1=(ImageView) convertView.findViewById(R.id.iv_image1);
				holder3.ivImage2=(ImageView) convertView.findViewById(R.id.iv_image2);
				holder3.ivImage3=(ImageView) convertView.findViewById(R.id.iv_image3);
				convertView.setTag(holder3);
				break;

			default:
				break;
			}
		}else{
			// A recycled view always comes from a row of the same view type, so its tag can be
			// cast to the holder that the matching inflate branch stored.
			switch (type) {
			case SWITCH_ONE_PICTURE:
			case SWITCH_ZERO_PICTURE:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case SWITCH_TWO_PICTURE:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case SWITCH_THREE_PICTURE:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		//类型为一图一文
		case SWITCH_ONE_PICTURE:
			holder1.tvTitle.setText(adverInfo.getTitle());
			holder1.tvPushTime.setText(adverInfo.getPushTime());
			holder1.tvAdverContent.setText(adverInfo.getAdverCon());
			holder1.ivImage.setVisibility(View.VISIBLE);
			// Needs at least one picture URL; if getPicUrlList is empty, get(0) throws
			// IndexOutOfBoundsException.
			s_utils.display(holder1.ivImage, adverInfo.getPicUrlList().get(0));
			
			
			
			// A new listener is attached on every bind and replaces the one left by the previous
			// row that used this view, so a tap always reports this row's adverInfo.
			holder1.ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_imageClickListen != null) {
						m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
					}
				}
			});
			break;
		case SWITCH_ZERO_PICTURE:
			holder1.tvTitle.setText(adverInfo.getTitle());
			holder1.tvPushTime.setText(adverInfo.getPushTime());
			holder1.tvAdverContent.setText(adverInfo.getAdverCon());
			// Uses the same layout as type 0 with the picture removed, so no image is loaded and
			// no click listener is attached.
			holder1.ivImage.setVisibility(View.GONE);
			break;
		//类型为两图一文
		case SWITCH_TWO_PICTURE:
			holder2.tvTitle.setText(adverInfo.getTitle());
			holder2.tvPushTime.setText(adverInfo.getPushTime());
			holder2.tvAdverContent.setText(adverInfo.getAdverCon());
			// Type 2 needs at least two picture URLs and type 3 at least three, read by index in
			// list order.
			s_utils.display(holder2.ivImage1, adverInfo.getPicUrlList().get(0));
			s_utils.display(holder2.ivImage2, adverInfo.getPicUrlList().get(1));
			
			holder2.ivImage1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_imageClickListen != null) {
						m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
					}
				}
			});
			holder2.ivImage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_imageClickListen != null) {
					m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
				}
			}
			});
			
			break;
			//类型为三图一文
		case SWITCH_THREE_PICTURE:
			holder3.tvTitle.setText(adverInfo.getTitle());
			holder3.tvPushTime.setText(adverInfo.getPushTime());
			holder3.tvAdverContent.setText(adverInfo.getAdverCon());
			s_utils.display(holder3.ivImage1, adverInfo.getPicUrlList().get(0));
			s_utils.display(holder3.ivImage2, adverInfo.getPicUrlList().get(1));
			s_utils.display(holder3.ivImage3, adverInfo.getPicUrlList().get(2));
			
			holder3.ivImage1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_imageClickListen != null) {
						m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
					}
				}
			});
			holder3.ivImage2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_imageClickListen != null) {
						// Each of the three images reports the click URL at its own index, so for
						// this type getAlClickPicUrl needs at least three entries.
						m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(1));
					}
				}
			});
			holder3.ivImage3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_imageClickListen != null) {
						m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(2));
					}
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}
	
	public void setImageClickListen(ImageClickListen imageClickListen){
		m_imageClickListen=imageClickListen;
	}
	
	/**
	 * Holder for types 0 and 1; it caches the child views so a rebind skips findViewById.
	 */
	class ViewHolder1{
		TextView tvTitle;
		TextView tvPushTime;
		TextView tvAdverContent;
		ImageView ivImage;
		
	}
	class ViewHolder2{
		TextView tvTitle;
		TextView tvPushTime;
		TextView tvAdverContent;
		ImageView ivImage1;
		ImageView ivImage2;
	}
	class ViewHolder3{
		TextView tvTitle;
		TextView tvPushTime;
		TextView tvAdverContent;
		ImageView ivImage1;
		ImageView ivImage2;
		ImageView ivImage3;
	}
	
	/**
	 * 广告推送图片点击相应动作
	 */
	public interface ImageClickListen{
		void onImageClick(String url);
	}

}

/*
 * Adapter that shows each ICInfo as a row with labelled name, ID number, sex, nation, birth date,
 * address, validity period, issuing office and photo. A ViewHolder stored in the row view's tag
 * caches the row's views, so lookups happen only when a row is first inflated. Each time a row is
 * bound, the last entry gets its detail section shown and every other entry gets it hidden.
 * Tapping a row toggles its section until the row is bound again.
 */
package com.selvelix.scanic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.scanic.data.ICInfo;
import com.selvelix.tfun.R;

import java.util.ArrayList;
import java.util.List;

public class P3Adapter extends BaseAdapter {

	private Context       m_cxt;
	private List<ICInfo> m_listData;
	private boolean       isShow      = false;
	
	public P3Adapter(Context cxt, List<ICInfo> listData) {
		m_cxt = cxt;
		setListData(listData);
	}

	/**
	 * A null list becomes an empty one, so getCount never sees null. A non-null list is kept by
	 * reference, so later additions by the caller appear once the data is reported changed again.
	 */
	public void  setListData(List<ICInfo> listData) {
		if(listData==null){
			m_listData= new ArrayList<ICInfo>();
		}else{
			m_listData = listData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public ICInfo getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the card.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder m_viewHolder;
		// Only a new row inflates the layout and looks up its views; a recycled row gets its
		// holder back from the tag.
		if (contentView == null) {
			m_viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(m_cxt).inflate(R.layout.ui_p3_list_item, null);
			m_viewHolder.m_name_tv        = (TextView) contentView.findViewById(R.id.name_tv);
			m_viewHolder.m_ic_num_tv      = (TextView) contentView.findViewById(R.id.ic_num_tv);
			m_viewHolder.m_sex_tv         = (TextView) contentView.findViewById(R.id.sex_tv);
			m_viewHolder.m_layt           = contentView.findViewById(R.id.des_layt);
			m_viewHolder.m_id_scan_photo_iv = (ImageView)contentView.findViewById(R.id.id_scan_photo_iv);
			m_viewHolder.m_nation_tv        = (TextView)contentView.findViewById(R.id.nation_tv);
			m_viewHolder.m_brith_tv         = (TextView)contentView.findViewById(R.id.birth_tv);
			m_viewHolder.m_addr_tv          = (TextView)contentView.findViewById(R.id.addr_tv);
			m_viewHolder.m_use_day_tv       = (TextView)contentView.findViewById(R.id.use_day_tv);
			m_viewHolder.m_office_tv        = (TextView)contentView.findViewById(R.id.office_tv);
			contentView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) contentView.getTag();
		}
		ICInfo  info = getItem(position);
		
		m_viewHolder.m_name_tv.setText("姓名:"+info.getName());
		m_viewHolder.m_ic_num_tv.setText("身份证号:"+info.getId_num());
		m_viewHolder.m_sex_tv.setText("性别:"+info.getSex());
		m_viewHolder.m_nation_tv.setText("民族:"+info.getNation_str());
		// The birth date is joined from three separate fields, with year, month and day markers
		// between them.
		m_viewHolder.m_brith_tv.setText("出生日期:"+info.getBirth_year()+" 年 "+info.getBirth_month()+" 月 "+info.getBirth_day()+" 日 ");
		m_viewHolder.m_addr_tv.setText("住址:"+info.getAddress());
		// Validity shows the start year, month and day joined by dots, then two dashes, then the
		// end year, month and day in the same form.
		m_viewHolder.m_use_day_tv.setText("有效期:"
				+info.getUseful_s_date_year()+"."
				+info.getUseful_s_date_month()+"."
				+info.getUseful_s_date_day()+"--"
				
				+info.getUseful_e_date_year()+"."
				+info.getUseful_e_date_month()+"."
				+info.getUseful_e_date_day()+"");
		m_viewHolder.m_office_tv.setText("签发机关:"+info.getSign_office());
		m_viewHolder.m_id_scan_photo_iv.setImageBitmap(info.getBitmap());
		// only the newest entry is expanded
		if(position==m_listData.size()-1){
			m_viewHolder.m_layt.setVisibility(View.VISIBLE);
		}else{
		    m_viewHolder.m_layt.setVisibility(View.GONE);
		}
		// The final copy lets the listener reach this row's holder. The listener is replaced on
		// each bind, so a recycled row toggles its own current section.
		final ViewHolder holder = m_viewHolder;
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.m_layt.getVisibility()==View.GONE){
					holder.m_layt.setVisibility(View.VISIBLE);
				}else{
					holder.m_layt.setVisibility(View.GONE);
				}
			}
		});
		return contentView;

	}

	/**
	 * Views of one row, kept as the row view's tag between binds.
	 */
	class ViewHolder {
		TextView m_name_tv;
		TextView m_ic_num_tv;
		TextView m_sex_tv;
		TextView m_nation_tv;
		TextView m_brith_tv;
		TextView m_addr_tv;
		TextView m_use_day_tv;
		TextView m_office_tv;
		View     m_layt;
		ImageView m_id_scan_photo_iv;
	}
}

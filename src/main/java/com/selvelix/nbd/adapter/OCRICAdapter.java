/*
 * List adapter that shows scanned strings, one row per item, numbered from 1 and labelled by the
 * current show type. Rows reuse views through a ViewHolder stored in the view tag.
 */
package com.selvelix.nbd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvelix.tfun.R;

import java.util.ArrayList;
import java.util.List;

public class OCRICAdapter extends BaseAdapter {

	private List<String> m_listData;
	private Context m_cxt;
	private ViewHolder m_viewHolder;
	private String m_currShowType = "";

	public OCRICAdapter(Context cxt, List<String> listData) {
		m_cxt = cxt;

		setListData(listData);
	}

	public void setListData(List<String> listData) {
		// Null becomes an empty list so getCount and getView never see null; a non-null list is
		// kept as given, so outside changes appear after notifyDataSetChanged.
		if (null == listData) {
			m_listData = new ArrayList<String>();
		} else {
			m_listData = listData;
		}
		notifyDataSetChanged();
	}

	public void setShowType(String showType) {
		// No refresh here; the new label appears when rows are next drawn. A null value would make
		// getView throw.
		m_currShowType = showType;
	}

	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public String getItem(int arg0) {
		return m_listData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			m_viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(m_cxt).inflate(
					R.layout.ui_list_item, null);
			m_viewHolder.m_content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			convertView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) convertView.getTag();
		}
		String showValue = m_listData.get(position);
		String tempValue = "";
		// ID_SCAN labels an ID number, SBC_SCAN and BCSC_SCAN a barcode value, anything else no
		// label; for example, ID_SCAN at position 0 with value X gives "1    身份号:X".
		if (m_currShowType.equals("ID_SCAN")) {
			tempValue = "    身份号:";
		} else if (m_currShowType.equals("SBC_SCAN")
				|| m_currShowType.equals("BCSC_SCAN")) {
			tempValue = "    条码值:";
		}
		m_viewHolder.m_content_tv.setText((position + 1) + tempValue
				+ showValue);

		return convertView;
	}

	class ViewHolder {
		TextView m_content_tv;
	}

}

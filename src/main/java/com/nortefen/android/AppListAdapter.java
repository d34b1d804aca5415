/*
 * Binds a list of Deal objects to ListView rows and picks one of three row layouts per position
 * from each Deal's m_appType. The constructor caches the inflater, an AQuery for images and
 * whether the stored device type is phone. getView inflates a row only when no recycled view is
 * given and keeps a ViewHolder in the view's tag. On every call it rebinds the text, icon,
 * installed marker and background. clean() empties the list and drops every reference, after which
 * the adapter reports no rows.
 */
package com.nortefen.android;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nortefen.android.model.Deal;
import com.nortefen.android.utils.PrefrenceUtil;
import com.nortefen.android.utils.Util;
import com.google.ads.R;

import java.util.List;

/**
 * Adapter class to work with Application List
 * 
 */
public class AppListAdapter extends BaseAdapter {

	private LayoutInflater m_inflater = null;
	private Context m_context = null;
	private List<Deal> m_appModelList = null;
	private TextPaint m_paint = null;
	private boolean isPhone = true;
	protected AQuery listAq;

	public AppListAdapter(Context context, List<Deal> appModel) {
		m_context = context;
		m_appModelList = appModel;
		m_paint = new TextPaint();
		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (PrefrenceUtil.getDeviceType(m_context) == AppConstant.PHONE_TYPE) {
			isPhone = true;
		} else {
			isPhone = false;
		}

		listAq = new AQuery(context);

	}

	@Override
	public int getCount() {
		// A null list, for example after clean(), reports zero rows.
		if (m_appModelList != null) {
			return m_appModelList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (m_appModelList != null) {
			return m_appModelList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView title;
		ImageView appImage;
		EllipsizingTextView description;
		TextView otherApptitle;
		ImageView isAppInstalle;
		String marketurl;
		String pkg_name;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewholder;

		// Every position must hold a Deal, ad rows included, because pkg_name and try_url are read
		// from it below.
		Deal appmodel = (Deal) getItem(position);

		int viewType = getItemViewType(position);
		// The ListView hands back only a view built for the same getItemViewType, so a recycled
		// view's tag already holds a matching ViewHolder.
		if (v == null) {
			// Holder hold view of current item in ListView
			viewholder = new ViewHolder();

			switch (viewType) {

			case AppConstant.MAIN_APPS:
			case AppConstant.OTHER_APPS:
				// IF DEVICE TYPE IS PHONE THEN INFLATE >> LIST ITEM PHONE
				// DESIGN
				if (isPhone) {
					// Layouts and ids are resolved through com.google.ads.R and
					// com.teltevel.lib.R, so both resource sets must hold these ids.
					v = m_inflater.inflate(R.id.admob_adView_320_50_test_3, null);
					viewholder.otherApptitle = (TextView) v.findViewById(com.teltevel.lib.R.id.other_app_title);
					viewholder.otherApptitle.setTypeface(Util.getFont(m_context));
				} else {
					v = m_inflater.inflate(R.id.admob_adView_320_50_test_2, null);
				}

				viewholder.title = (TextView) v.findViewById(com.teltevel.lib.R.id.list_item_app_name);
				viewholder.description = (EllipsizingTextView) v.findViewById(com.teltevel.lib.R.id.list_item_app_decription);
				viewholder.description.setMaxLines(4);
				viewholder.description.setEllipsize(TextUtils.TruncateAt.END);
				viewholder.appImage = (ImageView) v.findViewById(com.teltevel.lib.R.id.list_item_app_icon);
				viewholder.isAppInstalle = (ImageView) v.findViewById(com.teltevel.lib.R.id.app_installed);
				break;
			// Ad rows use their own layout and look up no child views, so the holder's view fields
			// stay null and the bind step below touches none of them.
			case AppConstant.ADS:
				v = m_inflater.inflate(R.id.admob_layout_320_50_test, null);
				break;
			default:
				break;
			}

			v.setTag(viewholder);

		}

		viewholder = (ViewHolder) v.getTag();

		viewholder.pkg_name = appmodel.pkg_name;
		viewholder.marketurl = appmodel.try_url;

		switch (viewType) {

		case AppConstant.MAIN_APPS:
		case AppConstant.OTHER_APPS:

			// The installed marker shows only for a non-null package name that Util reports as
			// installed; INVISIBLE keeps its space so the row layout does not shift.
			if (viewholder.pkg_name != null && Util.isApplicationInstalled(m_context, viewholder.pkg_name)) {
				viewholder.isAppInstalle.setVisibility(View.VISIBLE);
			} else {
				viewholder.isAppInstalle.setVisibility(View.INVISIBLE);
			}

			String imageUrl = appmodel.getPrimaryThumbnailUrl();

			// Points the shared AQuery at convertView before loading; a null imageUrl shows the
			// bundled filler icon instead of fetching.
			AQuery aq = listAq.recycle(convertView);
			if (imageUrl == null) {
				aq.id(viewholder.appImage).image(com.teltevel.lib.R.drawable.filler_icon);
			} else {
				// memory and file cache, no target width, no fallback, no animation, keep aspect ratio
				aq.id(viewholder.appImage).image(imageUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);
			}

			viewholder.title.setText(appmodel.title);

			viewholder.description.setText(appmodel.description);

			// otherApptitle is looked up only in the phone layout, hence the null checks; it is
			// hidden for deals whose m_appExtra equals OTHER_APPS and shown otherwise.
			if (appmodel.m_appExtra == AppConstant.OTHER_APPS) {
				if (viewholder.otherApptitle != null) {
					viewholder.otherApptitle.setVisibility(View.GONE);
				}
			} else {
				if (viewholder.otherApptitle != null) {
					viewholder.otherApptitle.setVisibility(View.VISIBLE);
				}

			}

			// Main rows are white; other-app rows use the feture_item colour on phones and white
			// on tablets.
			if (viewType == AppConstant.MAIN_APPS) {
				v.setBackgroundResource(com.teltevel.lib.R.color.white);
			} else {

				if (isPhone) {
					v.setBackgroundResource(com.teltevel.lib.R.color.feture_item);
				} else {
					v.setBackgroundResource(com.teltevel.lib.R.color.white);
					
				}

			}

			break;
		case AppConstant.ADS:

			break;
		}

		// set the holder
		v.setTag(viewholder);

		return v;
	}

	/**
	 * Clean the object of this class
	 */
	public void clean() {

		// The list is the caller's own object, so clearing it empties it for the caller too;
		// observers are notified before the fields are nulled, and getCount then returns 0.
		if (m_appModelList != null) {
			m_appModelList.clear();
		}
		notifyDataSetChanged();

		listAq = null;
		m_paint = null;
		m_appModelList = null;
		m_inflater = null;
		m_context = null;

	}

	@Override
	public int getItemViewType(int position) {
		// Returns the Deal's m_appType, which must be 0, 1 or 2 (MAIN_APPS, OTHER_APPS or ADS) to
		// stay below the count of 3 from getViewTypeCount.
		return m_appModelList != null ? m_appModelList.get(position).m_appType : AppConstant.MAIN_APPS;

	}

	@Override
	public int getViewTypeCount() {
		return AppConstant.TOTAL_LIST_ITEM_TYPE;
	}

}

/*
 * Keeps app-wide session state in static fields: app content, device layout and width, background
 * colour, user flags, deal lists with id lookup maps, keyword lists and detail items. Because the
 * fields are static, every instance and caller sees the same values, and both constructors replace
 * the shared bookcase response. setTag_deals and setTag_deals_related index their lists into maps.
 * add_deal and get_deal_by_id search those maps in a fixed order before falling back to deals_map.
 * A counter and a failed-URL list track one batch of image downloads, from addImages_to_download
 * until isImage_load_complete turns true.
 */
package com.nortefen.android;

import com.nortefen.android.model.Deal;
import com.nortefen.android.model.GGBookcaseResponse;
import com.nortefen.android.model.Item;
import com.teltevel.lib.model.AppContentResponse;
import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.ContentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ReviewAppSession extends Session {
	public static final int DEVICE_LAYOUT_PHONE = 0;
	public static final int DEVICE_LAYOUT_TABLET = 1;

	private static final String TAG = "ReviewAppSession";

	/**
	 * Static although read and written through instance methods, so the last constructed or set
	 * value wins for every caller.
	 */
	static GGBookcaseResponse bookcaseResponse;

	static AppContentResponse app_content;
	static Item detail_view_item;

	static int device_width;
	static int device_layout = DEVICE_LAYOUT_PHONE;

	/**
	 * Null until addImages_to_download runs; an AtomicInteger so concurrent decrements are not
	 * lost.
	 */
	static AtomicInteger images_to_download;
	static ArrayList<String> failed_img_download_list;
	static int bkg_color = 0;

	static ContentUtil.AppType app_type;
	static boolean is_new_user = false;

	/**
	 * Id-keyed views of tag_deals and tag_deals_related, rebuilt by their setters; deals_map holds
	 * deals passed to add_deal whose id neither of them contains.
	 */
	static Map<String, Deal> tag_deals_map = new HashMap<String, Deal>();
	static Map<String, Deal> tag_deals_related_map = new HashMap<String, Deal>();
	static Map<String, Deal> deals_map = new HashMap<String, Deal>();
	static List<Deal> tag_deals;
	static List<Deal> tag_deals_related;
	static List<Deal> tag_embed_deals;
	static List<Map<String, ?>> tag_deals_keywords;
	static List<Map<String, ?>> tag_deals_ranked_keywords;
	static List<Map<String, ?>> tag_deals_related_keywords;
	static List<Map<String, ?>> tag_deals_related_ranked_keywords;
	static List<Map<String, ?>> tag_deals_embed_keywords;
	static List<Map<String, ?>> tag_deals_embed_ranked_keywords;

	
	static List<Item> tag_embed_items = new ArrayList<Item>();
	static List<Item> detail_view_items = new ArrayList<Item>();

	static public AppContentResponse getAppContent() {
		return app_content;
	}

	static public void setAppContent(AppContentResponse app_content) {
		ReviewAppSession.app_content = app_content;
	}

	public static int getDevice_layout() {
		return device_layout;
	}

	public static int getDevice_width() {
		return device_width;
	}

	public static void setDevice_layout(int device_layout, int device_width) {
		ReviewAppSession.device_layout = device_layout;
		ReviewAppSession.device_width = device_width;
	}

	/**
	 * False before any batch starts, since the counter is null; true once it reaches zero or
	 * below. For example, a batch of 3 is complete after the third decrement.
	 */
	public static boolean isImage_load_complete() {
		if (images_to_download != null && images_to_download.intValue() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * Instance method over static data; true only if the URL was reported as failed in the current
	 * batch.
	 */
	public boolean checkFailed_image_download(String url) {
		if (failed_img_download_list != null && failed_img_download_list.contains(url))
			return true;
		return false;
	}

	/**
	 * Starting a batch replaces both the counter and the failed list, discarding results from any
	 * earlier batch.
	 */
	public static void addImages_to_download(int n_imgs) {
		images_to_download = new AtomicInteger(n_imgs);
		failed_img_download_list = new ArrayList<String>();
	}

	/**
	 * Calls before the first batch are ignored; a failed load still decrements, so completion
	 * means every image was attempted, not that every one loaded.
	 */
	public static void decrementImages_to_download(boolean isLoaded, String url) {
		if (images_to_download != null) {
			images_to_download.getAndDecrement();
			if (isLoaded == false)
				failed_img_download_list.add(url);
		}
	}

	public static int getBkgColor() {
		return bkg_color;
	}

	public static void setBkgColor(int color) {
		bkg_color = color;
	}

	public static ContentUtil.AppType getAppType() {
		return app_type;
	}

	public static void setAppType(ContentUtil.AppType app_type) {
		ReviewAppSession.app_type = app_type;
	}

	public static boolean isNewUser() {
		return is_new_user;
	}

	public static void setIsNewUser(boolean is_new_user) {
		ReviewAppSession.is_new_user = is_new_user;
	}

	public static List<Deal> getTag_deals() {
		return tag_deals;
	}

	public static List<Deal> getRelated_deals() {
		return tag_deals_related;
	}

	/**
	 * Builds the map keyed by getDeal_id, and with duplicate ids the later deal wins. Passing null
	 * sets the map to null, and id lookups need a non-null map again before they are used.
	 */
	public static void setTag_deals(List<Deal> deals) {
		tag_deals = deals;
		if (deals == null)
			tag_deals_map = null;
		else {
			tag_deals_map = new HashMap<String, Deal>(deals.size());
			for (Deal deal : deals)
				tag_deals_map.put(deal.getDeal_id(), deal);
		}
	}

	public static void setTag_deals_related(List<Deal> deals_related) {
		tag_deals_related = deals_related;
		if (deals_related == null)
			tag_deals_related_map = null;
		else {
			tag_deals_related_map = new HashMap<String, Deal>(deals_related.size());
			for (Deal deal : deals_related)
				if (ReviewAppSession.getDevice_layout() == DEVICE_LAYOUT_PHONE)
					tag_deals_related_map.put(deal.getDeal_id(), deal);
				else
					tag_deals_related_map.put(deal.getDeal_id(), deal);
		}
	}

	/**
	 * Replaces the stored deal in whichever map already has its getId key, checking tag deals
	 * first and then related deals; an unknown id goes into deals_map. Both tag maps must be
	 * non-null here.
	 */
	public static void add_deal(Deal deal) {
		if (get_tag_deal_by_id(deal.getId()) != null)
			tag_deals_map.put(deal.getId(), deal);
		else if (get_tag_deal_related_by_id(deal.getId()) != null)
			tag_deals_related_map.put(deal.getId(), deal);
		else
			deals_map.put(deal.getId(), deal);
	}

	public static Deal get_tag_deal_by_id(String deal_id) {
		return tag_deals_map.get(deal_id);
	}

	public static Deal get_tag_deal_related_by_id(String deal_id) {
		return tag_deals_related_map.get(deal_id);
	}

	/**
	 * Searches in the same order as add_deal, so an id present in several maps resolves to the tag
	 * deal copy.
	 */
	public static Deal get_deal_by_id(String deal_id) {
		if (get_tag_deal_by_id(deal_id) != null)
			return get_tag_deal_by_id(deal_id);
		else if (get_tag_deal_related_by_id(deal_id) != null)
			return get_tag_deal_related_by_id(deal_id);
		else
			return deals_map.get(deal_id);
	}

	/**
	 * Both constructors reset the shared bookcase response to a newly constructed one for all
	 * callers.
	 */
	public ReviewAppSession(String appname) {
		bookcaseResponse = new GGBookcaseResponse();
	}

	public ReviewAppSession() {
		bookcaseResponse = new GGBookcaseResponse();
	}

	@Override
	public void create_Session() {
	}

	public GGBookcaseResponse getBookcaseResponse() {
		return bookcaseResponse;
	}

	public void setBookcaseResponse(GGBookcaseResponse bookcase) {
		bookcaseResponse = bookcase;
	}

	public String[] get_permissions() {
		return null;
	}

	public static List<Map<String, ?>> getTag_deals_keywords() {
		return tag_deals_keywords;
	}

	public static void setTag_deals_keywords(List<Map<String, ?>> tag_deals_keywords) {
		ReviewAppSession.tag_deals_keywords = tag_deals_keywords;
	}

	public static List<Map<String, ?>> getTag_deals_ranked_keywords() {
		return tag_deals_ranked_keywords;
	}

	public static void setTag_deals_ranked_keywords(List<Map<String, ?>> tag_deals_ranked_keywords) {
		ReviewAppSession.tag_deals_ranked_keywords = tag_deals_ranked_keywords;
	}

	public static List<Map<String, ?>> getTag_deals_related_keywords() {
		return tag_deals_related_keywords;
	}

	public static void setTag_deals_related_keywords(List<Map<String, ?>> tag_deals_related_keywords) {
		ReviewAppSession.tag_deals_related_keywords = tag_deals_related_keywords;
	}

	public static List<Map<String, ?>> getTag_deals_related_ranked_keywords() {
		return tag_deals_related_ranked_keywords;
	}

	public static void setTag_deals_related_ranked_keywords(List<Map<String, ?>> tag_deals_related_ranked_keywords) {
		ReviewAppSession.tag_deals_related_ranked_keywords = tag_deals_related_ranked_keywords;
	}

	public static List<Map<String, ?>> getTag_deals_embed_keywords() {
		return tag_deals_embed_keywords;
	}

	public static void setTag_deals_embed_keywords(List<Map<String, ?>> tag_deals_embed_keywords) {
		ReviewAppSession.tag_deals_embed_keywords = tag_deals_embed_keywords;
	}

	public static List<Map<String, ?>> getTag_deals_embed_ranked_keywords() {
		return tag_deals_embed_ranked_keywords;
	}

	public static void setTag_deals_embed_ranked_keywords(
			List<Map<String, ?>> tag_deals_embed_ranked_keywords) {
		ReviewAppSession.tag_deals_embed_ranked_keywords = tag_deals_embed_ranked_keywords;
	}

	public static List<Deal> getTag_embed_deals() {
		return tag_embed_deals;
	}

	public static void setTag_embed_deals(List<Deal> tag_embed_deals) {
		ReviewAppSession.tag_embed_deals = tag_embed_deals;
	}

	public static List<Item> getDetail_view_items() {
		return detail_view_items;
	}

	public static void setDetail_view_items(List<Item> detail_view_items) {
		ReviewAppSession.detail_view_items = detail_view_items;
	}
	public static void setDetail_view_item(Item detail_view_item) {
		ReviewAppSession.detail_view_item = detail_view_item;
	}
	public static Item getDetail_view_item() {
		return detail_view_item;
	}

	public static List<Item> getTag_embed_items() {
		return tag_embed_items;
	}

	public static void setTag_embed_items(List<Item> tag_embed_items) {
		ReviewAppSession.tag_embed_items = tag_embed_items;
	}

	/**
	 * These getters read app_content, so setAppContent must have been called with a non-null value
	 * first.
	 */
	@Override
	public String getAppName() {
		return getAppContent().getTitle();
	}

	public static String getAppPackageName() {
		return getAppContent().getPackageName();
	}

	public static String getAppDescription() {
		return getAppContent().getDescription();
	}

	/**
	 * Appends the content's package name to the market details prefix, the same text as
	 * AppConstant.MARKET_URL_PREFIX.
	 */
	public static String getMarketUrl() {
		return "http://market.android.com/details?id=" + getAppContent().getPackageName();
	}

	/**
	 * Returns only the UTF-8 URL-encoded publisher name, not a full URL; for example, "Two Words"
	 * becomes "Two+Words". If the encoding is unsupported, the raw name is returned.
	 */
	public static String getPublisherSearchUrl() {
		String publisher;
		try {
			publisher = URLEncoder.encode(getAppContent().getPublisher(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			publisher = getAppContent().getPublisher();
		}

		return publisher;
	}

}

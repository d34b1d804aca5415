/*
 * Shows a screen of recommended apps: a featured deal, a list of tag deals and a cross-sell list.
 * These come from session lists filled from cached JSON files, or from server and Tapjoy offer
 * requests. onCreate restores session credentials, picks the layout by device type, starts the
 * Tapjoy banner and runs ApplicationContentLoader, whose onPreExecute loads stored app content and
 * calls refreshData. refreshData and the TagDealListListener callbacks parse each reply, drop
 * installed apps, store the lists in ReviewAppSession and count down m_removeprg_bar.
 * LoadUIHandler then calls init, which builds the phone or tablet layout once both lists are in;
 * resuming after a pause refreshes the installed markers.
 */
package com.nortefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nortefen.android.dialog.ShareDialog;
import com.nortefen.android.model.Deal;
import com.nortefen.android.model.GGAppsResponse;
import com.nortefen.android.model.GGBookcase;
import com.nortefen.android.model.GGDealResponse;
import com.nortefen.android.model.Item;
import com.nortefen.android.task.TagDealListTask;
import com.nortefen.android.task.TapjoyTask;
import com.nortefen.android.utils.ParseJSON;
import com.nortefen.android.utils.PrefrenceUtil;
import com.nortefen.android.utils.Util;
import com.google.ads.R;
import com.teltevel.lib.DeviceUtils;
import com.teltevel.lib.android.tasks.FetchAppContentTask;
import com.teltevel.lib.config.ConfigService;
import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.listeners.BaseResponseListener;
import com.teltevel.lib.logs.AppLogger;
import com.teltevel.lib.model.AppContentResponse;
import com.teltevel.lib.model.User;
import com.teltevel.lib.util.Base64;
import com.teltevel.lib.util.ContentUtil;
import com.teltevel.lib.util.DataUtil;
import com.teltevel.lib.util.JSONUtil;
import com.tapjoy.TJCOffersWebView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;
import com.nordadex.lib.messaging.NotificationPrefUtils;
import com.nordadex.lib.messaging.NotificationTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewAppActivity extends Activity {

	public static final String TAG = "ReviewAppActivity";
	private Context m_context = null;
	private ListView m_applist_view = null;
	private ListView m_applistCrossCell_view = null;
	private ProgressDialog m_prgDialog = null;
	private ReviewAppSession m_session = null;
	/**
	 * Gates the ad placeholder rows that initPhoneType inserts into the phone list; the tablet
	 * layout ignores it.
	 */
	private boolean m_isADenable = false;
	/**
	 * Cap on recommended deals kept after installed apps are removed; the cross-sell request asks
	 * for twice this, 20.
	 */
	private final static int APPITEMCOUNT = 10;
	/**
	 * Outstanding-list counter shared by the loader, refreshData, the listeners and init: 2 at the
	 * start of a load, 0 when both lists are in, -1 once the screen is built.
	 */
	private int m_removeprg_bar = 2;
	/**
	 * Set by the reload buttons so refreshData skips the cache files and asks the server again.
	 */
	private boolean m_isRefresh = false;
	private Activity m_activity = null;
	/**
	 * Set in onPause and cleared in onResume, so refreshList runs only when returning from a
	 * pause, not on the first resume after onCreate.
	 */
	private boolean m_isPause = false;
	/**
	 * Shared by the static parse helpers; configured once in the static block below.
	 */
	private final static ObjectMapper mapper = new ObjectMapper();
	protected ContentUtil.AppType myAppType;
	private LinearLayout adLayout = null;
	static {
		// Extra fields in server replies are ignored instead of failing the whole parse in
		// extractTagDealList and extractDeal.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
	public static boolean isKindle=false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		m_activity = this;
		// The cast holds only while the manifest names ReviewAppSession as the application class.
		m_session = (ReviewAppSession) getApplicationContext();

		DataUtil.putString(m_context, "flurry_key",
				m_session.getFlurryKey());

		myAppType = ContentUtil.AppType.GREATGAME_APPS;
		DataUtil.putInt(ReviewAppActivity.this, "app_icon_id",
				R.layout.admob_320_50_test);

		// Credentials are restored only when the session lacks them, as after a process restart.
		// Config properties supply the keys, and the stored user JSON supplies the user, the
		// session id and the secret.
		if (m_session.getFlurryKey() == null
				|| m_session.get_shared_secret() == null) {
			Properties properties = ConfigService.getProperties(this);
			if (properties != null) {
				m_session.setProperties(properties);
				m_session.extractFromProperties(properties);
			}
			String strUser = DataUtil.getString(ReviewAppActivity.this,
					"user_id");
			if (strUser != "") {
				// A malformed stored user is swallowed here, leaving the session user as it was.
				try {
					User user = JSONUtil.getUserFromJsonString(strUser);
					if (user != null) {
						NotificationPrefUtils.setUserId(m_context, user.id);
						m_session.set_user(user);

						m_session.set_session_id(DataUtil.getString(m_context,
								"session_id"));
						m_session.set_shared_secret(DataUtil.getString(
								m_context, "session_secret"));

					}
				}

				catch (Exception e) {
				}

			}
		}
		// Runs after the restore above because it reads the user id and shared secret from the
		// session.
		AppLogger.initialize(this, getPackageName(),
				m_session.getFlurryKey(), m_session.get_user().id,
				m_session.get_shared_secret());
		
		//create application ShortCut into home screen
		Util.creteApplicationShortCut(m_context);


		// The device type must be stored before PrefrenceUtil reads it. Phones get a portrait
		// layout with one list; other devices get a sensor landscape layout that also holds the
		// cross-sell list.
		Util.setDeviceType(this);
		if (PrefrenceUtil.getDeviceType(m_context) == AppConstant.PHONE_TYPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(com.teltevel.lib.R.layout.main_reviewapp_phone);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(com.teltevel.lib.R.layout.main_great_games);
		}
		adLayout = ((LinearLayout) findViewById(com.teltevel.lib.R.id.tapjoy_ad));

		// The banner container is shown only when Tapjoy ads are enabled; the ad itself arrives
		// later through TapjoyAdlistner.
		if (m_session.isTapjoyAdEnabled()) {
			TapjoyConnect.requestTapjoyConnect(
					m_context.getApplicationContext(),
					m_session.getTapjoyAppId(), m_session.getTapJoySecretKey());
			TapjoyConnect.getTapjoyConnectInstance().setUserID(
					m_session.get_user().id); 
			adLayout.setVisibility(View.VISIBLE);
			TapjoyConnect
					.getTapjoyConnectInstance()
					.setBannerAdSize(
							TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);
			TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(
					true);
			TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(

					new TapjoyAdlistner());
		}else
			adLayout.setVisibility(View.GONE);
		// Starts the deal load; the lists stay empty under the progress dialog until init runs.
		loadApplicationContent();
		
		NotificationTest.init(this.getApplicationContext(), getResources().getString(com.teltevel.lib.R.string.app_name));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
	}

	/**
	 * Posted by the loader and by each list listener. The m_context check drops messages that
	 * arrive after onDestroy has cleared it.
	 */
	private Handler LoadUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (m_context != null) {
				init();
			}
		}
	};

	private void init() {
		// m_removeprg_bar counts the deal lists still outstanding. It is reset to 2 before each
		// load and drops by one whenever a list arrives from cache or from the server. The screen
		// is built only once both lists are in, so the first arrival is ignored; -1 marks it built,
		// so a second message finding both lists in does not build it again.
		if (m_removeprg_bar == 0) {
			m_removeprg_bar = -1;
			if (m_prgDialog != null) {
				m_prgDialog.dismiss();
			}
			m_prgDialog = null;
			if (PrefrenceUtil.getDeviceType(m_context) == AppConstant.PHONE_TYPE) {
				initPhoneType();

			} else {
				initTabletType();
			}

			// Title, description and the two mail buttons are set up on every build, after the
			// list layout.
			TextView title = (TextView) findViewById(com.teltevel.lib.R.id.app_title);

			title.setText(m_session.getAppName());
			title.setTypeface(Util.getFont(m_context));

			TextView description = (TextView) findViewById(com.teltevel.lib.R.id.description_tag);
			description.setText(getString(com.teltevel.lib.R.string.app_description));

			Button suggestApp = (Button) findViewById(com.teltevel.lib.R.id.suggest_btn);
			suggestApp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both buttons open a mail to the same address.
					Util.sendEmail(m_context,"feedback@apps.example");
				}
			});

			Button befetured = (Button) findViewById(com.teltevel.lib.R.id.developer_btn);
			befetured.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Util.sendEmail(m_context,"feedback@apps.example");
				}
			});
		}
	}

	/**
	 * Stores content read without an app type so the session is never empty before the loader
	 * stores the typed content. The log call needs a non-null result.
	 */
	private void loadApplicationContent() {
		AppContentResponse app_content = ContentUtil.getMobileContent(this,
				null);
		ReviewAppSession.setAppContent(app_content);
		Log.d(TAG, app_content.toString());
		new ApplicationContentLoader().execute();
	}

	private void initPhoneType() {
		// Passes when called from init, because init has already set the counter to -1.
		if (m_removeprg_bar <= 0) {
		
			m_applist_view = (ListView) findViewById(com.teltevel.lib.R.id.app_list);

			try {
				List<Deal> app_item_list = new ArrayList<Deal>();
				List<Deal> app = ReviewAppSession.getTag_deals();
				boolean flag = false;
				List<Deal> related_app = ReviewAppSession.getRelated_deals();
				int totalcount = 0;
				if (app != null && app.size() > 0) {
					// The first tag deal becomes the featured item; the loop below starts at 1, so
					// it does not appear again in the list.
					Deal featuredeal = app.get(0);
					TextView featureAppTitle = (TextView) findViewById(com.teltevel.lib.R.id.item_app_name);
					featureAppTitle.setText(featuredeal.getTitle());

					EllipsizingTextView featureAppDescription = (EllipsizingTextView) findViewById(com.teltevel.lib.R.id.item_app_decription);
					featureAppDescription.setText(featuredeal.getDescription());
					featureAppDescription.setMaxLines(4);
					featureAppDescription
							.setEllipsize(TextUtils.TruncateAt.MARQUEE);

					String imageUrl = featuredeal.getPrimaryThumbnailUrl();

					ImageView featureAppImage = (ImageView) findViewById(com.teltevel.lib.R.id.item_app_icon);
					if (imageUrl == null) {
						featureAppImage.setImageResource(com.teltevel.lib.R.drawable.filler_icon);
					} else {
						AQuery aq = new AQuery(m_context);
						aq.id(featureAppImage).image(imageUrl, true, true, 0,
								0, null, 0, Float.MAX_VALUE);

					}
					TextView feature = (TextView) findViewById(com.teltevel.lib.R.id.feature_app);
					feature.setTypeface(Util.getFont(m_context));
					feature.setVisibility(View.VISIBLE);
					RelativeLayout featureAppParent = (RelativeLayout) findViewById(com.teltevel.lib.R.id.item_app);
					featureAppParent.setVisibility(View.VISIBLE);
					ImageView featureinstalled = (ImageView) findViewById(com.teltevel.lib.R.id.app_installed);
					// The installed marker uses INVISIBLE rather than GONE, so the row layout
					// keeps its size.
					if (Util.isApplicationInstalled(m_context,
							featuredeal.getPkg_name())) {
						featureinstalled.setVisibility(View.VISIBLE);
					} else {
						featureinstalled.setVisibility(View.INVISIBLE);
					}
					// The deal rides on the view's tag so the click handler can read its package
					// and try url.
					featureAppParent.setTag(featuredeal);
					featureAppParent.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Deal viewholder = (Deal) v.getTag();
							Util.launch_Url(m_context,	viewholder.pkg_name, viewholder.try_url);
						}
					});

					// With ads on, (i + 1) % 4 == 0 puts a placeholder after the deals at i = 3, 7
					// and so on. totalcount ends as the last index, so with 10 tag deals it is 9.
					for (int i = 1; app != null && i < app.size(); i++) {

						Deal deal = app.get(i);
						if (m_isADenable && (i + 1) % 4 == 0) {
							Deal adDeal = new Deal();
							adDeal.m_appType = AppConstant.ADS;
							deal.m_appType = AppConstant.MAIN_APPS;
							app_item_list.add(deal);
							app_item_list.add(adDeal);
						} else {
							deal.m_appType = AppConstant.MAIN_APPS;
							app_item_list.add(deal);
						}
						totalcount = i;
					}
				}else {
					ImageView featureinstalled = (ImageView) findViewById(com.teltevel.lib.R.id.app_installed);
					featureinstalled.setVisibility(View.GONE);
					RelativeLayout featureAppParent = (RelativeLayout) findViewById(com.teltevel.lib.R.id.item_app);
					featureAppParent.setVisibility(View.GONE);
					TextView feature = (TextView) findViewById(com.teltevel.lib.R.id.feature_app);
					feature.setVisibility(View.GONE);
				}
				// Related deals follow the tag deals in the same phone list. With totalcount 9, an
				// ad goes after related i = 3, since 3 + 9 = 12, then after i = 7 and i = 11.
				for (int i = 0; related_app != null && i < related_app.size(); i++) {

					Deal deal = related_app.get(i);
					// Only the first related deal gets the m_appExtra marker, the boundary between
					// the two groups in the one list.
					if (!flag) {
						deal.m_appExtra = AppConstant.MAIN_APPS;
						flag = true;
					}

					if (m_isADenable
							&& (i + totalcount) % 4 == 0) {
						Deal adDeal = new Deal();
						adDeal.m_appType = AppConstant.ADS;
						deal.m_appType = AppConstant.OTHER_APPS;
						app_item_list.add(deal);
						app_item_list.add(adDeal);
					} else {
						deal.m_appType = AppConstant.OTHER_APPS;
						app_item_list.add(deal);
					}

				}
				AppListAdapter applist_adapter = new AppListAdapter(m_context,
						app_item_list);

				m_applist_view.setAdapter(applist_adapter);

				m_applist_view
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Each row view's tag is the adapter's ViewHolder, which
									// carries the package name and market url used to launch the
									// app.
									AppListAdapter.ViewHolder viewholder = (AppListAdapter.ViewHolder) view.getTag();
									Util.launch_Url(m_context,
										viewholder.pkg_name ,
										viewholder.marketurl);
							}
						});
				EllipsizingTextView feture_description = (EllipsizingTextView) findViewById(com.teltevel.lib.R.id.item_app_decription);
				feture_description.setText(feture_description.getText());
				ImageButton sharebtn = (ImageButton) findViewById(com.teltevel.lib.R.id.share_btn);
				sharebtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ShareDialog.showDialog(m_activity);						 
					}
				});

				ImageButton infobtn = (ImageButton) findViewById(com.teltevel.lib.R.id.info_btn);
				infobtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Util.infoDialog(m_context);
					}
				});

				ImageButton reloadbtn = (ImageButton) findViewById(com.teltevel.lib.R.id.reload_btn);
				reloadbtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {						
						// Reload rebuilds from the server: the loader resets the counter to 2, and
						// init builds the screen again when both replies are in.
						m_isRefresh = true;
						new ApplicationContentLoader().execute(); 
					} 
				});	

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}	

	private void initTabletType() {

		// The tablet layout shows the tag deals and the cross-sell deals in two separate lists.
		m_applist_view = (ListView) findViewById(com.teltevel.lib.R.id.app_list);
		m_applistCrossCell_view = (ListView) findViewById(com.teltevel.lib.R.id.app_list_cross_cell);

		List<Deal> app_item_list = ReviewAppSession.getTag_deals();		
		List<Deal> app_item_list_crossCell = ReviewAppSession.getRelated_deals();

		
		if (app_item_list != null && app_item_list.size() > 0) {
			// The featured deal is taken out of a copy, so the session list keeps it first for
			// refreshList and a later init.
			app_item_list = new ArrayList<Deal>(app_item_list);
			Deal featuredeal = app_item_list.remove(0);
			TextView featureAppTitle = (TextView) findViewById(com.teltevel.lib.R.id.item_app_name);
			featureAppTitle.setText(featuredeal.getTitle()); 

			EllipsizingTextView featureAppDescription = (EllipsizingTextView) findViewById(com.teltevel.lib.R.id.item_app_decription);
			featureAppDescription.setText(featuredeal.getDescription());
			featureAppDescription.setMaxLines(4);
			featureAppDescription
					.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			String imageUrl = featuredeal.getPrimaryThumbnailUrl();

			ImageView featureAppImage = (ImageView) findViewById(com.teltevel.lib.R.id.item_app_icon);
			if (imageUrl == null) {
				featureAppImage.setImageResource(com.teltevel.lib.R.drawable.filler_icon);
			} else {
				AQuery aq = new AQuery(m_context);
				aq.id(featureAppImage).image(imageUrl, true, true, 0, 0, null,
						0, Float.MAX_VALUE);

			}
			TextView feature = (TextView) findViewById(com.teltevel.lib.R.id.feature_app);
			feature.setTypeface(Util.getFont(m_context));
			feature.setVisibility(View.VISIBLE);
			RelativeLayout featureAppParent = (RelativeLayout) findViewById(com.teltevel.lib.R.id.item_app);
			featureAppParent.setVisibility(View.VISIBLE);
			ImageView featureinstalled = (ImageView) findViewById(com.teltevel.lib.R.id.app_installed);
			if (Util.isApplicationInstalled(m_context,
					featuredeal.getPkg_name())) {
				featureinstalled.setVisibility(View.VISIBLE);
			} else {
				featureinstalled.setVisibility(View.INVISIBLE);
			}
			featureAppParent.setTag(featuredeal);
			featureAppParent.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Deal viewholder = (Deal) v.getTag();
					Util.launch_Url(m_context, viewholder.pkg_name, viewholder.try_url);

				}
			});

			// Only the deals after the featured one go into the main list.
			AppListAdapter applist_adapter = new AppListAdapter(m_context,
					app_item_list);

			m_applist_view.setAdapter(applist_adapter);

			m_applist_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AppListAdapter.ViewHolder viewholder = (AppListAdapter.ViewHolder) view.getTag();
							Util.launch_Url(m_context, viewholder.pkg_name, viewholder.marketurl);
						
						}
					});
		}
		else {
			ImageView featureinstalled = (ImageView) findViewById(com.teltevel.lib.R.id.app_installed);
			featureinstalled.setVisibility(View.GONE);
			RelativeLayout featureAppParent = (RelativeLayout) findViewById(com.teltevel.lib.R.id.item_app);
			featureAppParent.setVisibility(View.GONE);
			TextView feature = (TextView) findViewById(com.teltevel.lib.R.id.feature_app);
			feature.setVisibility(View.GONE);
		}

		// The cross-sell list is bound even when the session list is null or empty; the adapter
		// receives it as is.
		AppListAdapter applist_crossCell_adapter = new AppListAdapter(
				m_context, app_item_list_crossCell);

		m_applistCrossCell_view.setAdapter(applist_crossCell_adapter);

		m_applistCrossCell_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						AppListAdapter.ViewHolder viewholder = (AppListAdapter.ViewHolder) view.getTag();
						Util.launch_Url(m_context,	viewholder.pkg_name, viewholder.marketurl);
			
					}
				});

		ImageButton sharebtn = (ImageButton) findViewById(com.teltevel.lib.R.id.share_btn);
		sharebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareDialog.showDialog(m_activity);			  
			}
		});

		ImageButton infobtn = (ImageButton) findViewById(com.teltevel.lib.R.id.info_btn);
		infobtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.infoDialog(m_context);
			}
		});

		ImageButton reloadbtn = (ImageButton) findViewById(com.teltevel.lib.R.id.reload_btn);
		reloadbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) { 
				m_isRefresh = true;
				new ApplicationContentLoader().execute();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Notification rule checks run on every pause; a NullPointerException from them is
		// swallowed so pausing never fails.
		m_isPause = true;
		try {  	    
			NotificationTest.runRuleSafeCheck(getApplicationContext());    
		    NotificationTest.runAppNotOpenedRule(getApplicationContext());  
		} catch (NullPointerException npe) {		   
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from another screen, such as a store page, the installed markers are
		// brought up to date.
		if ((m_isPause)) {
			refreshList();
		}
		m_isPause = false;
	}

	/**
	 * Redraws both adapters and updates the featured installed marker from the session tag deals.
	 * The lists are not filtered again, so an app installed meanwhile stays in them.
	 */
	private void refreshList() {
		if (m_applist_view != null) {
			AppListAdapter applist_adapter = (AppListAdapter) m_applist_view.getAdapter();
			if (applist_adapter != null) {
				applist_adapter.notifyDataSetChanged();

			}
		}
		if (m_applistCrossCell_view != null) {
			AppListAdapter applist_adapter = (AppListAdapter) m_applistCrossCell_view.getAdapter();
			if (applist_adapter != null) {
				applist_adapter.notifyDataSetChanged();

			}
		}
		List<Deal> app = ReviewAppSession.getTag_deals();			
		if(app != null && app.size() > 0) {
			// The first tag deal is the featured one, as in init.
			Deal deal = app.get(0);
			ImageView featureinstalled = (ImageView) findViewById(com.teltevel.lib.R.id.app_installed);
			if(deal !=null && Util.isApplicationInstalled(m_context, deal.getPkg_name())){
				featureinstalled.setVisibility(View.VISIBLE); 
	  	    }else {
	   		  featureinstalled.setVisibility(View.INVISIBLE);
	   	     }
		}else {
			RelativeLayout featureAppParent = (RelativeLayout) findViewById(com.teltevel.lib.R.id.item_app);
			featureAppParent.setVisibility(View.GONE);
			TextView feature = (TextView) findViewById(com.teltevel.lib.R.id.feature_app);
			feature.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Paired with AppLogger.onStop in onStop; logging errors are printed and never stop
			// the activity.
			AppLogger.startSession(ReviewAppActivity.this,
					"start_activity", this.getClass().getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			AppLogger.onStop(ReviewAppActivity.this, this.getClass()
					.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the same adapter cleanup as onDestroy.
	 */
	private void clean() {
		if (m_applist_view != null) {
			AppListAdapter applist_adapter = (AppListAdapter) m_applist_view.getAdapter();
			if (applist_adapter != null) {
				applist_adapter.clean();
			}
		}
		if (m_applistCrossCell_view != null) {
			AppListAdapter applist_adapter = (AppListAdapter) m_applistCrossCell_view.getAdapter();
			if (applist_adapter != null) {
				applist_adapter.clean();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog window does not outlive the activity.
		if (m_prgDialog != null) {
			m_prgDialog.dismiss();
		}
		m_prgDialog = null;
		if (m_applist_view != null) {
			AppListAdapter applist_adapter = (AppListAdapter) m_applist_view.getAdapter();
			if (applist_adapter != null) {
				applist_adapter.clean();
			}
		}
		if (m_applistCrossCell_view != null) {
			AppListAdapter applist_adapter = (AppListAdapter) m_applistCrossCell_view.getAdapter();
			if (applist_adapter != null) {
				applist_adapter.clean();
			}
		}
		// Clears the font held in Util, so it is loaded again on the next getFont.
		Util.text_font = null;
		m_applist_view = null;
		m_applistCrossCell_view = null;
		adLayout = null;
		// With m_context null, LoadUIHandler ignores messages posted by replies that arrive late.
		m_context = null;
		m_activity = null;
		super.onDestroy();
	}

	/**
	 * Fills the two session lists from cache or starts requests, decrementing m_removeprg_bar for
	 * each list taken from cache. The listeners decrement for lists that are requested.
	 */
	public void refreshData(Context context, ServerHelper helper,boolean fromRefresh) {
		String rsp = ContentUtil.getStringFromFile(context, getTagDealsCacheFileName("recommended"));
		
		// Without a reload, a non-empty cached recommended reply is used. The cache holds the raw
		// reply, so installed apps are removed again and the list is trimmed to 10 here.
		if( !m_isRefresh && rsp != null && rsp.length() > 0) {
			List<Deal> deals = ParseJSON.extractTagDealList(rsp, null);
			if (deals != null) {
				RemoveInstalledApp(m_context, deals);
				if (deals.size() > APPITEMCOUNT)
					deals = deals.subList(0, APPITEMCOUNT);
				m_removeprg_bar--;
				ReviewAppSession.setTag_deals(deals);
			}
		}else {
			// Each request first checks for Wi-Fi or mobile data; offline, the dialog ends the
			// activity when closed.
			if(DeviceUtils.haveWifiConnection(context)|| DeviceUtils.haveMobileConnection(context)){  
				helper.execute(new TagDealListTask(this,new HashMap<String, String>(),
				new TagDealListListener(TagDealType.APPS, "recommended"), "recommended", 
				ReviewAppSession.getTag_deals_keywords(),
				ReviewAppSession.getTag_deals_ranked_keywords(), APPITEMCOUNT));
					 
			}else {
				showNoConnectionDialog();
			}  
			                               
		}
		String TapjoyAppId = ReviewAppSession.getAppContent().getStringDataByKey(AppContentResponse.KEY_TAPJOY_APPID);
		// With a Tapjoy id and a connection, the related list always comes from Tapjoy offers,
		// even when a cached copy exists and no reload was asked.
		if((DeviceUtils.haveWifiConnection(context)|| DeviceUtils.haveMobileConnection(context)) && TapjoyAppId != null && TapjoyAppId.length()>0){ 
		
			helper.execute(new TapjoyTask(this,new HashMap<String, String>(),			
				new TagDealListListener(TagDealType.TAPJOY, "related")));
			
		}else {		
			rsp = ContentUtil.getStringFromFile(context, getTagDealsCacheFileName("related"));
			if(!m_isRefresh && rsp != null && rsp.length() > 0) {
				// extractTapjoyDealList never returns null, only a list that may be empty, so
				// after the fallback the branch below always runs.
				List<Deal> deals =extractTagDealList(rsp, m_session);
				// A Tapjoy reply is cached under "related" too.
				if (deals == null)
					deals = extractTapjoyDealList(rsp, m_session);
				if (deals != null) {
					// The app's own entry is dropped before installed apps, so it never lists
					// itself.
					removeSelfDeal(m_session, deals);
					RemoveInstalledApp(m_context, deals);
					ReviewAppSession.setTag_deals_related(deals);
					m_removeprg_bar--;
				}
			}else {
				if(DeviceUtils.haveWifiConnection(context)|| DeviceUtils.haveMobileConnection(context)){
					// Asks the cross-sell tag for up to 20 deals, twice APPITEMCOUNT; unlike the
					// recommended list, this one is not trimmed.
					helper.execute(new TagDealListTask(this,new HashMap<String, String>(),	
					new TagDealListListener(TagDealType.RELATED_APPS, "related"), "cross-sell", 				
					ReviewAppSession.getTag_deals_related_keywords(),
					ReviewAppSession.getTag_deals_related_ranked_keywords(), APPITEMCOUNT*2));			
				}else {
					showNoConnectionDialog();
				} 
			}
		}
		// App content is fetched on every load when online and stored by ContentListener. This
		// load has already read the stored content in onPreExecute, so changes show on the next
		// load.
		if(DeviceUtils.haveWifiConnection(context)|| DeviceUtils.haveMobileConnection(context)){
			helper.execute(new FetchAppContentTask(this, ReviewAppSession.getAppPackageName(),				
					new HashMap<String, String>(), new ContentListener()));
		}

	}

	/**
	 * Builds a stable file name from the keyword: its UTF-8 bytes, or the platform charset's if
	 * that fails, Base64-encoded and wrapped as tag_deals_<base64>.json. The same keyword always
	 * maps to the same file, which is how listener writes and refreshData reads meet.
	 */
	protected static String getTagDealsCacheFileName(String tagKeyword) {
		byte[] tagKeywordBytes;
		try {
			tagKeywordBytes = tagKeyword.getBytes("UTF-8");
		} catch (Exception ex) {
			tagKeywordBytes = tagKeyword.getBytes();
		}
		String tagKeywordBase64 = Base64.encodeBytes(tagKeywordBytes);
		return "tag_deals_" + tagKeywordBase64 + ".json";
	}

	/**
	 * Removes at most one deal, the first whose package equals this app's package. Errors such as
	 * a null list or a null package are swallowed.
	 */
	public void removeSelfDeal(ReviewAppSession session, List<Deal> deals) {
		try {
			Deal removeDeal = null;
			for (Deal deal : deals) {
				if (ReviewAppSession.getAppPackageName().equals(
						deal.getPkg_name())) {
					removeDeal = deal;
					break;
				}
			}
			if (removeDeal != null) {
				deals.remove(removeDeal);
			}
		} catch (Exception ex) {
		}
	}

	
	/**
	 * Removing through the iterator keeps the walk valid while deleting, so the list must support
	 * remove.
	 */
	private void RemoveInstalledApp(Context context, List<Deal> deals) {
		for (Iterator<Deal> it = deals.iterator(); it.hasNext();) {
			if (Util.isApplicationInstalled(context, it.next().getPkg_name()))
				it.remove();
		}
}
	
	
	/**
	 * Chooses the parser and the session list that TagDealListListener fills from a reply.
	 */
	public enum TagDealType {
		APPS, RELATED_APPS, EMBED,TAPJOY
	}

	/**
	 * Returns null when parsing fails or the reply is not marked successful. Callers treat null as
	 * no list and leave the session unchanged.
	 */
	public static List<Deal> extractTagDealList(String response,
			ReviewAppSession session) {

		List<Deal> list = null;

		try {
			GGAppsResponse appsResponse = mapper.readValue(response,
					GGAppsResponse.class);
			if (appsResponse.isSuccess()) {
				GGBookcase temp_bookcase = appsResponse.getApps();
				list = temp_bookcase.getAllDeals();
			}

		} catch (Exception ex) {
		}

		return list; 
	}

	public static List<Deal> extractTapjoyDealList(String response, ReviewAppSession session) {
		List<Deal> deals = new ArrayList<Deal>();
		JSONObject jObj = null;
		try{
			Log.v("extractTapjoyDealList", response);
			jObj = new JSONObject(response);
			JSONArray offers = jObj.getJSONArray("OfferArray");
			for (int iOffer=0; iOffer < offers.length(); iOffer++) {
				JSONObject appJSON = offers.getJSONObject(iOffer);
				// Only offers of type App become deals. A missing field throws, and the catch
				// below returns the deals collected so far.
				if (appJSON.get("Type").toString().equals("App")) {
					Deal deal = new Deal();
					deal.setDeal_id("Tapjoy_" + iOffer);
					deal.setRedirect_url(appJSON.get("RedirectURL").toString());
					deal.setIcon_url(appJSON.get("IconURL").toString());
					deal.setTitle(appJSON.get("Name").toString());
					deal.setPkg_name(appJSON.get("StoreID").toString());
					// A payout that is not an integer also ends parsing at this offer.
					int payout = Integer.parseInt(appJSON.get("Payout").toString());
					deal.setPayout(payout); 
					// keep the list sorted by descending payout
					int iDeal = 0;
					// The first deal with a smaller payout is pushed right, so ties keep arrival
					// order. For payouts 50, 80, 50: 50 is appended; 80 beats 50 and goes to index
					// 0; the last 50 beats nothing, so iDeal reaches 2 and it is appended, giving
					// 80, 50, 50.
					for (iDeal = 0; iDeal < deals.size(); iDeal++) {
						if (deals.get(iDeal).getPayout() < payout) {
							deals.add(iDeal, deal);
							break;
						}
					}
					if (iDeal == deals.size())
						deals.add(deal);
					// At most 20 offers are kept; parsing stops once the list reaches that size.
					if (deals.size() >= 20)
						return deals;
				}
			}
		}
		catch (Exception ex) {
		}
		return deals;
	}
	
	/**
	 * Returns the reply's deal marked complete, or null when the reply fails to parse or is not
	 * successful.
	 */
	public static Deal extractDeal(String response, ReviewAppSession session) {
		Deal deal = null;
		try {
			GGDealResponse dealResponse = mapper.readValue(response,
					GGDealResponse.class);
			if (dealResponse.isSuccess()) {
				deal = dealResponse.getDeal();
				deal.setComplete(true);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error extracting deal", ex);
			deal = null;
		}
		return deal;
	}

	/**
	 * A failed ad request is ignored, so adLayout stays visible but empty.
	 */
	class TapjoyAdlistner implements TapjoyDisplayAdNotifier {
		public TapjoyAdlistner() {
		}

		public void getDisplayAdResponseFailed(String error) {
		}

		public void getDisplayAdResponse(View adView) {
			Message msg = Message.obtain();
			msg.obj = adView;
			// Handed to UpdateTapJoygHandler, which applies the ad on the thread that created the
			// activity, 100 ms later.
			UpdateTapJoygHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * Does not add the ad view itself. It copies the view's background and tag onto adLayout, and
	 * a click reads the tag back as the ad url for the offers web view.
	 */
	private final Handler UpdateTapJoygHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adLayout != null) {
				adLayout.setBackgroundDrawable(((View) msg.obj).getBackground());
				adLayout.setTag(((View) msg.obj).getTag());
				adLayout.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						String adClickURL = (String) v.getTag();
						Intent intent = new Intent(v.getContext(),TJCOffersWebView.class);
						intent.putExtra("DISPLAY_AD_URL", adClickURL);
						// The flag is needed because the view's context is not guaranteed to be an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						v.getContext().startActivity(intent);
					}
				});
			}
		}
	};

	/**
	 * All of its work runs in onPreExecute on the UI thread; doInBackground returns at once, and
	 * replies come back through the listeners.
	 */
	class ApplicationContentLoader extends AsyncTask<Void, Void, Void> {
		ServerHelper helper = new ServerHelper(m_session);

		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Reset before refreshData so its cache decrements and the listener decrements count
			// down from 2.
			m_removeprg_bar = 2;
			m_prgDialog = ProgressDialog.show(m_context,"Loading Content...", "Please Wait...");
			// Cancelling the progress dialog closes the screen rather than leaving it empty.
			m_prgDialog.setCancelable(true);
			m_prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			super.onPreExecute(); 
			// Loads the stored content for this app type and copies its four keyword lists into
			// the session, where refreshData reads them for the requests.
			AppContentResponse app_content = ContentUtil.getMobileContent(m_context, myAppType);
			ReviewAppSession.setAppType(myAppType); 
			ReviewAppSession.setAppContent(app_content);
			ReviewAppSession.setTag_deals_keywords(ReviewAppSession.getAppContent().getTagList(AppContentResponse.KEY_TAG_APPS));
			ReviewAppSession.setTag_deals_ranked_keywords(ReviewAppSession.getAppContent().getTagList(AppContentResponse.KEY_TAG_APPS_RANKED));
			ReviewAppSession.setTag_deals_related_keywords(ReviewAppSession.getAppContent().getTagList(AppContentResponse.KEY_TAG_RELATED));
			ReviewAppSession.setTag_deals_related_ranked_keywords(ReviewAppSession.getAppContent().getTagList(AppContentResponse.KEY_TAG_RELATED_RANKED));
			refreshData(m_context, helper, true);
			// Lists read from the cache ask no server, so no listener draws the screen for them.
			if (m_removeprg_bar == 0)
				LoadUIHandler.sendEmptyMessageDelayed(1, 10);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result); 
		} 
	}

	protected class TagDealListListener extends BaseResponseListener {
		private TagDealType tagDealType;
		private final String tagKeyword;
		ServerHelper helper = new ServerHelper(m_session); 
		public TagDealListListener(TagDealType tagDealType, String tagKeyword) {
			this.tagDealType = tagDealType;
			this.tagKeyword = tagKeyword;
		}

		public void onComplete(String response) {
			synchronized(this) {
				Log.i(TAG, "resp=" + response);
				// Decrements on every reply, even one that fails to parse, so the screen is still
				// built, using whatever list the session already holds.
				m_removeprg_bar--;
				Context context = m_context;
				List<Deal> deals;

				if (tagDealType == TagDealType.TAPJOY)
					deals = extractTapjoyDealList(response, m_session);
				else
					deals = extractTagDealList(response, m_session);
				
				if (deals != null) {
					// Only a reply that parses is cached, and before filtering, so the cache
					// always holds a full reply that refreshData can parse and filter again.
					ContentUtil.saveToFile(context,	getTagDealsCacheFileName(tagKeyword), response);
					RemoveInstalledApp(m_context, deals);
					if(tagDealType == TagDealType.APPS) {
						if(deals.size()>APPITEMCOUNT)
							deals=deals.subList(0, APPITEMCOUNT);	
						
						ReviewAppSession.setTag_deals(deals);
					}
					else {
						// Embedded deals are shuffled and stored along with Item copies; the early
						// return posts no message to LoadUIHandler.
						if(tagDealType == TagDealType.EMBED){
							Collections.shuffle(deals);
							ReviewAppSession.setTag_embed_deals(deals);
							List<Item> tag_embed_items = new ArrayList<Item>(deals.size());
							for (Deal deal : deals)
								tag_embed_items.add(new Item(deal.title, deal.getPrimaryThumbnailUrl(), "", 1, "embed", deal.description));
							ReviewAppSession.setTag_embed_items(tag_embed_items);
							return;
						} else if (tagDealType != TagDealType.TAPJOY) {
							removeSelfDeal(m_session, deals);
							Collections.shuffle(deals);						
						}
						if( (tagDealType == TagDealType.RELATED_APPS) || (tagDealType == TagDealType.TAPJOY) ) {
							// insert alternative cross-sell deals at their configured 1-based slots
							JSONArray jArr = ReviewAppSession.getAppContent().getAltCrossSellSlots();
							if (jArr != null) {
								for (int idx = 0; idx < jArr.length(); idx++) {
									try {
										JSONObject jObj = (JSONObject) jArr.get(idx);
										int slot = 0;
										Deal altDeal = new Deal();
										altDeal.setDeal_id("AltDeal_" + idx);
										Iterator<String> iter = jObj.keys();
										while (iter.hasNext()) {
											String key = iter.next();
											String value = jObj.getString(key);
											if (key.equals("slot"))
												slot = Integer.parseInt(value);
											else if (key.equals("redirect_url"))
												altDeal.setRedirect_url(value);
											else if (key.equals("icon_url"))
												altDeal.setIcon_url(value);
											else if (key.equals("title"))
												altDeal.setTitle(value);
											else if (key.equals("package_name"))
												altDeal.setPkg_name(value);
										}
										// Slots are 1-based. With 5 deals, slot 3 inserts at index
										// 2, and slot 9 is clamped to 6 and appended; slot 0, a
										// missing slot or a bad entry skips it. Entries go in
										// array order, so each insert shifts later slots.
										if (slot > 0) {
											if (slot > deals.size())
												slot = deals.size() + 1;
											deals.add(slot - 1, altDeal);
										}
									} catch (Exception ex) {
									}
								}
							}
							// Filters again so alternative deals for apps already installed are
							// dropped too.
							RemoveInstalledApp(m_context, deals);
							ReviewAppSession.setTag_deals_related(deals);
						}
					}					
				}
				// Every reply except embed posts here; init builds the screen only when the
				// counter has reached 0.
				LoadUIHandler.sendEmptyMessageDelayed(1, 10);
			}
		}

		/**
		 * A failed request leaves the counter where it is and instead shows the connection error
		 * dialog.
		 */
		public void onException(Exception ex) {
			errorHandler.sendEmptyMessageDelayed(1, 10);
		}

		private void parseResponse() {
			
		}

		private void getDeals(Context context, List<Deal> deals) {
		}
	}
	
	/**
	 * The Close button ends the activity. Exceptions, such as building the dialog after m_context
	 * was cleared, are swallowed.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				AlertDialog alert = new AlertDialog.Builder(m_context).create();
				alert.setTitle("Sorry, unable to connect.");
				alert.setMessage("Please try again later");
				alert.setButton("Close", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which) {
									finish();
								}
							});
				alert.show();
			} catch (Exception ex) {
			}
		}
	};

	protected class ContentListener extends BaseResponseListener {
		public ContentListener() {
		}

		public void onComplete(String response) {
			// Valid content is persisted for myAppType. An invalid response leaves the stored
			// content unchanged.
			// getApplicationContext, since m_context is null once the screen is destroyed.
			Context context = getApplicationContext();
			if (JSONUtil.isValidResponse(response)) {
				ContentUtil.putMobileContent(context, myAppType, response);
			}
		}
	}

	protected class DealListener extends BaseResponseListener {
		public DealListener() {
		}

		public void onComplete(String response) {

		} 

		public void onException(Exception ex) {
		}

	} 
	/**
	 * Not cancelable, so Close, which finishes the activity, is the only way out. refreshData can
	 * show it once for each list that is missing while offline.
	 */
	private void showNoConnectionDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Sorry, unable to connect.");
		alert.setMessage("Please check internet connectivity and try again.");
		alert.setButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.setCancelable(false);
		alert.show();
	}
	 
	
}

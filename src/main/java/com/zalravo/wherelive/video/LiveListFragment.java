/*
 * Shows a paged grid of YouTube videos found by a search for the fragment's keyword plus a fixed
 * app tag, sorted by the chosen order. Each page is filtered by a cached channel blacklist and
 * then filled in with full video details and the signed-in user's ratings. reload and the grid's
 * scroll listener are the two ways a load starts. They share mSavedNextToken, lastItem,
 * mAutoboyVideoTask and the adapter's list. reload clears the token and the list before loading,
 * and each finished page stores the next token, where null means no more pages. Rows support like
 * and dislike, watch and share, and, for admins, blacklisting a channel.
 */
package com.zalravo.wherelive.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.net.ServiceManager;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseFragmentActivity;
import com.zalravo.wherelive.support.BaseYoutubeFragment;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;
import com.zalravo.wherelive.widget.IconizedMenu;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omabay.api.youtube.Auth;
import com.omabay.api.youtube.util.ImageFetcher;
import com.omabay.api.youtube.util.Utils;
import com.omabay.api.youtube.util.VideoData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LiveListFragment extends BaseYoutubeFragment implements
		MenuItem.OnMenuItemClickListener {

	/**
	 * Logger used when fetching ratings fails, so a page still shows without ratings.
	 */
	private final YWMLog logger = new YWMLog(LiveListFragment.class);

	/**
	 * Request code constants. Only YoutubeAccount.REQUEST_GOOGLE_PLAY_SERVICES is passed anywhere
	 * in this class.
	 */
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
	/**
	 * Shared by every client that getYoutube builds, together with JSON_FACTORY below.
	 */
	private static final HttpTransport HTTP_TRANSPORT = AndroidHttp
			.newCompatibleTransport();
	private static final JsonFactory JSON_FACTORY = new GsonFactory();
	/**
	 * Created in reload, and only when an account name is stored. getYoutube builds each client
	 * with whatever value this holds.
	 */
	private GoogleAccountCredential credential;
	/**
	 * A non-null starting value for the page token. Until the first reload, isEndOfMovies reports
	 * false. reload replaces it with null so the search asks for the first page.
	 */
	private final String DEFAULT_TOKEN = "CBQQAA";

	/**
	 * Page token for the next search request. Null after reload means "first page" while the list
	 * is empty, and "no more pages" once the list has items.
	 */
	private String mSavedNextToken = DEFAULT_TOKEN;
	private ObservableGridView mGridView;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Adapter position of the bottom row that last started a page load. It keeps one bottom
	 * position from starting more than one load.
	 */
	private int lastItem = 0;

	private UploadedVideoAdapter mUploadedVideoAdapter;

	private LinearLayout empty_view;

	/**
	 * Maximum number of search results asked for per page.
	 */
	private final long pageCount = 10;
	/**
	 * Base item id for the ordering submenu, so item i gets id 1000 + i and onOptionsItemSelected
	 * can recover i by subtraction.
	 */
	private int menuIdx = 1000;

	/**
	 * Sort order sent to the search. It holds a value from R.array.select_youtube_search_value.
	 */
	private String orderText = null;
	/**
	 * Index of the chosen ordering in the menu arrays. It is saved with the instance state so the
	 * submenu title survives recreation.
	 */
	private int selectedIndex = 0;
	private String keyword = "";

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The current page-load task. reload and onDestroy stop it so its result cannot land in a
	 * cleared list.
	 */
	private TokAsyncTask mAutoboyVideoTask;
	/**
	 * Background color for each row's artist strip, chosen in onCreate from livePosition.
	 */
	private int list_accent_color;

	private String eventType;

	/**
	 * Tab position from the arguments. 100 is used when there are no arguments, and it marks the
	 * variant with the ordering menu and no toolbar offset.
	 */
	private int livePosition;

	private ProgressBar progressBar;

	/**
	 * Packs the keyword, the tab position and the event type into the arguments that onCreate
	 * reads back. The position is stored under the key "EXTRA_ORDERTEXT".
	 */
	public static LiveListFragment newInstance(String keyword, int idx,
			String eventType) {
		LiveListFragment fragment = new LiveListFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_EVENT_TYPE", eventType);
		args.putString("EXTRA_KEYWORD", keyword);
		args.putInt("EXTRA_ORDERTEXT", idx);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments decide the order and accent color. Without arguments the fragment falls back
		// to position 100, the first order value and the fourth accent color.
		Bundle args = getArguments();
		String[] searchKey = AndroidUtil.getStringArray(getActivity(),
				R.array.select_youtube_search_value);
		if (args != null) {
			eventType = args.getString("EXTRA_EVENT_TYPE");
			keyword = args.getString("EXTRA_KEYWORD");
			livePosition = args.getInt("EXTRA_ORDERTEXT");
			// Positions 0 and 1 share the first order value, and higher positions take the value
			// one index lower. For example, position 3 takes searchKey[2].
			if (livePosition < 2) {
				orderText = searchKey[0];
			} else {
				orderText = searchKey[livePosition - 1];
			}

			switch (livePosition) {
			case 0:
				list_accent_color = getResources().getColor(
						R.color.list_accent_color_0);
				break;
			case 1:
				list_accent_color = getResources().getColor(
						R.color.list_accent_color_1);
				break;
			case 2:
				list_accent_color = getResources().getColor(
						R.color.list_accent_color_2);
				break;
			case 3:
				list_accent_color = getResources().getColor(
						R.color.list_accent_color_3);
				break;
			default:
				list_accent_color = getResources().getColor(
						R.color.list_accent_color_3);
				break;
			}
		} else {
			// 100 is the marker value that onCreateView, onActivityCreated and onCreateOptionsMenu
			// test for.
			livePosition = 100;
			orderText = searchKey[0];
			list_accent_color = getResources().getColor(
					R.color.list_accent_color_3);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Restored here as well because the header choice below depends on livePosition before
		// onActivityCreated runs.
		if (savedInstanceState != null) {
			livePosition = savedInstanceState.getInt("livePosition");
		}

		View v = inflater.inflate(R.layout.youtube_video_grid_list, container,
				false);
		mGridView = (ObservableGridView) v.findViewById(R.id.scroll);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_11,
				R.color.swipe_color_12, R.color.swipe_color_13,
				R.color.swipe_color_14);

		empty_view = (LinearLayout) v.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		// Tab positions get a padding header and a refresh spinner offset by the toolbar height.
		// Position 100 gets the dummy header instead.
		if (livePosition != 100) {
			mGridView.addHeaderView(
					inflater.inflate(R.layout.padding, mGridView, false));
			setToolbarHeight(getResources().getDimensionPixelSize(
					R.dimen.toolbar_height));
		} else {
			mGridView.addHeaderView(
					inflater.inflate(R.layout.padding_dummy, mGridView, false));
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						reload();
					}
				});

		// The adapter is created here, so reload and loadUploadedVideos depend on this having run
		// first.
		mUploadedVideoAdapter = new UploadedVideoAdapter();
		mGridView.setAdapter(mUploadedVideoAdapter);

		// Registers the grid for the admin-only delete menu built in onCreateContextMenu.
		registerForContextMenu(mGridView);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Counts the last visible adapter row by removing the rows the grid reports beyond
				// the adapter's items, such as the header. Example: with 1 header and 10 items,
				// total is 11, and first 5 plus visible 6 gives 11 - 1 = 10, which equals the
				// count, so the next page loads.
				int _lastItem = firstVisibleItem + visibleItemCount - (totalItemCount - mUploadedVideoAdapter.getCount());

				// load the next page once the last item becomes visible
				if ((_lastItem > 0 && totalItemCount > 0)
						&& _lastItem == mUploadedVideoAdapter.getCount()) {
					// lastItem stops repeated onScroll calls for the same bottom position from
					// starting another load. reload sets it back to 0, so a new list that ends at
					// the same position still loads its next page.
					if (!isEndOfMovies() && lastItem != _lastItem) {
						lastItem = _lastItem;
						loadUploadedVideos();
					}
				}
			}
		});

		// Hands the grid to the base class so it can follow scrolling.
		setScrollViewCallbacks(mGridView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state takes priority over the values onCreate took from the arguments.
		if (savedInstanceState != null) {
			livePosition = savedInstanceState.getInt("livePosition");
			orderText = savedInstanceState.getString("orderText");
			keyword = savedInstanceState.getString("keyword");
			selectedIndex = savedInstanceState.getInt("selectedIndex");
			eventType = savedInstanceState.getString("eventType");
		} else {
			if (orderText == null) {
				orderText = AndroidUtil.getStringArray(getActivity(),
						R.array.select_youtube_search_value)[0];
			}
		}

		// Only position 1 and the argument-less variant load at once. Other tabs wait for
		// onPageSelected or loadData.
		if (livePosition == 1 || livePosition == 100) {
			reload();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("eventType", eventType);
		outState.putString("keyword", keyword);
		outState.putString("orderText", orderText);
		outState.putInt("selectedIndex", selectedIndex);
		outState.putInt("livePosition", livePosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * True only when the last page returned no next token, or when reload has just cleared it.
	 */
	private boolean isEndOfMovies() {
		return mSavedNextToken == null;
	}

	/**
	 * Appends a page to the list. It does nothing once the fragment is no longer added, since a
	 * late task result may arrive after that.
	 */
	public void setVideos(List<VideoData> videos) {
		if (isAdded()) {
			mUploadedVideoAdapter.addItems(videos);
			mUploadedVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends a like, dislike or none rating in the background. When the service echoes back the
	 * same value, the local copy's rating is updated and then swapped into the adapter by its
	 * YouTube id.
	 */
	private void setRating(final VideoData videoData, final String strRate) {
		new TokAsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setSupportProgressBarVisibility(true);
			}

			protected AsyncTaskResult<Object> doInBackground(
					Object... params) {
				AsyncTaskResult result = null;

				// The same object passed to execute, so the rating change below alters the
				// adapter's instance directly.
				VideoData videoData = (VideoData) params[0];

				try {
					YouTube youtube = getYoutube();
					com.google.api.services.youtube.YouTube.Videos.Rate rating = YoutubeHelper
							.setRating(youtube, videoData.getVideo().getId(),
									strRate);

					if (rating != null) {
						// The local rating is changed only when the returned rating matches the
						// one requested.
						if (strRate.equals(rating.getRating())) {
							videoData.getVideoRating().setRating(strRate);
						}
					}

					result = new AsyncTaskResult(videoData);

				} catch (GooglePlayServicesAvailabilityIOException availabilityException) {
					// Each failure is wrapped in the result, so onPostExecute skips the toast and
					// the list update.
					showGooglePlayServicesAvailabilityErrorDialog(availabilityException
							.getConnectionStatusCode());
					result = new AsyncTaskResult(availabilityException);
				} catch (UserRecoverableAuthIOException userRecoverableException) {
					startAuthActivity(userRecoverableException.getIntent());
					result = new AsyncTaskResult(userRecoverableException);
				} catch (IOException e) {
					Utils.logAndShow(getActivity(), "LiveTruck", e);
					result = new AsyncTaskResult(e);
				}

				return result;
			}

			protected void onPostExecute(AsyncTaskResult<Object> result) {
				setSupportProgressBarVisibility(false);
				if (result != null) {
					if (!result.existError()) {
						if (result.getResult() != null) {
							VideoData videoData = (VideoData) result
									.getResult();
							String likeStr = "";
							// Maps the rating to the toast text. Example: "LIKE" lowercases to
							// "like" and shows "Liked". Any other value shows an empty toast.
							if ("like".equals(videoData.getVideoRating()
									.getRating().toLowerCase())) {
								likeStr = "Liked";
							} else if ("dislike".equals(videoData
									.getVideoRating().getRating().toLowerCase())) {
								likeStr = "unLiked";
							} else if ("none".equals(videoData.getVideoRating()
									.getRating().toLowerCase())) {
								likeStr = "None";
							}
							Common.toast(getActivity(), likeStr);
							// Replaces the row whose YouTube id matches, then redraws.
							mUploadedVideoAdapter.setItem(videoData);
							mUploadedVideoAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			protected void onCancelled() {
				super.onCancelled();
				setSupportProgressBarVisibility(false);
			}
		}.execute(videoData);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Null-checked because a task can finish before the view exists or after it is gone.
	 */
	private void setSupportProgressBarVisibility(boolean isVisible) {
		if (progressBar != null) {
			progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a page load that is still running so it cannot touch views after destruction.
		if (mAutoboyVideoTask != null) {
			mAutoboyVideoTask.stop();
		}
	}

	/**
	 * Fetches the channel blacklist from the app's own service as a JSON array of strings. It
	 * returns null when offline, when the request fails or is unsuccessful, or when YWMException
	 * is thrown.
	 */
	private ArrayList<String> loadBlackList() {
		if (!Common.isNetworkAvailable(getActivity())) {
			return null;
		}

		ServiceManager serviceManager = new ServiceManager(getActivity());
		ResultVo resultVo;
		try {
			resultVo = serviceManager.postRequest(RouteType.AirTube,
					"getVideoBlackList", RequestType.JSON);

			if (resultVo != null && resultVo.isSuccess()) {

				Type type = new TypeToken<List<String>>() {
				}.getType();
				Gson gson = new Gson();
				return (ArrayList<String>) gson.fromJson(resultVo.getJson(),
						type);
			}
		} catch (YWMException e) {
			e.printStackTrace();
		}

		return null;
	}

	private void loadUploadedVideos() {
		// Loads nothing until an account is stored, since the search needs a credential.
		String accountName = AutoBoyPerferernce.getAccountName(getActivity());
		if (accountName == null) {
			return;
		}

		// no further pages to load
		if (mUploadedVideoAdapter.getCount() > 0 && mSavedNextToken == null) {
			return;
		}

		// A new task replaces the field each time, so reload and onDestroy can only stop the
		// latest one.
		mAutoboyVideoTask = new TokAsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				removeEmptyView();
				// The small progress bar is shown only when the pull-to-refresh spinner is not
				// already showing.
				if (!mSwipeRefreshLayout.isRefreshing()) {
					setSupportProgressBarVisibility(true);
				}
			}

			protected AsyncTaskResult<Object> doInBackground(
					Object... params) {
				AsyncTaskResult result = null;
				try {
					// The blacklist is cached in the application context. A null result from
					// loadBlackList is cached as null, so the next page tries the fetch again.
					List<String> blackList = Common
							.getGlobalApplicationContext(getContext())
							.getBlackUserList();

					if (blackList == null) {
						blackList = loadBlackList();
						Common.getGlobalApplicationContext(getContext())
								.setBlackUserList(blackList);
					}

					YouTube youtube = getYoutube();
					if (youtube == null) {
						return null;
					}
					String channelId = AutoBoyPerferernce
							.getYoutubeChannelId(getContext());

					com.google.api.services.youtube.YouTube.Search.List search = youtube
							.search().list("id,snippet");

					search.setMaxResults(pageCount);

					search.setFields("items(id,snippet),nextPageToken,pageInfo");
					String strKey;

					// The fixed app tag is always part of the query. Example: keyword "music"
					// becomes "music,<tag>", while an empty keyword leaves the tag alone.
					if (TextUtils.isEmpty(keyword)) {
						strKey = "LiveTruck-App";
					} else {
						strKey = keyword + ",LiveTruck-App";
					}
					String query = TextUtils.join(",", Arrays.asList(strKey));

					search.setQ(query);
					search.setOrder(orderText);

					search.setSafeSearch("none");
					search.setType("video");
					search.setForDeveloper(true);

					List<SearchResult> searchItems = new ArrayList<SearchResult>();
					// Null here asks for the first page.
					search.setPageToken(mSavedNextToken);
					SearchListResponse searchListResult = search.execute();
					// A load stopped by reload leaves the page token and the list to the new load.
					if (isCancelled()) {
						return null;
					}
					searchItems.addAll(searchListResult.getItems());
					// Stored before filtering, so the next scroll asks for the following page even
					// if this one ends up empty.
					mSavedNextToken = searchListResult.getNextPageToken();

					List<VideoData> videoList = null;

					// When the first result matches the first row already shown, the token is
					// cleared, the list stays null and no rows are added.
					if (isPagingEnable(searchItems)) {
						if (searchItems != null && searchItems.size() > 0) {
							List<String> videoIds = new ArrayList<String>();
							videoList = new ArrayList<VideoData>();

							// own channel is always shown; blacklisted channels are skipped
							for (SearchResult item : searchItems) {
								if (channelId != null && channelId.equals(item.getSnippet().getChannelId())) {
									videoIds.add(item.getId().getVideoId());
								} else if (
										blackList != null &&
												blackList.contains(item
														.getSnippet().getChannelId())) {
									continue;
								} else {
									videoIds.add(item.getId().getVideoId());
								}
							}

							// Requests full details for the kept ids in one call. Videos without a
							// snippet are dropped below, so the list can come out shorter than the
							// list of ids.
							VideoListResponse vlr = youtube
									.videos()
									.list("id,snippet,status,statistics,contentDetails,liveStreamingDetails")
									.setId(TextUtils.join(",", videoIds))
									.execute();
							for (Video video : vlr.getItems()) {
								if (video.getSnippet() != null) {
									VideoData videoData = new VideoData();
									videoData.setVideo(video);
									videoData.setgPlusUesrId(video.getSnippet()
											.getChannelId());
									videoData.setProfileName(video.getSnippet()
											.getChannelTitle());
									videoData
											.setProfileImageUrl(video
													.getSnippet().getThumbnails()
													.getDefault().getUrl());
									videoList.add(videoData);
								}
							}

							List<VideoRating> videoRating = null;
							// Ratings are fetched for the same ids in one call. Any failure is
							// only logged, which leaves those videos without a rating.
							if (videoIds != null && videoIds.size() > 0) {
								try {
									String strArrayIds = TextUtils.join(",",
											videoIds);
									videoRating = YoutubeHelper.getRating(
											youtube, strArrayIds);
								} catch (Exception e) {
									logger.w("getRating-->" + e.getMessage());
								}
							}

							// Pairs each detailed video with its list entry by id and attaches the
							// rating whose video id matches. The break stops at the first match.
							for (Video video : vlr.getItems()) {
								for (int i = 0; i < videoList.size(); i++) {
									if (video.getId().equals(videoList.get(i).getVideo().getId())) {
										videoList.get(i).setVideo(video);

										if (videoRating != null) {
											if (videoRating.size() > 0) {
												for (VideoRating vRating : videoRating) {
													if (video.getId()
															.equals(vRating
																	.getVideoId())) {
														videoList.get(i).setVideoRating(vRating);
													}
												}
											}
										}
										break;
									}
								}
							}
						}
					} else {
						mSavedNextToken = null;
					}

					// A null list, for example when paging is disabled, reaches onPostExecute as
					// an empty result.
					result = new AsyncTaskResult(videoList);

				} catch (GooglePlayServicesAvailabilityIOException availabilityException) {
					showGooglePlayServicesAvailabilityErrorDialog(availabilityException
							.getConnectionStatusCode());
					result = new AsyncTaskResult(availabilityException);
				} catch (UserRecoverableAuthIOException userRecoverableException) {
					startAuthActivity(userRecoverableException.getIntent());
					result = new AsyncTaskResult(userRecoverableException);
				} catch (IOException e) {
					Utils.logAndShow(getActivity(), "LiveTruck", e);
					result = new AsyncTaskResult(e);
				}
				return result;
			}

			protected void onPostExecute(AsyncTaskResult<Object> result) {
				// Both progress indicators are cleared whatever the outcome.
				setSupportProgressBarVisibility(false);
				mSwipeRefreshLayout.setRefreshing(false);

				// A null, failed or empty result goes to setEmptyView, which shows the empty view
				// only when the list has no items, so earlier pages stay visible.
				if (result == null) {
					setEmptyView();
				} else {
					if (result.existError()) {
						setEmptyView();
					} else {
						List<VideoData> videos = (List<VideoData>) result
								.getResult();
						if (videos == null || videos.size() == 0) {
							setEmptyView();
						} else {
							setVideos(videos);
						}
					}
				}
			}

			// Runs instead of onPostExecute when reload or onDestroy stops the task, so only the
			// indicators are reset.
			protected void onCancelled() {
				super.onCancelled();
				mSwipeRefreshLayout.setRefreshing(false);
				setSupportProgressBarVisibility(false);
			}
		};
		mAutoboyVideoTask.execute();

	}

	// false when the first result is already the first item in the list
	private boolean isPagingEnable(List<SearchResult> searchItems) {
		// The adapter's getItem returns null on an empty list, so a first page always passes this
		// check.
		VideoData video = (VideoData) mUploadedVideoAdapter.getItem(0);
		if (video != null) {
			if (searchItems != null && searchItems.size() > 0) {
				SearchResult searchResult = searchItems.get(0);

				if (searchResult != null) {
					String videoId = searchResult.getId().getVideoId();

					if (video.getYouTubeId().equals(videoId)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds a new client on each call, using the current credential and the root URL from Utils.
	 */
	private YouTube getYoutube() {
		YouTube youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY,
				credential).setApplicationName("LiveTruck").setRootUrl(Utils.getRootUrl()).build();
		return youtube;
	}

	private BaseFragmentActivity getBaseFragmentActivity() {
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		return activity;
	}

	/**
	 * This method has no body and is not called from this class.
	 */
	private void prettyPrint(int size, Iterator<SearchResult> searchEntries) {
	}

	/**
	 * Background tasks call this, so the dialog is posted to the UI thread. The request code passed
	 * to the dialog is YoutubeAccount.REQUEST_GOOGLE_PLAY_SERVICES.
	 */
	public void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						connectionStatusCode, getActivity(),
						YoutubeAccount.REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when at least one installed activity can handle the intent.
	 */
	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager()
				.queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	/**
	 * Returns the default for empty or non-numeric text. For example, "12" gives 12, while "12a"
	 * or "" gives defaultValue.
	 */
	private int parseInt(String text, int defaultValue) {
		if (!TextUtils.isEmpty(text)) {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	@Override
	public void reload() {
		String accountName = AutoBoyPerferernce.getAccountName(getActivity());
		// A load still running for the old list is stopped, and the paging starts again.
		if (mAutoboyVideoTask != null) {
			mAutoboyVideoTask.stop();
		}
		// Reset so that a new list which ends at the same position as the old one can still start
		// a page load.
		lastItem = 0;
		if (accountName != null) {
			// A new credential is built on every reload for the stored account, with exponential
			// back-off between retries.
			credential = GoogleAccountCredential.usingOAuth2(getActivity()
					.getApplicationContext(), Arrays.asList(Auth.SCOPES));
			credential.setBackOff(new ExponentialBackOff());
			credential.setSelectedAccountName(accountName);

			// Clearing the token and the list together makes the load fetch the first page. With a
			// non-empty list, a null token would stop it.
			mSavedNextToken = null;
			mUploadedVideoAdapter.removeAll();
			mUploadedVideoAdapter.notifyDataSetChanged();
			loadUploadedVideos();
		} else {
			// Null-checked because the adapter exists only after onViewCreated.
			if (mUploadedVideoAdapter != null) {
				mUploadedVideoAdapter.removeAll();
			}
			setEmptyView();
		}
	}

	@Override
	public void onAccountChanged() {
		reload();
	}

	/**
	 * Shows the empty view only when the list has no items, otherwise hides it. The button offers
	 * reload when an account is stored and sign-in when it is not. Any exception from the view
	 * lookups is swallowed.
	 */
	private void setEmptyView() {
		try {
			if (mUploadedVideoAdapter == null || mUploadedVideoAdapter.getCount() == 0) {
				TextView messageView = (TextView) empty_view
						.findViewById(R.id.text_empty);
				messageView.setText(AndroidUtil.getString(getActivity(),
						R.string.no_videos));
				Button btn_reload = (Button) empty_view
						.findViewById(R.id.btn_reload);
				// The account is read once here, so the button keeps this choice until
				// setEmptyView runs again.
				final String accountName = AutoBoyPerferernce
						.getAccountName(getActivity());
				if (accountName != null) {
					btn_reload.setText(AndroidUtil.getString(getActivity(),
							R.string.text_reload));
				} else {
					btn_reload.setText(AndroidUtil.getString(getActivity(),
							R.string.text_ifneed_login));
				}
				btn_reload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (accountName != null) {
							reload();
						} else {
							requestAuth();
						}
					}
				});
				empty_view.setVisibility(View.VISIBLE);
			} else {
				removeEmptyView();
			}
		} catch (Exception e1) {
		}
	}

	private void removeEmptyView() {
		if (empty_view != null)
			empty_view.setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only the argument-less variant offers the ordering submenu. Its title is the label at
		// selectedIndex, and items get ids starting at menuIdx with order i + 1.
		if (livePosition == 100) {
			String[] searchKey = AndroidUtil.getStringArray(getActivity(),
					R.array.select_youtube_search_item);
			SubMenu subMenu = menu.addSubMenu(0,
					R.id.menu_youtube_ordering, 0, searchKey[selectedIndex]);
			for (int i = 0; i < searchKey.length; i++) {
				subMenu.add(R.id.menu_youtube_ordering_group, menuIdx + i, i + 1,
						searchKey[i]);
			}

			// The submenu is kept on the action bar rather than in the overflow.
			MenuItemCompat.setShowAsAction(subMenu.getItem(),
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getGroupId()) {
			case R.id.menu_youtube_ordering_group:
				int id = item.getItemId();
				// Recovers the index from the id. Example: id 1002 gives index 2 and the third
				// order value. This relies on the label and value arrays being in the same order.
				selectedIndex = id - menuIdx;
				String[] searchKey = AndroidUtil.getStringArray(
						getActivity(), R.array.select_youtube_search_value);
				orderText = searchKey[selectedIndex];
				// Rebuilds the menu so the submenu title shows the new label, then reloads the
				// list with the new order.
				getActivity().supportInvalidateOptionsMenu();
				reload();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only admins get the delete entry. This fragment handles it in onMenuItemClick.
		if (Common.isAdmin(getActivity())) {
			menu.add(0, R.id.menu_delete, 0, R.string.delete).setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = false;
		// The admin check is repeated here. Delete sends the row's channel id to AddBlackListTask
		// and skips rows without one.
		if (Common.isAdmin(getActivity())) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			switch (item.getItemId()) {
				case R.id.menu_delete:
					VideoData video = (VideoData) mGridView.getAdapter()
							.getItem(info.position);
					if (video != null) {
						if (video.getgPlusUesrId() != null) {
							new AddBlackListTask(getActivity())
									.execute(video.getgPlusUesrId());
						}
					}
					result = true;
					break;
			}
		}
		return result;
	}

	/**
	 * Loads only when the list is empty, so coming back to a tab keeps what it already shows.
	 */
	public void loadData() {
		if (mUploadedVideoAdapter != null) {
			if (mUploadedVideoAdapter.getCount() == 0) {
				reload();
			}
		}
	}

	@Override
	public void onPageSelected(String keyword) {
		if (!keyword.equals(this.keyword)) {
			this.keyword = keyword;
			reload();
		} else {
			loadData();
		}
	}

	@Override
	public void search(String keyword) {
		if (!keyword.equals(this.keyword)) {
			this.keyword = keyword;
			reload();
		}
	}

	/**
	 * Holds the shown videos in one list that is appended to page by page, replaced by YouTube id
	 * after rating, and cleared by reload.
	 */
	private class UploadedVideoAdapter extends BaseAdapter {

		private List<VideoData> mVideos = new ArrayList<VideoData>();
		private VideoItemHolder holder;

		@Override
		public int getCount() {
			return mVideos.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null instead of throwing when the list is empty, and isPagingEnable relies
			// on this.
			return mVideos != null && mVideos.size() != 0 ? mVideos.get(i)
					: null;
		}

		@Override
		public long getItemId(int i) {
			// Uses the hash of the YouTube id as the row id.
			return mVideos.get(i).getYouTubeId().hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and caches the row's views only for a new row. Recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.youtube_video_grid_list_item, null);
				holder = new VideoItemHolder();
				holder.parent_wrapper = convertView
						.findViewById(R.id.parent_wrapper);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.btn_more = convertView.findViewById(R.id.btn_more);
				holder.btn_rating_like = (ImageButton) convertView
						.findViewById(R.id.btn_rating_like);
				holder.btn_rating_dislike = (ImageButton) convertView
						.findViewById(R.id.btn_rating_dislike);
				holder.text_duration = (TextView) convertView
						.findViewById(R.id.text_duration);
				holder.text_view_count = (TextView) convertView
						.findViewById(R.id.text_view_count);
				holder.text_like_count = (TextView) convertView
						.findViewById(R.id.text_like_count);
				holder.text_dislike_count = (TextView) convertView
						.findViewById(R.id.text_dislike_count);
				holder.recording_type = (TextView) convertView
						.findViewById(R.id.recording_type);
				holder.image_profile = (ImageView) convertView
						.findViewById(R.id.image_profile);

				holder.video_ratingBar = (RatingBar) convertView
						.findViewById(R.id.video_ratingBar);
				holder.text_publishedAt = (TextView) convertView
						.findViewById(R.id.text_publishedAt);
				holder.text_artist = (TextView) convertView
						.findViewById(R.id.text_artist);

				holder.layout_artist = convertView.findViewById(R.id.layout_artist);
				// Set only on inflation, because the accent color is fixed for the fragment's
				// lifetime.
				holder.layout_artist.setBackgroundColor(list_accent_color);
				convertView.setTag(holder);
			} else {
				holder = (VideoItemHolder) convertView.getTag();
			}

			final VideoData video = mVideos.get(position);

			// The recording badge shows only for videos tagged with the app tag whose upload
			// status is "uploaded".
			if (video.getVideo().getSnippet().getTags() != null && video.getVideo().getSnippet().getTags().contains("LiveTruck-App")) {
				if ("uploaded".equals(video.getVideo().getStatus().getUploadStatus())) {
					holder.recording_type
							.setVisibility(View.VISIBLE);
				} else {
					holder.recording_type
							.setVisibility(View.GONE);
				}
			} else {
				holder.recording_type
						.setVisibility(View.GONE);
			}

			YoutubeHelper.loadImage(getActivity(), imageLoader, holder.thumbnail,
					video.getVideo().getSnippet().getThumbnails());

			// Both the row and the watch menu item open the video by its YouTube id.
			holder.parent_wrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					IntentHandler.launchYoutubeApp(getActivity(),
							video.getYouTubeId());
				}
			});
			// The long-press opens the context menu, which onCreateContextMenu fills only for
			// admins.
			if (Common.isAdmin(getActivity())) {
				holder.parent_wrapper
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								v.showContextMenu();
								return true;
							}
						});
			}

			// Listeners are set only when a rating exists. Otherwise they are cleared, so a recycled
			// row does not rate the video it showed before.
			if (video.getVideoRating() != null) {
				holder.btn_rating_like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRating(video, "like");
					}
				});

				holder.btn_rating_dislike
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setRating(video, "dislike");

							}
						});
			} else {
				holder.btn_rating_like.setOnClickListener(null);
				holder.btn_rating_dislike.setOnClickListener(null);
			}

			holder.btn_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Builds a popup with watch and share entries, each with a 16dp gray icon. Share sends
			// the localized subject, a newline and the video's watch URL.
			holder.btn_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final IconizedMenu menu = new IconizedMenu(getActivity(), v);
					Menu subMenu = menu.getMenu();


					SubMenu subMenu1 = subMenu
							.addSubMenu(0, R.id.menu_view, 1,
									AndroidUtil.getString(getActivity(),
											R.string.text_watch));
					IconicsDrawable icon_view = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_play_circle_outline)
							.sizeDp(16).colorRes(R.color.gray);
					subMenu1.setIcon(icon_view);
					SubMenu subMenu2 = subMenu
							.addSubMenu(0, R.id.menu_share, 1,
									AndroidUtil.getString(getActivity(),
											R.string.share));
					IconicsDrawable icon_share = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_share)
							.sizeDp(16).colorRes(R.color.gray);
					subMenu2.setIcon(icon_share);

					menu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							switch (item.getItemId()) {
								case R.id.menu_view:
									IntentHandler.launchYoutubeApp(getActivity(), video.getYouTubeId());
									break;
								case R.id.menu_share:
									String watchUrl = "http://www.youtube.com/watch?v=" + video.getYouTubeId();
									IntentHandler.launchNewShareIntent(getActivity(),
											AndroidUtil.getString(getActivity(), R.string.share_live_subject) + "\n" + watchUrl,
											AndroidUtil.getString(getActivity(), R.string.share));
									break;
							}

							return true;
						}
					});

					menu.show();
				}
			});

			holder.text_artist.setText(YoutubeHelper.getArtistText(getActivity(),
					video.getProfileName()));
			holder.title.setText(YoutubeHelper.getTitleText(getActivity(),
					video.getTitle()));
			holder.text_duration.setText(YoutubeHelper.getPeriodTime(video
					.getVideo().getContentDetails().getDuration()));
			holder.text_view_count.setText(YoutubeHelper.getCountString(getActivity(), UaTools.getValue(
					video.getVideo().getStatistics().getViewCount(), 0L)));

			// A missing like or dislike count shows as "0". A present count goes through
			// UaTools.addComma.
			if (video.getVideo().getStatistics().getLikeCount() != null) {
				holder.text_like_count
						.setText(UaTools.addComma(UaTools.getValue(Long.valueOf(video
								.getVideo().getStatistics().getLikeCount().longValue()), 0L)));
			} else {
				holder.text_like_count.setText("0");
			}

			if (video.getVideo().getStatistics().getDislikeCount() != null) {
				holder.text_dislike_count
						.setText(UaTools
								.addComma(UaTools.getValue(Long.valueOf(video.getVideo()
										.getStatistics().getDislikeCount().longValue()), 0L)));
			} else {
				holder.text_dislike_count.setText("0");
			}
			holder.text_publishedAt.setText(YoutubeHelper.getPublishedAt(
					getActivity(), video.getVideo()));

			holder.video_ratingBar.setRating(YoutubeHelper
					.getRatingValue(video.getVideo()));
			return convertView;
		}

		/**
		 * Clears the list and redraws at once, so callers need not notify.
		 */
		public void removeAll() {
			mVideos.clear();
			notifyDataSetChanged();
		}

		public void setItems(List<VideoData> videos) {
			this.mVideos = videos;
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards, as setVideos does.
		 */
		public void addItems(List<VideoData> videos) {
			mVideos.addAll(videos);
		}

		/**
		 * Positions at or beyond the end of the list are ignored.
		 */
		public void setItem(VideoData videoData, int position) {
			if (mVideos != null) {
				if (mVideos.size() > position) {
					mVideos.set(position, videoData);
				}
			}
		}

		/**
		 * Replaces only the first entry with the same YouTube id. With no match, nothing changes.
		 */
		public void setItem(VideoData videoData) {
			if (mVideos != null) {
				for (int i = 0; i < mVideos.size(); i++) {
					if (mVideos.get(i).getYouTubeId()
							.equals(videoData.getYouTubeId())) {
						mVideos.set(i, videoData);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * The refresh spinner starts at the toolbar height and ends 100 pixels below it, so it appears
	 * beneath the toolbar.
	 */
	@Override
	public void setToolbarHeight(int toolbarHeight) {
		mSwipeRefreshLayout.setProgressViewOffset(false, toolbarHeight,
				toolbarHeight + 100);
	}

	public interface Callbacks {

		ImageFetcher onGetImageFetcher();

		void onVideoSelected(VideoData videoData);

		void onConnected(String accountName);
	}
}

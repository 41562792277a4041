/*
 * Shows the signed-in account's uploaded YouTube videos in a grid and lets the user play, share or
 * delete each one, or change its privacy. The grid loads one page of up to ten uploads at a time.
 * reload builds an OAuth credential for the stored account name, clears the adapter and resets
 * paging, then loadUploadedVideos fetches the user's channel, one page of its uploads playlist and
 * the details for those videos in a background task, and appends them through setVideos. Scrolling
 * to the last row asks for the next page until the response carries no next-page token. The scroll
 * listener, reload and the loader share the page token, lastItem and the running task, and every
 * request uses the credential that reload sets. Menu actions run their own tasks and update
 * adapter rows by YouTube id.
 */
package com.zalravo.wherelive.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.Constants;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseFragmentYoutubeActivity;
import com.zalravo.wherelive.support.BaseYoutubeFragment;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.vo.MovieData;
import com.zalravo.wherelive.widget.IconizedMenu;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omabay.api.youtube.Auth;
import com.omabay.api.youtube.util.ImageFetcher;
import com.omabay.api.youtube.util.Utils;
import com.omabay.api.youtube.util.VideoData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A YouTube fragment built on the shared base class, whose grid lists one account's uploads; it
 * keeps its own paging state and a reference to its latest list loader.
 */
public class MyLiveListFragment extends BaseYoutubeFragment {

    private final YWMLog logger = new YWMLog(MyLiveListFragment.class);
    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    /**
     * Holds every row shown; the scroll listener and the loader both compare against its count to
     * decide whether another page is wanted.
     */
    private UploadedVideoAdapter mUploadedVideoAdapter;
    private ProgressBar progressBar;

    private ObservableGridView mGridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * OAuth credential built anew by each reload that finds a stored account name; getYoutube
     * reads it for every request, so any request depends on an earlier reload.
     */
    private GoogleAccountCredential credential;

    /**
     * The list loader most recently started by loadUploadedVideos; reload and onDestroy call stop
     * on it.
     */
    private TokAsyncTask mUserVideoTask;
    /**
     * Next-page token from the last playlist response. Null means no further page (isEndOfMovies).
     * reload sets it to a non-null empty value so the first page may go out, and each loader
     * overwrites it with the token the response returns.
     */
    private String mSavedNextToken = null;
    /**
     * One transport and one JSON factory are shared by every YouTube client that getYoutube
     * builds.
     */
    private static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();

    private LinearLayout empty_view;

    /**
     * Adapter position at which the last next-page load was started; the scroll listener will not
     * start a second load for the same position, and reload sets it back to zero.
     */
    private int lastItem = 0;
    /**
     * Sent as maxResults on each playlist request, so one load adds at most ten uploads.
     */
    private final long pageCount = 10;
    /**
     * Background colour painted behind the artist strip of every row; onCreate picks it by whether
     * arguments were given.
     */
    private int list_accent_color;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The value 100 marks a fragment created without arguments. That case uses a dummy header,
     * gets no toolbar offset, and starts its own load in onActivityCreated.
     */
    private int livePosition;

    private String orderText = null;
    private String keyword = "";

    /**
     * Puts the keyword and position into the arguments. The position goes in under the key
     * EXTRA_ORDERTEXT, and onCreate reads that same key back into livePosition, so the two must
     * change together.
     */
    public static MyLiveListFragment newInstance(String keyword, int livePosition) {

        MyLiveListFragment fragment = new MyLiveListFragment();

        Bundle args = new Bundle();
        args.putString("EXTRA_KEYWORD", keyword);
        args.putInt("EXTRA_ORDERTEXT", livePosition);
        fragment.setArguments(args);
        return fragment;
    }

    public MyLiveListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With arguments the page takes the given position and the mine accent colour. Without
        // arguments it falls back to position 100 and the second accent colour. In both cases
        // orderText starts as the first entry of the search-value array.
        Bundle args = getArguments();
        if (args != null) {

            keyword = args.getString("EXTRA_KEYWORD");
            livePosition = args.getInt("EXTRA_ORDERTEXT");
            list_accent_color = getResources().getColor(R.color.list_mine_accent_color_3);
        } else {

            livePosition = 100;
            list_accent_color = getResources().getColor(R.color.list_accent_color_2);
        }

        String[] order_text = AndroidUtil.getStringArray(getActivity(), R.array.select_youtube_search_value);
        orderText = order_text[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The position is restored here as well as in onActivityCreated, because the header chosen
        // below depends on it and this method runs first.
        if (savedInstanceState != null) {

            livePosition = savedInstanceState.getInt("livePosition");
        }

        View view = inflater.inflate(R.layout.youtube_video_grid_list, container, false);
        mGridView = (ObservableGridView) view.findViewById(R.id.scroll);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_11, R.color.swipe_color_12, R.color.swipe_color_13, R.color.swipe_color_14);

        empty_view = (LinearLayout) view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // A page with a real position gets the padding header and a spinner offset by the toolbar
        // height; the position-100 case gets the dummy header. Each branch adds exactly one header
        // view, which the scroll listener subtracts.
        if (livePosition != 100) {

            mGridView.addHeaderView(inflater.inflate(R.layout.padding, mGridView, false));
            setToolbarHeight(getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        } else {

            mGridView.addHeaderView(inflater.inflate(R.layout.padding_dummy, mGridView, false));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Pulling down runs reload, which clears the list and fetches the first page again; the
        // loader's onPostExecute or onCancelled turns the refresh spinner off.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                reload();
            }
        });

        mUploadedVideoAdapter = new UploadedVideoAdapter();
        mGridView.setAdapter(mUploadedVideoAdapter);

        registerForContextMenu(mGridView);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int _totalItemCount) {

                // Load the next page once the last item becomes visible
                int lastVisibleItem = firstVisibleItem + visibleItemCount - (_totalItemCount - mUploadedVideoAdapter.getCount());
                // _totalItemCount counts the header, so subtracting the difference from the
                // adapter count gives a position in adapter terms. Example: one header and ten
                // rows, first visible 0 and eleven visible give 0 + 11 - (11 - 10) = 10. That
                // equals the adapter count, so a load starts if a token is held and 10 differs
                // from lastItem. The lastItem check stops repeated callbacks at the same bottom
                // from requesting the same page twice.
                if ((lastVisibleItem > 0) && (_totalItemCount > 0) && (lastVisibleItem == mUploadedVideoAdapter.getCount()) && !isEndOfMovies() && lastItem != lastVisibleItem) {

                    lastItem = lastVisibleItem;
                    loadUploadedVideos();
                }
            }
        });

        setScrollViewCallbacks(mGridView);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Saved state wins over the arguments. Without saved state, orderText keeps the value
        // onCreate gave it and is filled here only if it is still null.
        if (savedInstanceState != null) {
            livePosition = savedInstanceState.getInt("livePosition");
            orderText = savedInstanceState.getString("orderText");
            keyword = savedInstanceState.getString("keyword");
        } else {//not Reuse
            if (orderText == null) {

                String[] order_text = AndroidUtil.getStringArray(getActivity(), R.array.select_youtube_search_value);
                orderText = order_text[0];
            }
        }
        // Only the argument-less case loads at this point. For other positions the list stays
        // empty until reload runs from a page selection, search, account change, login result or
        // swipe.
        if (livePosition == 100) {
            reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // keyword, orderText and livePosition survive recreation, but the rows and page token do
        // not, so a recreated position-100 fragment reloads from the first page.
        outState.putString("keyword", keyword);
        outState.putString("orderText", orderText);
        outState.putInt("livePosition", livePosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reports true whenever no next-page token is held. A fresh fragment also starts with null
     * here, but loadUploadedVideos only consults the token once the adapter has rows.
     */
    private boolean isEndOfMovies() {

        if (mSavedNextToken == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends a page after the rows already shown and redraws; a page that arrives once the
     * fragment is no longer added is dropped without touching the adapter.
     */
    public void setVideos(List<VideoData> items) {

        if (isAdded()) {

            mUploadedVideoAdapter.addItems(items);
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

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only the most recent list loader is stopped here; the privacy and delete tasks are
        // started without a kept reference.
        if (mUserVideoTask != null) mUserVideoTask.stop();
    }

    /**
     * Opens the video in the YouTube app unless all four tests hold: the privacy status is not
     * public, the app is not the pro version, the snippet tags include LiveTruck-App, and the
     * upload status is uploaded. Failing any one of them allows playback.
     */
    private void playVideo(final VideoData videoData) {

        boolean isProversion = ((GlobalApplication) getActivity().getApplicationContext()).isProVersion();
        boolean isPlayPermission = true;

        if (!"public".equals(videoData.getVideo().getStatus().getPrivacyStatus())) {

            if (!isProversion) {

                if (videoData.getVideo().getSnippet().getTags() != null && videoData.getVideo().getSnippet().getTags().contains("LiveTruck-App")) {

                    if ("uploaded".equals(videoData.getVideo().getStatus().getUploadStatus())) {

                        isPlayPermission = false;
                    }
                }
            }
        }

        if (isPlayPermission) {

            IntentHandler.launchYoutubeApp(getActivity(), videoData.getYouTubeId());
        } else {

            // A refused tap shows a dialog whose confirm button launches the pro version's market
            // intent; the cancel button gets a null listener.
            Common.showMessageDialog(
                    getActivity(),
                    AndroidUtil.getString(getActivity(), R.string.free_app_title),
                    String.format(AndroidUtil.getString(getActivity(), R.string.this_is_pro_feature), AndroidUtil.getString(getActivity(), R.string.free_app_message)),
                    AndroidUtil.getString(getActivity(), R.string.confirm),
                    AndroidUtil.getString(getActivity(), R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            IntentHandler.launchIntent(getActivity(), IntentHandler.getProMarketIntent(getActivity()));
                        }
                    }
                    //Buy later clicked
                    , null);
        }
    }

    /**
     * The chosen status must already be stored on videoData with setSelectedStatus, as the menu
     * handler does, because the task reads it in the background.
     */
    private void updateStatus(final VideoData videoData) {

        new UpdatePrivacyStatusTask().execute(videoData);
    }

    @Override
    public void onStop() {

        super.onStop();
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
     * Acts only once the layout has supplied a progress bar; before onCreateView the call does
     * nothing.
     */
    private void setSupportProgressBarVisibility(boolean shown) {

        int visibility = shown ? View.VISIBLE : View.GONE;
        if (progressBar != null) progressBar.setVisibility(visibility);
    }

    /**
     * Builds a fresh client on each call from the shared transport, the factory and the current
     * credential, so a credential swapped in by reload applies to the next request.
     */
    private YouTube getYoutube() {

        YouTube youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential).setApplicationName("LiveTruck").setRootUrl(Utils.getRootUrl()).build();
        return youtube;
    }

    /**
     * Fetches one page of the account's uploads in a background task and appends it. Nothing
     * starts when no account name is stored, or when rows exist but no next-page token remains;
     * that second case is how paging stops at the end.
     */
    private void loadUploadedVideos() {

        String accountName = AutoBoyPerferernce.getAccountName(getActivity());
        if (accountName == null) return;

        // Right after reload the token is non-null and the adapter is empty, so the first page
        // passes. After the last page the token is null and rows exist, so further scrolls return
        // here.
        if (mUploadedVideoAdapter.getCount() > 0 && mSavedNextToken == null) return;

        mUserVideoTask = new TokAsyncTask() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // A swipe refresh already shows its own spinner, so the centre progress bar
                // appears only for loads started some other way; the empty panel is hidden while
                // loading.
                if (!mSwipeRefreshLayout.isRefreshing()) setSupportProgressBarVisibility(true);
                removeEmptyView();
            }

            @Override
            protected AsyncTaskResult<Object> doInBackground(Object... params) {

                YouTube youtube = getYoutube();
                AsyncTaskResult<Object> asyncTaskResult;
                if (youtube == null) {

                    asyncTaskResult = null;
                } else {

                    try {

                        // Each page costs three calls in order: the signed-in user's channels, one
                        // page of that channel's uploads playlist, then full details for the
                        // videos on that page.
                        ChannelListResponse channelListResponse = youtube.channels()
                                .list("snippet,contentDetails")
                                .setMine(true)
                                .execute();
                        // The first channel returned for the signed-in user supplies the uploads
                        // playlist and the profile details copied onto every item. An account with
                        // no channel has no uploads, so its list is empty.
                        if (channelListResponse.getItems() == null || channelListResponse.getItems().isEmpty()) {

                            return new AsyncTaskResult<Object>(new ArrayList<VideoData>());
                        }
                        // The profile image, the profile name and the googlePlusUserId value
                        // (falling back to Unknown) come from the same first channel and are
                        // copied onto each VideoData so rows can show them.
                        String uploadsPlaylistId = channelListResponse.getItems().get(0).getContentDetails().getRelatedPlaylists().getUploads();
                        String gPlusUesrId = UaTools.getString(
                                channelListResponse.getItems().get(0).getContentDetails().get("googlePlusUserId"),
                                "Unknown"
                        );
                        String profileImageUrl = channelListResponse.getItems().get(0).getSnippet().getThumbnails().getDefault().getUrl();
                        String profileName = channelListResponse.getItems().get(0).getSnippet().getTitle();

                        List<VideoData> videos = new ArrayList();
                        List<PlaylistItem> playlistItemList = new ArrayList<>();

                        // List the videos from the playlist.
                        YouTube.PlaylistItems.List playlistItemRequest = youtube.playlistItems().list("id,contentDetails,snippet");
                        // The page continues from mSavedNextToken and holds at most pageCount
                        // entries.
                        playlistItemRequest.setPlaylistId(uploadsPlaylistId);
                        playlistItemRequest.setMaxResults(pageCount);
                        playlistItemRequest.setPageToken(mSavedNextToken);

                        // Only retrieve data used in this application, thereby making
                        // the application more efficient.
                        playlistItemRequest.setFields("items(contentDetails/videoId,snippet/title,snippet/publishedAt),nextPageToken,pageInfo");

                        playlistItemRequest.setPageToken(mSavedNextToken);
                        PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();
                        // A load stopped by reload leaves the page token and the list to the new load.
                        if (isCancelled()) return null;
                        playlistItemList.addAll(playlistItemResult.getItems());
                        // The token is stored before the details request, so if that request
                        // fails, paging still moves on to the following page. A last page returns
                        // no token, which isEndOfMovies then reports as the end.
                        mSavedNextToken = playlistItemResult.getNextPageToken();

                        prettyPrint(playlistItemList.size(), playlistItemList.iterator());

                        // The ids are joined with commas into one videos.list request, so a page
                        // of ten uploads needs one details call rather than ten; ids a, b and c
                        // become a,b,c.
                        List<String> videoIds = new ArrayList<String>();
                        for (PlaylistItem playlistItem : playlistItemList) {

                            videoIds.add(playlistItem.getContentDetails().getVideoId());
                        }

                        VideoListResponse videoResponse = youtube.videos()
                                .list("id,snippet,status,statistics,contentDetails")
                                .setId(TextUtils.join(",", videoIds))
                                .execute();

                        // Videos returned without a snippet are left out, so a page can yield
                        // fewer rows than playlist entries; rows follow the order of the details
                        // response.
                        for (Video video : videoResponse.getItems()) {
                            if (video.getSnippet() != null) {

                                VideoData videoData = new VideoData();
                                videoData.setVideo(video);
                                videoData.setProfileImageUrl(profileImageUrl);
                                videoData.setgPlusUesrId(gPlusUesrId);
                                videoData.setProfileName(profileName);
                                videos.add(videoData);
                            }
                        }

                        asyncTaskResult = new AsyncTaskResult<Object>(videos);
                    } catch (GooglePlayServicesAvailabilityIOException availabilityException) {

                        // Each failure becomes an error result after its side effect. The Play
                        // Services case shows the error dialog on the UI thread, the recoverable
                        // auth case starts the consent activity, and any other IO failure is
                        // logged and shown.
                        showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
                        asyncTaskResult = new AsyncTaskResult<Object>(availabilityException);
                    } catch (UserRecoverableAuthIOException userRecoverableException) {

                        startAuthActivity(userRecoverableException.getIntent());
                        asyncTaskResult = new AsyncTaskResult<Object>(userRecoverableException);
                    } catch (IOException e) {

                        Utils.logAndShow(getActivity(), "LiveTruck", e);
                        asyncTaskResult = new AsyncTaskResult<Object>(e);
                    }
                }

                return asyncTaskResult;
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Object> result) {

                // Both spinners are turned off for every outcome. A page with rows is appended. An
                // empty page, an error or a null result goes to setEmptyView, which shows the
                // panel only when the adapter is empty, so a failed later page leaves the list in
                // place.
                mSwipeRefreshLayout.setRefreshing(false);
                setSupportProgressBarVisibility(false);
                if (result != null && !result.existError()) {

                    List<VideoData> videoDatas = (List<VideoData>) result.getResult();
                    if (videoDatas != null && videoDatas.size() != 0) {

                        setVideos(videoDatas);
                    } else {

                        setEmptyView();
                    }
                } else {

                    setEmptyView();
                }
            }

            @Override
            protected void onCancelled() {

                // A stopped load only clears the spinners; it neither appends rows nor shows the
                // empty panel.
                mSwipeRefreshLayout.setRefreshing(false);
                setSupportProgressBarVisibility(false);
            }
        };

        mUserVideoTask.execute((Void) null);
    }

    private void prettyPrint(int size, Iterator<PlaylistItem> playlistEntries) {

    }

    /**
     * Called from background threads, so the dialog is built and shown on the UI thread. The
     * request code YoutubeAccount.REQUEST_GOOGLE_PLAY_SERVICES comes back with the resolution's
     * activity result.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode,
                        getActivity(),
                        YoutubeAccount.REQUEST_GOOGLE_PLAY_SERVICES);

                dialog.show();
            }
        });
    }

    /**
     * Casts the host directly, so a host of another type throws ClassCastException;
     * getParentSettingActivity returns null in that case instead.
     */
    private BaseFragmentYoutubeActivity getParentActivity() {

        return (BaseFragmentYoutubeActivity) getActivity();
    }

    private BaseFragmentYoutubeActivity getParentSettingActivity() {

        return (getActivity() instanceof BaseFragmentYoutubeActivity) ? (BaseFragmentYoutubeActivity) getActivity() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login started with REQUEST_AUTH_LOGIN reloads the list under the account
        // now stored; any other code or result goes only to the base class.
        if (requestCode == Constants.REQUEST_AUTH_LOGIN && resultCode == Activity.RESULT_OK) {

            reload();
        }
    }

    /**
     * True when at least one installed activity can handle the intent, judged by a package manager
     * query with no flags.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo =
                getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Returns the parsed number, or fallbackValue when text is null, empty, not a decimal int, or
     * out of int range. Example: "42" gives 42, while "4x" and "3000000000" both give
     * fallbackValue.
     */
    private int parseInt(String text, int fallbackValue) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }
        return fallbackValue;
    }

    /**
     * Restarts the list from the first page. The token becomes non-null so the first request may
     * go out, and lastItem returns to zero so the scroll listener can trigger again. With a stored
     * account it builds a credential and clears the rows before loading; without one it clears the
     * rows and shows the empty panel, which offers login.
     */
    @Override
    public void reload() {

        final String accountName = AutoBoyPerferernce.getAccountName(getActivity());
        // A page load still running for the old list is stopped.
        if (mUserVideoTask != null) mUserVideoTask.stop();
        mSavedNextToken = "";
        lastItem = 0;
        if (accountName != null) {

            // The credential uses the scopes from Auth and retries with exponential back-off, and
            // is bound to the stored account name before any request reads it.
            credential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(Auth.SCOPES));
            credential.setBackOff(new ExponentialBackOff());
            credential.setSelectedAccountName(accountName);

            mUploadedVideoAdapter.removeAll();
            mUploadedVideoAdapter.notifyDataSetChanged();
            loadUploadedVideos();
        } else {

            // The null check covers a call made before onViewCreated creates the adapter; the
            // account branch has no such check and relies on the adapter existing.
            if (mUploadedVideoAdapter != null) mUploadedVideoAdapter.removeAll();
            setEmptyView();
        }
    }

    @Override
    public void onAccountChanged() {

        reload();
    }

    /**
     * Shows the no-videos panel only when the adapter is missing or empty, and hides it otherwise.
     * The button's label and action follow the account stored when the panel is shown: reload with
     * an account, requestAuth without. Any exception is caught and ignored, so a call before the
     * view exists changes nothing visible.
     */
    private void setEmptyView() {

        try {
            if (mUploadedVideoAdapter == null || mUploadedVideoAdapter.getCount() == 0) {

                TextView txtv = (TextView) empty_view.findViewById(R.id.text_empty);
                txtv.setText(AndroidUtil.getString(getActivity(), R.string.no_videos));

                Button btn_reload = (Button) empty_view.findViewById(R.id.btn_reload);
                final String accountName = AutoBoyPerferernce.getAccountName(getActivity());
                if (accountName != null) {

                    btn_reload.setText(AndroidUtil.getString(getActivity(), R.string.text_reload));
                } else {

                    btn_reload.setText(AndroidUtil.getString(getActivity(), R.string.text_ifneed_login));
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
        } catch (Exception e) {
        }
    }

    private void removeEmptyView() {

        empty_view.setVisibility(View.GONE);
    }

    /**
     * Backs the grid with a list of VideoData in load order. setItem and deleteItem match rows by
     * YouTube id, and getItemId is the hash code of that id.
     */
    private class UploadedVideoAdapter extends BaseAdapter {

        /**
         * Refers to the holder of whichever row getView bound last; each call reassigns it before
         * use.
         */
        private VideoItemHolder holder;
        private List<VideoData> mVideos = new ArrayList<VideoData>();

        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns null for an empty list instead of indexing, but a position past the end of a
            // non-empty list still throws.
            return (mVideos == null || mVideos.size() == 0) ? null : mVideos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return mVideos.get(position).getYouTubeId().hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // New row views are inflated without a parent and keep their holder as the tag.
            // Recycled views reuse that holder, so the accent colour set once here stays on them.
            if (view == null) {

                view = LayoutInflater.from(getActivity()).inflate(R.layout.youtube_video_grid_list_item, null);

                holder = new VideoItemHolder();
                holder.parent_wrapper = view.findViewById(R.id.parent_wrapper);
                holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.btn_more = view.findViewById(R.id.btn_more);
                holder.btn_rating_like = (ImageButton) view.findViewById(R.id.btn_rating_like);
                holder.btn_rating_dislike = (ImageButton) view.findViewById(R.id.btn_rating_dislike);

                holder.text_duration = (TextView) view.findViewById(R.id.text_duration);
                holder.text_view_count = (TextView) view.findViewById(R.id.text_view_count);
                holder.text_like_count = (TextView) view.findViewById(R.id.text_like_count);
                holder.text_dislike_count = (TextView) view.findViewById(R.id.text_dislike_count);
                holder.recording_type = (TextView) view.findViewById(R.id.recording_type);


                holder.image_profile = (ImageView) view.findViewById(R.id.image_profile);
                holder.video_ratingBar = (RatingBar) view.findViewById(R.id.video_ratingBar);
                holder.text_publishedAt = (TextView) view.findViewById(R.id.text_publishedAt);
                holder.text_artist = (TextView) view.findViewById(R.id.text_artist);
                holder.layout_artist = view.findViewById(R.id.layout_artist);

                holder.layout_artist.setBackgroundColor(list_accent_color);
                view.setTag(holder);
            } else {

                holder = (VideoItemHolder) view.getTag();
            }

            final VideoData video = mVideos.get(position);

            // The recording badge uses the same test as playVideo: it is shown only for videos
            // tagged LiveTruck-App whose upload status is uploaded. Every other row hides it
            // explicitly, because rows are recycled.
            if (video.getVideo().getSnippet().getTags() != null && video.getVideo().getSnippet().getTags().contains("LiveTruck-App")) {

                if ("uploaded".equals(video.getVideo().getStatus().getUploadStatus())) {

                    holder.recording_type.setVisibility(View.VISIBLE);
                } else {

                    holder.recording_type.setVisibility(View.GONE);
                }
            } else {

                holder.recording_type.setVisibility(View.GONE);
            }

            YoutubeHelper.loadImage(getActivity(), imageLoader, holder.thumbnail, video.getVideo().getSnippet().getThumbnails());

            // The menu is rebuilt on each press from the video's current status, so it shows any
            // status the privacy task has written back.
            holder.btn_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    IconizedMenu popupMenu = new IconizedMenu(getActivity(), view);

                    SubMenu more = popupMenu.getMenu().addSubMenu(0, R.id.menu_open, 0, AndroidUtil.getString(getActivity(), R.string.go_public));
                    IconicsDrawable icon_public = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_language).sizeDp(16).colorRes(R.color.gray);
                    IconicsDrawable icon_private = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_lock).sizeDp(16).colorRes(R.color.gray);
                    IconicsDrawable icon_unlisted = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_lock_open).sizeDp(16).colorRes(R.color.gray);

                    // The three privacy entries share one group, made single-choice below. The
                    // checked entry, the submenu icon and its title all follow the video's status,
                    // and any status other than private or public is shown as unlisted.
                    more.add(R.id.menu_group_public, R.id.menu_public, 0, AndroidUtil.getString(getActivity(), R.string.status_public));
                    more.add(R.id.menu_group_public, R.id.menu_private, 1, AndroidUtil.getString(getActivity(), R.string.status_private));
                    more.add(R.id.menu_group_public, R.id.menu_unlisted, 2, AndroidUtil.getString(getActivity(), R.string.status_unlisted));
                    if ("private".equals(video.getVideo().getStatus().getPrivacyStatus())) {

                        more.getItem(0).setChecked(false);
                        more.getItem(1).setChecked(true);
                        more.getItem(2).setChecked(false);
                        more.setIcon(icon_private);
                        more.getItem().setTitle(R.string.status_private);
                    } else if ("public".equals(video.getVideo().getStatus().getPrivacyStatus())) {

                        more.getItem(0).setChecked(true);
                        more.getItem(1).setChecked(false);
                        more.getItem(2).setChecked(false);
                        more.setIcon(icon_public);
                        more.getItem().setTitle(R.string.status_public);
                    } else {

                        more.getItem(0).setChecked(false);
                        more.getItem(1).setChecked(false);
                        more.getItem(2).setChecked(true);
                        more.setIcon(icon_unlisted);
                        more.getItem().setTitle(R.string.status_unlisted);
                    }
                    more.setGroupCheckable(R.id.menu_group_public, true, true);

                    SubMenu share = popupMenu.getMenu().addSubMenu(0, R.id.menu_share, 1, AndroidUtil.getString(getActivity(), R.string.share));
                    IconicsDrawable icon_share = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_share).sizeDp(16).colorRes(R.color.gray);
                    share.setIcon(icon_share);


                    SubMenu delete = popupMenu.getMenu().addSubMenu(0, R.id.menu_delete, 2, AndroidUtil.getString(getActivity(), R.string.delete));
                    IconicsDrawable icon_delete = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_delete).sizeDp(16).colorRes(R.color.gray);
                    delete.setIcon(icon_delete);


                    popupMenu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // The privacy entries store the choice on the row's VideoData and
                            // start the update task. Delete runs deleteVideo, and share sends the
                            // subject line followed by the watch URL. Every click is reported as
                            // handled.
                            switch (item.getItemId()) {

                                case R.id.menu_delete:
                                    deleteVideo(video);
                                    break;
                                case R.id.menu_private:
                                    video.setSelectedStatus("private");
                                    updateStatus(video);
                                    break;
                                case R.id.menu_public:
                                    video.setSelectedStatus("public");
                                    updateStatus(video);
                                    break;
                                case R.id.menu_share:

                                    String url = "http://www.youtube.com/watch?v=" + video.getYouTubeId();
                                    IntentHandler.launchNewShareIntent(getActivity(), AndroidUtil.getString(getActivity(), R.string.share_live_subject) + "\n" + url, AndroidUtil.getString(getActivity(), R.string.share));
                                    break;
                                case R.id.menu_unlisted:
                                    video.setSelectedStatus("unlisted");
                                    updateStatus(video);
                                    break;
                            }
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });

            holder.parent_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    playVideo(video);
                }
            });

            holder.text_artist.setText(YoutubeHelper.getArtistText(getActivity(), video.getProfileName()));
            holder.title.setText(YoutubeHelper.getTitleText(getActivity(), video.getTitle()));

            holder.text_duration.setText(YoutubeHelper.getPeriodTime(video.getVideo().getContentDetails().getDuration()));
            // A missing view, like or dislike count is passed through UaTools.getValue with 0 as the
            // fallback.
            holder.text_view_count.setText(YoutubeHelper.getCountString(getActivity(), UaTools.getValue(video.getVideo().getStatistics().getViewCount(), 0L)));
            holder.text_like_count.setText(String.valueOf(UaTools.getValue(video.getVideo().getStatistics().getLikeCount(), 0L)));
            holder.text_dislike_count.setText(String.valueOf(UaTools.getValue(video.getVideo().getStatistics().getDislikeCount(), 0L)));

            holder.text_publishedAt.setText(YoutubeHelper.getPublishedAt(getActivity(), video.getVideo()));
            holder.video_ratingBar.setRating(YoutubeHelper.getRatingValue(video.getVideo()));

            return view;
        }


        /**
         * Clears the rows and notifies at once, unlike addItems and setItems, which leave
         * notifyDataSetChanged to the caller.
         */
        public void removeAll() {

            mVideos.clear();
            notifyDataSetChanged();
        }


        /**
         * Keeps the caller's list object itself, so later changes through either reference reach
         * the grid.
         */
        public void setItems(List<VideoData> item) {

            mVideos = item;
        }


        public void addItems(List<VideoData> items) {

            mVideos.addAll(items);
        }


        /**
         * Replaces the first row with the same YouTube id; an item with no match is ignored and
         * nothing is added.
         */
        public void setItem(VideoData item) {

            if (mVideos != null) {
                for (int i = 0; i < mVideos.size(); i++) {

                    VideoData video = mVideos.get(i);
                    if (video.getYouTubeId().equals(item.getYouTubeId())) {

                        mVideos.set(i, item);
                        return;
                    }
                }
            }
        }

        /**
         * Scans from the end and removes only the last row with the item's YouTube id; with no
         * match the list is unchanged.
         */
        public void deleteItem(VideoData item) {

            if (mVideos != null) {

                for (int i = mVideos.size() - 1; i >= 0; i--) {

                    VideoData video = mVideos.get(i);
                    if (video.getYouTubeId().equals(item.getYouTubeId())) {

                        mVideos.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sends a privacy change for one video from a background task and writes the server's returned
     * status back into the row. On any IO failure doInBackground returns null after its dialog,
     * consent or log step, and onPostExecute then only hides the progress bar.
     */
    private class UpdatePrivacyStatusTask extends com.omabay.api.youtube.util.AsyncTask<VideoData, Void, VideoData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSupportProgressBarVisibility(true);
        }

        @Override
        protected VideoData doInBackground(VideoData... params) {
            VideoData videoData = params[0];
            try {
                YouTube youtube = getYoutube();


                // The update is sent from a clone without contentDetails and statistics, so only
                // the snippet and status parts named in the request go out. The displayed copy
                // keeps its statistics, and its status until the server confirms the new one.
                Video video = videoData.getVideo().clone();
                video.getStatus().setPrivacyStatus(videoData.getSelectedStatus());
                video.setContentDetails(null);
                video.setStatistics(null);
                YouTube.Videos.Update videoUpdate =
                        youtube.videos().update("snippet,status", video);
                // Besides the status inside the body, privacyStatus is also set as a named request
                // parameter with the same value.
                videoUpdate.set("privacyStatus", videoData.getSelectedStatus());
                Video returnedVideo = videoUpdate.execute();
                // Only the status from the server's response is copied back; the rest of the
                // displayed Video, statistics included, stays as it was.
                videoData.getVideo().setStatus(returnedVideo.getStatus());
                return videoData;
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startAuthActivity(userRecoverableException.getIntent());
            } catch (IOException e) {
                Utils.logAndShow(getActivity(), "LiveTruck", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(VideoData result) {

            setSupportProgressBarVisibility(false);
            // A result that arrives after the fragment is detached is dropped.
            if (result != null && isAdded()) {
                // The toast follows the status the server returned, not the one requested, and
                // anything other than private or public is reported as unlisted. result is the
                // row's own VideoData, so setItem puts it back in place and the redraw shows the
                // new status.
                if ("private".equals(result.getVideo().getStatus().getPrivacyStatus())) {

                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_set_private_success));
                } else if ("public".equals(result.getVideo().getStatus().getPrivacyStatus())) {

                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_set_public_success));
                } else {

                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_set_unlisted_success));
                }

                mUploadedVideoAdapter.setItem(result);
                mUploadedVideoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();


            setSupportProgressBarVisibility(false);
        }
    }

    /**
     * Deletes one video through YoutubeHelper in a background task. On success it removes the row
     * by YouTube id and redraws; on any failure a toast reports it and the row stays.
     */
    private void deleteVideo(final VideoData videoData) {

        new TokAsyncTask() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                setSupportProgressBarVisibility(true);
            }

            @Override
            protected AsyncTaskResult<Object> doInBackground(Object... params) {

                // The parameter is the videoData passed to execute; onPostExecute uses the
                // captured outer videoData, the same object, to remove the row.
                VideoData videoData = (VideoData) params[0];

                AsyncTaskResult<Object> taskResult;

                try {

                    YouTube youtube = getYoutube();

                    String videoId = videoData.getVideo().getId();

                    MovieData result = null;

                    // A successful delete yields a result holding null with no error. An
                    // unsuccessful one holds an error, so onPostExecute reports the failure.
                    if (YoutubeHelper.deleteVideo(youtube, videoId)) {

                        taskResult = new AsyncTaskResult<Object>(result);
                    } else {

                        taskResult = new AsyncTaskResult<Object>(new IOException("The video was not deleted."));
                    }

                } catch (GooglePlayServicesAvailabilityIOException availabilityException) {

                    showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
                    taskResult = new AsyncTaskResult<Object>(availabilityException);
                } catch (UserRecoverableAuthIOException userRecoverableException) {

                    startAuthActivity(userRecoverableException.getIntent());
                    taskResult = new AsyncTaskResult<Object>(userRecoverableException);
                } catch (IOException e) {

                    Utils.logAndShow(getActivity(), "LiveTruck", e);
                    taskResult = new AsyncTaskResult<Object>(e);
                }

                return taskResult;
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Object> result) {

                setSupportProgressBarVisibility(false);
                // A result that arrives after the fragment is detached is dropped.
                if (!isAdded()) return;
                if (result != null && !result.existError()) {

                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.success));
                    mUploadedVideoAdapter.deleteItem(videoData);
                    mUploadedVideoAdapter.notifyDataSetChanged();
                } else {

                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
                }
            }

            @Override
            protected void onCancelled() {

                super.onCancelled();
                setSupportProgressBarVisibility(false);
            }
        }.execute(videoData);
    }


    /**
     * Reloads only when the adapter exists and has no rows, so returning to a filled page keeps
     * its rows and its paging position.
     */
    public void loadData() {

        if (mUploadedVideoAdapter != null && mUploadedVideoAdapter.getCount() == 0) {

            reload();
        }
    }

    /**
     * A changed keyword is stored and the list restarts; the same keyword only loads if the list
     * is still empty. keyword must not be null, since equals is called on it.
     */
    @Override
    public void onPageSelected(String keyword) {

        if (!keyword.equals(this.keyword)) {

            this.keyword = keyword;
            reload();
        } else {

            loadData();
        }
    }

    /**
     * Works like onPageSelected, but an unchanged keyword does nothing even when the list is
     * empty; keyword must not be null.
     */
    @Override
    public void search(String keyword) {

        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            reload();
        }
    }

    /**
     * Declares three methods for a host: one returning an ImageFetcher, one taking a user id
     * string and one taking a VideoData.
     */
    public interface Callbacks {

        public ImageFetcher onGetImageFetcher();

        public void onConnected(String userId);

        public void onVideoSelected(VideoData link);


    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
    }

    /**
     * Moves the pull-to-refresh spinner to start at toolbarHeight and end 100 pixels lower,
     * without scaling; a height of 168 gives a range of 168 to 268. The call needs the layout from
     * onCreateView.
     */
    @Override
    public void setToolbarHeight(int toolbarHeight) {

        mSwipeRefreshLayout.setProgressViewOffset(false, toolbarHeight, toolbarHeight + 100);
    }

}

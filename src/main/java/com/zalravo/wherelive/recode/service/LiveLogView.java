/*
 * Shows a scrolling list of live streaming log entries, newest first, with a capped size. addLog
 * feeds entries to a private adapter, which inserts each at the front of its list and drops the
 * entry at the end when the list is full. When the main window listener is set, the view adopts
 * the listener's stored log list, and onDestory passes the adapter's list back through
 * setLiveLogs. Rows whose message is a watch link open it on tap, and every row copies its message
 * on long press; both actions are offered only in the pro version.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.service.MainWindow.MainWindowCallbackListener;
import com.zalravo.wherelive.vo.LiveLogVo;

import java.util.ArrayList;
import java.util.List;

public class LiveLogView extends LinearLayout {
	private final YWMLog logger = new YWMLog(LiveLogView.class);
	
	/**
	 * The check in addLog runs before adding, so the list can hold one entry more than this.
	 */
	private final int MAX_ITEM_COUNT = 100;
	private ListView mListView;
	private LogListAdapter mLogListAdapter;
	
	private LiveLogViewCallbackListener liveLogViewCallbackListener;
	private MainWindowCallbackListener mainWindowCallbackListener;
	
	/**
	 * Lets a host react when setVisible changes the log's visibility.
	 */
	public interface LiveLogViewCallbackListener {
		public void onLogVisibilityChanged(int visibility);
	}

	public LiveLogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	public LiveLogView(Context context) {
		super(context);
		
		initialize(context);
	}
	
	private void initialize(Context context) {

		LayoutInflater.from(context).inflate(R.layout.live_log, this, true);
		
		mListView = (ListView) findViewById(R.id.listview);
		
		mLogListAdapter = new LogListAdapter();
		mListView.setAdapter(mLogListAdapter);
	}
	
	public int getItemCount() {
		return mLogListAdapter.getCount();
	}
	
	public void addLog(LiveLogVo vo) {
		// Worked case: with 101 entries, 101 > 100 removes the entry at the end, then the new one
		// goes to index 0, leaving 101. With 100 entries nothing is removed and the list grows to
		// 101.
		if (mLogListAdapter.getCount() > MAX_ITEM_COUNT) {
			mLogListAdapter.removeOldItem();
		}
		
		mLogListAdapter.addItem(vo);
	}
	
	public void setVisible(int value) {
		// The callback then receives the same value; calling setVisibility directly would skip it.
		setVisibility(value);
		if (liveLogViewCallbackListener != null) {
			liveLogViewCallbackListener.onLogVisibilityChanged(value);
		}
	}
	
	/**
	 * Because addItem inserts at index 0, the item at the end of the list is the oldest one kept.
	 * Returns null on an empty list.
	 */
	public LiveLogVo getLastItem() {
		if (mLogListAdapter.getCount() == 0) {
			return null; 
		} else {
			return (LiveLogVo) mLogListAdapter.getItem(mLogListAdapter.getCount() - 1);
		}
	}

	public void setLiveLogViewCallbackListener(LiveLogViewCallbackListener liveLogViewCallbackListener) {
		this.liveLogViewCallbackListener = liveLogViewCallbackListener;
	}
	
	public void setMainWindowCallbackListener(MainWindowCallbackListener mainWindowCallbackListener) {
		// Loads the listener's stored logs before keeping the listener; a null list leaves the
		// current entries. The adapter then holds the list object returned by getLiveLogs, so
		// later additions go into that same list.
		if (mLogListAdapter != null) {
			List<LiveLogVo> historyItems = mainWindowCallbackListener.getLiveLogs();
			if (historyItems != null) {
				mLogListAdapter.setItems(mainWindowCallbackListener.getLiveLogs());
			}
		}
		
		this.mainWindowCallbackListener = mainWindowCallbackListener;
	}
	
	private boolean isProVersion() {
		return ((GlobalApplication)getContext().getApplicationContext()).isProVersion();
	}
	
	/**
	 * Hands the adapter's current list, newest first, to the listener through setLiveLogs.
	 */
	public void onDestory() {
		if (mLogListAdapter != null) {
			mainWindowCallbackListener.setLiveLogs(mLogListAdapter.getItems());
		}
	}
	
	/**
	 * Kept in each row's tag so recycled rows skip the findViewById lookup.
	 */
	private class ViewHolder {
		private TextView text_msg;
	}
	
	private class LogListAdapter extends BaseAdapter {
		/**
		 * Newest entry sits at index 0 and the oldest at the end; setItems may replace this with
		 * the listener's list.
		 */
		private List<LiveLogVo> items = new ArrayList<LiveLogVo>();
	    private LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    public LogListAdapter() {
	    	
	    }
	    
	    /**
	     * Removes the last index, which holds the oldest entry given front insertion. Does nothing
	     * on an empty or null list.
	     */
	    public void removeOldItem() {
	    	if (items != null && items.size() > 0) {
	    		items.remove(items.size() - 1);
	    	}
	    }

	    public void addItem(LiveLogVo vo) {
            items.add(0, vo); // 최신 항목을 맨 앞에 추가
            notifyDataSetChanged();
	        
	    }

		@Override
		public int getCount() {
			// Covers a null list handed to setItems.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		public List<LiveLogVo> getItems() {
			return items;
		}
		
		public void setItems(List<LiveLogVo> list) {
            this.items = list;
            notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Uses getRegDate as the row id, so entries with equal values share an id.
			return items.get(position).getRegDate();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.live_log_list_item, null);
				holder = new ViewHolder();
				
				holder.text_msg = (TextView) view.findViewById(R.id.text_msg);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final LiveLogVo vo = items.get(position);
			
			// Rows are recycled, so the tap listener and underline left by an earlier link row are
			// cleared before this row is styled.
			holder.text_msg.setOnClickListener(null);
			// Entries with an exception get the red selector. When getRegDate is 0 only the
			// message is shown, where a null message prints as "null" through the concatenation;
			// otherwise the entry's own formatting is used.
			if (vo.getException() != null) {
				if ( (holder.text_msg.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG)  > 0) {
					holder.text_msg.setPaintFlags(holder.text_msg.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
				holder.text_msg.setTextColor(getResources().getColorStateList(R.drawable.selector_link_red));
				
				if (vo.getRegDate() == 0) {
					holder.text_msg.setText("" + vo.getMessage());
				} else {
					holder.text_msg.setText(vo.toString(getContext()));
				}
			} else if (vo.getMessage().startsWith("http://www.youtube.com/watch?v=")) {
				holder.text_msg.setPaintFlags(holder.text_msg.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				holder.text_msg.setTextColor(getResources().getColorStateList(R.drawable.selector_link));
				
				holder.text_msg.setText(vo.getMessage());
				holder.text_msg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Users without the pro version get the pro feature dialog instead.
						if (isProVersion()) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getWatchUri()));
							IntentHandler.startPendingIntent(getContext(), intent);
						} else {
							mainWindowCallbackListener.showProFeatureDialog();
						}
					}
				});
			} else {
				if ( (holder.text_msg.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG)  > 0) {
					holder.text_msg.setPaintFlags(holder.text_msg.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
				
				holder.text_msg.setTextColor(getResources().getColorStateList(R.drawable.selector_link_transparent));
				
				if (vo.getRegDate() == 0) {
					holder.text_msg.setText("" + vo.getMessage());
				} else {
					holder.text_msg.setText(vo.toString(getContext()));
				}
			}
			
			// Set on every row, link or not. Returning true consumes the long press so no click
			// follows it.
			holder.text_msg.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (isProVersion()) {
						Common.copyToClipboard(getContext(), vo.getMessage(), null);
						Common.toast(getContext(), AndroidUtil.getString(getContext(), R.string.message_clipboard_success), Toast.LENGTH_SHORT);
					} else {
						mainWindowCallbackListener.showProFeatureDialog();
					}
					return true;
				}
			});
			
			return view;
		}
	}
}

/*
 * Fetches the user's badges with one request and shows them in a three-column grid with
 * pull-to-refresh. Parsed BadgeBean objects are appended to a MedalAdapter, wrapped by
 * LRecyclerViewAdapter for the header and footer. mCurrentCounter links the loading steps: refresh
 * resets it and clears the adapter, addItems increases it, and the load-more listener reads it to
 * decide between fetching and showing the "no more" footer.
 */
package cn.com.elnetor.app.itasktour.achieve;

import androidx.recyclerview.widget.GridLayoutManager;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;
import cn.com.elnetor.app.itasktour.view.rvadapter.MedalAdapter;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章
 * 
 */

public class AchieveMedalFrag extends BaseFragment implements HttpRequestHelperListenr{

	private LRecyclerView mRecyclerView = null;
	private boolean isRefresh = false;
	private MedalAdapter mMedalAdapter = null;
	private static int mCurrentCounter = 0;
	private MultiStateView multiStateView;
	private int mPageSize = 20;
	private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_achieve_medal;
	}

	@Override
	protected void initWidget(View root) {
		

		mRecyclerView = (LRecyclerView) root.findViewById(R.id.rv_achieve_medal);
		// 设置布局管理器
		GridLayoutManager manager = new GridLayoutManager(mContext, 3);
		mRecyclerView.setLayoutManager(manager);

		//init the adapter;
		mMedalAdapter = new MedalAdapter(mContext);
		//wrap for footview
		mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(mContext));
		mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMedalAdapter);

		
		mRecyclerView.setAdapter(mLRecyclerViewAdapter);

		mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, android.R.color.white);
		mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
		mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
		mRecyclerView.setHasFixedSize(false);
		// Empties the adapter and resets the counter before the first request, because the static
		// counter and any earlier state may persist between instances.
		mMedalAdapter.clear();
		mCurrentCounter = 0;
		
		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mCurrentCounter = 0;
				mMedalAdapter.clear();
				isRefresh = true;
				requestData();
			}
		});

		mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The badge list is not paged, so another request is made only while nothing has
				// been loaded; otherwise the footer switches to "no more".
				if (mCurrentCounter == 0) {
					requestData();
				} else {
					mRecyclerView.setNoMore(true);
				}
			}
		});


	
	}

	@Override
	protected void initData() {
		multiStateView = (MultiStateView)mRoot.findViewById(R.id.multiStateView);
		// state 1: error view, state 0: content view
		multiStateView.getView(1).findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestData();
					}
				});
		// Content state first, so the grid is visible while the first request runs.
		multiStateView.setViewState(0);
		requestData();
	}

	
	private void requestData() {
		// Every response to this request is delivered to onSuccess, onError or onBadNetwork on
		// this fragment.
		HttpRequestHelper.getInstance().getMyBadges(this);
	}
	/**
	 * Gson fills these public fields by matching JSON keys to field names, so renaming a field
	 * stops that key from being read.
	 */
	public class BadgeBean{
		
		public String description;
		public int id;
		public String img;
		public String name;
		public String normalImg;
		public String source;
		public boolean active;
	
	
	}

	private void addItems(ArrayList<BadgeBean> list) {
		mMedalAdapter.addAll(list);
		mCurrentCounter += list.size();
	}
	private void notifyDataSetChanged() {
		mLRecyclerViewAdapter.notifyDataSetChanged();
	}
	@Override
	public void onRequest(String url, boolean isLocal) {
		if (!isLocal)
			multiStateView.setViewState(1);
	}

	@Override
	public void onSuccess(String response, String url, int actionID) {
		// There is no URL check, so every successful response to this listener is parsed as a
		// badge array.
		multiStateView.setViewState(0);
		ArrayList<BadgeBean> newList = new ArrayList<>();
		
		try {
			JSONArray array;
				array = new JSONArray(response);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				BadgeBean badgeBean = TasktourApplication.getGson().fromJson(object.toString(), BadgeBean.class);
				newList.add(badgeBean);
				
			}
			// state 2: empty view
			if(length==0){
				// An empty array switches to the empty view, but the steps below still run, so the
				// refresh still completes.
				multiStateView.setViewState(2);
			}
			addItems(newList);
			// The page size is reported instead of the number of parsed badges, so the footer's
			// state depends on 20, not on what was received.
			mRecyclerView.refreshComplete(mPageSize);
			notifyDataSetChanged();


		} catch (JSONException e) {
			// On a parse failure the stack trace is printed and the view stays in the content
			// state set above.
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String errorMsg, String url, int actionID) {
		
	}

	@Override
	public void onBadNetwork(String url) {
		
	}


}

package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import android.view.View;

/**
 * 自定义会话列表
 *
 */
public interface CustomConversationFragmentAdvice {

	/**
	 * 点击搜索框的的处理
	 * @return 返回false则使用SDK中自带的搜索功能类{@link com.alibaba.mobileim.contact.SearchActivity}，不需要搜索则返回true，可以自行处理搜索事务
	 */
	public boolean onBeginSearch(Fragment conversationFragment);

	/**
	 * 接入方要添加的会话列表header视图，对应{@link IYWConversationService#addConversationHeaderView(View)}
	 * @return
	 * 返回null表示不加，不为null的视图会自动添加到listView
	 */
	public View getCustomSearchView(Fragment conversationFragment, View.OnClickListener searchViewOnClickListener);

	/**<pre>
	 * “前缀+名称”式搜索时，前缀的数据设定
	 *
	 * 示例
	 * @code
	 * public boolean initSearchData() {
	 * 	prefixlist.add("customizedName-");
	 *
	 * 	id2PrefixMap.put(120101992628208554L, "FirstName ");
	 * 	prefixVideoSet.add(120101992628208554L);
	 * 	return true;
	 * }
	 * </pre>
	 * @param  conversationFragment SDK中的会话列表Fragment，可以通过它获得Activity的引用
	 * @return 返回值表示是否设定了搜索前缀，返回false则自动将conversation title作为设定值
	 */
	public boolean initSearchData(Fragment conversationFragment);

	/**
	 * 设定该搜索界面是否需要进行搜索处理操作。若需要搜索，则会将用户输入的搜索信息回调给{@link com.alibaba.mobileim.channel.util.OnSearchHintTextChangeListener#onSearchHintTextChange(String)}（返回false的方式）。<br>
	 * <pre>
	 * 典型业务场景：需要搜索者和被搜索者协商后，才能查看被搜索者信息。点击后会弹出“对话框”通知被搜索者的用户是否允许他查看，用户允许，搜索者才可以对之进行搜索、查看。
	 *
	 * 注：
	 * （1）返回true，则不会再进后续的搜索流程，搜索框也不会有任何对用户搜索数据的显示。<br>
	 * （2）返回false，则走正常的搜索流程，弹出水平列表框，显示符合条件的搜索结果，并且回调OnSearchHintTextChangeListener
	 * （3）这个点在搜索框点击弹出入口中使用。IMSDK提供了一个默认的SearchUtility.getSearchActivity方法返回一个搜索界面，想要自己的搜索界面生效的话，请参考该方法来返回你自己的搜索界面，如果不想使用此搜索界面的话，请在这里返回true来做自己的搜索界面
	 *  </pre>
	 *
	 * @return
	 */
	public boolean enableSearchConversations(Fragment conversationFragment);
}

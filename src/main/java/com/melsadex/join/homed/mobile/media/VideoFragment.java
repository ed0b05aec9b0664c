/*
 * Shows one node of a category tree: a breadcrumb of its ancestors, up to two rows of
 * child-category labels, and a paged list of programs whose title header slides away as the list
 * scrolls. The node arrives as a Serializable argument, and onCreateView wires the views. Each
 * onResume posts a measurement of the header, sizes a blank list header to match, then builds the
 * adapters on the first pass. ProgramEndlessAdapter pulls 20-item pages through getData and
 * appends them to ProgramAdapter, which binds rows and opens the screen that fits each item type.
 * Tapping a breadcrumb or a label replaces this fragment in R.id.fragment_program with one built
 * for another node, while scroll events move headerTop and an idle scroll animates the header
 * fully in or out.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.EndlessAdapter;
import cn.ipanel.android.widget.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.DownloadActivity;
import com.melsadex.join.homed.mobile.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.ReadNewsActivity;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.ListViewScrollObserver;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.ShareToFamilyDialog;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoFragment extends BaseFragment{

    HorizontalListView titleListView;
    private TextView back;
    private TextView filter;
    public static String TAG = VideoFragment.class.getSimpleName();
    /**
     * Background colors for channel (type 1) posters, taken in turn by ProgramAdapter so that
     * neighbouring channel rows differ.
     */
    public static int[] COLORS = { -1141205, -7554740, -3309905, -11421721, -3239956, -11748941, -1072207, -2051762};
    List<TypeListObject.TypeChildren> mChildLists;//记录所有频道的标签数
    
    HFreeListView mListView;
    ProgramAdapter pAdapter;
    
    /**
     * Node this fragment displays; read from the "type" argument in onCreateView and used for the
     * breadcrumb, the labels and the label id sent to the server.
     */
    TypeListObject.TypeChildren mTypeTreeItem;
    
    private View titleView;
    
    /**
     * Current top margin of titleView in pixels; onNewScroll and animateHeader keep it between
     * -headerHeight (fully hidden) and 0 (fully shown).
     */
    private int headerTop;
    /**
     * Measured height of titleView, set in the runnable posted by updateView; it stays zero until
     * that runs.
     */
    private int headerHeight;
    
    /**
     * Last value given to snap; starts true. Idle scrolling settles the header only while this is
     * false.
     */
    private boolean snapped = true;
    /**
     * Direction of the last non-zero, clamped header move; decides between hiding and showing when
     * scrolling stops.
     */
    private boolean scrollingUp;
    
    private float density;
    
    /**
     * Blank list header as tall as titleView, so the first row starts below the overlaid header
     * instead of under it.
     */
    private View dummyHeader;

    
    /**
     * Null until the first showData; once set, later resumes refresh the rows instead of
     * rebuilding the adapters.
     */
    ProgramEndlessAdapter endlessAdapter = null;
    
    private static final long ANIMATION_DURATION = 400;
    
    /**
     * Running header animation, kept so cancelAnimation can stop it before a manual scroll moves
     * the header.
     */
    private Animation animation;
    
    /**
     * The header's own params object, changed in place and reapplied so each new topMargin reaches
     * layout.
     */
    private FrameLayout.LayoutParams realHeaderLayoutParams;

    /**
     * Breadcrumb names from the root down to the current node, rebuilt by initTitle.
     */
    List<String> mList = new ArrayList<String>();
    /**
     * Container that receives the label rows built by addView.
     */
    private LinearLayout layout;
    
    /**
     * Stores the node under the "type" key as a Serializable, which onCreateView reads back; every
     * navigation in this class builds its fragment here.
     */
    public static VideoFragment createFragment(TypeListObject.TypeChildren title){
        VideoFragment fragment = new VideoFragment();
        Bundle b = new Bundle();
        b.putSerializable("type", title);
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTypeTreeItem = (TypeListObject.TypeChildren) getArguments().getSerializable("type");
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        
        // Density scales the label row height in addView: 50dp at density 2 gives 100px.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        
        initView(view);
        
        return view;
    }
    
    public void initView(View view){
        back = (TextView) view.findViewById(R.id.title2_back);
      Icon.applyTypeface(back);
        titleListView = (cn.ipanel.android.widget.HorizontalListView) view.findViewById(R.id.title2_list);
        filter = (TextView) view.findViewById(R.id.title2_right);
        filter.setVisibility(View.INVISIBLE);
        
        titleView = view.findViewById(R.id.video_title);
        realHeaderLayoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
        mListView = (HFreeListView) view.findViewById(R.id.video_listView);
        layout = (LinearLayout) view.findViewById(R.id.labelView);

        initTitle();
        // Label rows are built only when the node has children; otherwise the container is removed
        // from layout.
        if(mTypeTreeItem.getChildren()!=null&&mTypeTreeItem.getChildren().size()>0){
            showLabel();
        }else{//不存在
            layout.setVisibility(View.GONE);
        }
       
        // The observer reports vertical deltas. Each one is applied to the header at once, and
        // snap records whether headerTop now equals the reported scroll position.
        ListViewScrollObserver observer = new ListViewScrollObserver(mListView);
        observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
            @Override
            public void onScrollUpDownChanged(int ty , int scrollPosition, boolean firstScroll) {
                onNewScroll(ty);
                snap(headerTop == scrollPosition);
            }

            @Override
            public void onScrollIdle() {//手指话动止
                // When scrolling stops with the header part-way, the move finishes in the last
                // direction: up hides the header, down shows it.
                if (!snapped) {
                    if(headerTop<=0&&headerTop>-headerHeight){
                        if (scrollingUp) {
                            hideHeader();
                        } else {
                            showHeader();
                        }
                    }
                }
            }
        });
       
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
    
    /**
     * Work is posted because getMeasuredHeight is zero until titleView has been measured. The
     * first run adds dummyHeader at that height, and later runs only resize it, so repeated
     * resumes never stack headers. showData runs afterwards, so on the first pass the header is
     * added before the adapter is set.
     */
    void updateView(){
        titleView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = titleView.getMeasuredHeight();
                System.out.println("headerHeight: "+titleView.getMeasuredHeight());
                if (dummyHeader == null) {
                    dummyHeader = new View(MobileApplication.sApp);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
                    dummyHeader.setLayoutParams(params);
                    mListView.addHeaderView(dummyHeader);
                } else {
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) dummyHeader.getLayoutParams();
                    params.height = headerHeight;
                    dummyHeader.setLayoutParams(params);
                }
                showData();
            }
        });
    }
    
    /**
     * Walks parent links from the current node up to the root, then reverses the list so it reads
     * root first: for a chain A > B > C, mList becomes [A, B, C].
     */
    public void initTitle(){
        mList.clear();
        TypeListObject.TypeChildren title = mTypeTreeItem;
        while(title!=null){
            mList.add(title.getName());
            title = title.getParentTypeChildren();
        }
        Collections.reverse(mList);
        
        titleListView.setAdapter(new HorizontalListViewAdapter(mList));
        // With [A, B, C], tapping A opens the root A and tapping C opens its parent B; tapping B
        // matches neither branch. With a single entry, position 0 is also the last, and because
        // there is no parent nothing happens.
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to the root, which is found again by climbing from the current
                // node.
                if(position == 0 && mList.size() > 1){
                    TypeListObject.TypeChildren temp = mTypeTreeItem;
                    while(temp.getParentTypeChildren()!=null){
                        temp = temp.getParentTypeChildren();
                    }
                    VideoFragment fragment = createFragment(temp);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
                }
                else if(position == mList.size() - 1){
                    if(mTypeTreeItem.getParentTypeChildren()!=null){
                        TypeListObject.TypeChildren temp = mTypeTreeItem.getParentTypeChildren();
                        VideoFragment fragment = createFragment(temp);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
                    }
                }
            }
        });
    }
    
    /**
     * The null check covers the posted runnable running after the fragment has left its activity.
     * The adapter pair is built once over an empty list, and no page is fetched here: loading
     * starts from the endless adapter. Later calls only redraw rows, which shows play counts
     * fetched after returning from a player.
     */
    private void showData() {
        if(getActivity()!=null){
            if(endlessAdapter==null) {
                pAdapter = new ProgramAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>());
                endlessAdapter = new ProgramEndlessAdapter(getActivity(), pAdapter, R.layout.push_textview, mTypeTreeItem.getId());
                mListView.setAdapter(endlessAdapter);
            }else{
                pAdapter.notifyDataSetChanged();
            }
        }
        
    }


    /**
     * Binds program rows and routes taps by item type. colorCount only grows, so channel colors
     * follow the order in which rows are bound, not their position.
     */
    class ProgramAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> {
        int colorCount = 0;
        public ProgramAdapter(Context context, List<ProgramListObject.ProgramListItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // MyView holds the child views on the row's tag, so recycled rows skip findViewById.
            MyView view ;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
                view = new MyView();
                view.poster = (RatioImageView) convertView.findViewById(R.id.poster);
                view.name = (TextView) convertView.findViewById(R.id.name);
                view.score = (TextView) convertView.findViewById(R.id.score);
                view.desc = (TextView) convertView.findViewById(R.id.desc);
                view.play_times = (TextView) convertView.findViewById(R.id.play_times);
                view.play_icon = (TextView) convertView.findViewById(R.id.play_icon);
              Icon.applyTypeface(view.play_icon);
                view.cache = (Button) convertView.findViewById(R.id.cache);
                view.gohome = (Button) convertView.findViewById(R.id.gohome);
                
                convertView.setTag(view);
            } else {
                view = (MyView) convertView.getTag();
            }
            // The listeners below capture data, so each tap acts on the item bound at that moment
            // even though the row view is reused.
            final ProgramListObject.ProgramListItem data = getItem(position);
            view.name.setText(data.getName());
            // Score is stored in tenths: 85 shows as 8.5.
            view.score.setText(""+(double)data.getScore()/10);
            // Clearing first keeps a recycled row from showing the previous item's poster while
            // the new one loads, or when this item has no URL.
            view.poster.setImageDrawable(null);
            view.desc.setText(data.getDesc());
            // Type 8 items open as news, so score and play count are hidden; every other type sets
            // them back to visible because the row may have been recycled.
            if(data.getType() == 8){
                view.score.setVisibility(View.INVISIBLE);
                view.play_times.setVisibility(View.INVISIBLE);
            }else{
                view.score.setVisibility(View.VISIBLE);
                view.play_times.setVisibility(View.VISIBLE);
            }
            
            // Play counts are fetched from the server only for the row whose series matches
            // ProgramActivity.selectedID, which the row click below sets. Other rows show the
            // count already held in the item. The reply is shown only while the view still holds
            // this item.
            view.play_times.setTag(data);
            if(!TextUtils.isEmpty(ProgramActivity.selectedID) && ProgramActivity.selectedID.equals(data.getSeries_id())){
                if(data.getType()==2||data.getType()==98||data.getType()==4||data.getType()==99){
                    
                    String connectUrl = Config.SERVER_SLAVE+"media/series/get_info";
                    RequestParams params = new RequestParams();
                    params.put("accesstoken", Config.access_token);
                    params.put("seriesid", data.getSeries_id());
                    params.put("pageidx", "1");
                    params.put("pagenum", "300");
                    params.put("deviceid", ""+Config.deviceid);
    
                    final MyView mView = view;
                    JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params, new JSONApiHelper.StringResponseListener() { // 1.connect to server
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {//2.updateUI
                                System.out.println("getdata: "+response);
                                Gson gson = new GsonBuilder().create();
                                final SeriesInfoListObject movieSeriesData = gson.fromJson(response, SeriesInfoListObject.class);

                                if(mView.play_times.getTag() == data)
                                    mView.play_times.setText(movieSeriesData.getTimes()+"次");
                                // The count is also stored on the item, so it stays with the data
                                // even after the view has moved on to another item.
                                data.setTimes(movieSeriesData.getTimes());
                            }
                        }
                    });
                }else if(data.getType()==5){
                    String connectUrl = Config.SERVER_SLAVE+"media/music/get_info?accesstoken="+Config.access_token+"&postersize=1280x720&musicid="+data.getId();
                    final MyView mView = view;
                    JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, connectUrl, null, new JSONApiHelper.StringResponseListener() { // 1.connect to server
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {//2.updateUI
                                System.out.println("getdata: "+response);
                                Gson gson = new Gson();
                                MusicDetail musicDetail = gson.fromJson(response, MusicDetail.class);
                                if(mView.play_times.getTag() == data)
                                    mView.play_times.setText(musicDetail.getTimes()+"次");
                                data.setTimes(musicDetail.getTimes());
                            }
                        }
                    });
                    
                }
                
            }else{
                // Rows that don't match the selected series show the count already on the item,
                // which may be one saved by an earlier fetch.
                view.play_times.setText(data.getTimes()+"次");
            }
            
            if(data.getType()==1) {
                // Channel posters get a cycling background color and are fitted inside; all other
                // types fill the poster with a shared background and are cropped.
                view.poster.setBackgroundColor(COLORS[colorCount++ % COLORS.length]);
                view.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }else{
                view.poster.setBackgroundResource(R.drawable.bg_item);
                view.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Poster width is 90dp divided by a per-type aspect factor. At density 2, type 4 with
            // definition 1 gives 180/0.56 = 321px, any other type 4 gives 229px, and every other
            // type gives 160px.
            ViewGroup.LayoutParams lp = view.poster.getLayoutParams();
            if(data.getType() == 4 ){
                if(data.getDefinition() == 1){//是否为高清
                    lp.width = (int) (90 * view.poster.getResources().getDisplayMetrics().density/0.56);
                }else{
                    lp.width = (int) (90 * view.poster.getResources().getDisplayMetrics().density/0.7857);
                }
            }else{
                lp.width = (int) (90 * view.poster.getResources().getDisplayMetrics().density/1.125);
            }
            view.poster.setLayoutParams(lp);
            // Type 9 uses the second poster URL and the rest use the primary one; no load starts
            // when the chosen URL is empty.
            if (data.getType() == 9) {//监控用推荐海报
                if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getSecondPostUrl()))
                    SharedImageFetcher.getSharedFetcher(view.poster.getContext()).loadImage(data.getPoster_list().getSecondPostUrl(), view.poster);
            } else {
                if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl()))
                    SharedImageFetcher.getSharedFetcher(view.poster.getContext()).loadImage(data.getPoster_list().getPostUrl(), view.poster);
            }
            
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the series here makes this row fetch its play count again the next
                    // time it is bound.
                    ProgramActivity.selectedID = data.getSeries_id();
                    // Any type not handled below is ignored on tap.
                    if(data.getType() == 4 || data.getType() == 99){
                        //电视剧
                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("series_id", data.getSeries_id());
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    }else if(data.getType() == 2||data.getType() == 98){
                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("type", 98);
                        intent.putExtra("series_id", data.getSeries_id()); //电影，没有分集的概念
                        // vodid is added only when the item's id differs from its series id, so
                        // the player opens that specific video.
                        if(!data.getSeries_id().equals(data.getId())){
                            intent.putExtra("vodid", data.getId());
                        }
                        startActivity(intent);
                    }else if(data.getType() == 8 ){
                        Intent intent = new Intent(getActivity(), ReadNewsActivity.class);
                        intent.putExtra("news_id", data.getId()); 
                        startActivity(intent);
                    }else if(data.getType() == 1 ){
                        Intent intent = new Intent(getActivity(), EpgActivity.class);
                        intent.putExtra("type", EpgActivity.EVENT_LIST);
                        intent.putExtra("channel_id", data.getId());
                        intent.putExtra("channel_name", data.getName());
                        intent.putExtra("channel_defination", data.getDefinition());
                        startActivity(intent);
                    }else if(data.getType() == 5){
                        if(Config.islogin==0){
                            showTip("登录之后才能播放，请先登录！");
                        }else{
                            MusicPlayObject object = new MusicPlayObject();
                            List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<MusicPlayObject.MusicPlayItem>();
                            // The playlist holds every type-5 item already loaded into this
                            // adapter, in list order; pages not yet fetched are left out.
                            for(int i = 0 ; i<getCount(); i++){
                                ProgramListObject.ProgramListItem programitem = getItem(i);
                                if(programitem.getType() ==5){
                                    MusicPlayObject.MusicPlayItem item = new MusicPlayObject.MusicPlayItem(programitem);
                                    musicLists.add(item);
                                }
                            }
                            object.setList(musicLists);
                            
                            Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                            intent.putExtra("musicid", data.getId());
                            intent.putExtra("musicobject",object); //播放当前节目列表歌曲
                            startActivity(intent);
                        }
                    }else if (data.getType() == 9) {
                        Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
                        intent.putExtra("channelid", data.getId());
                        startActivity(intent);
                    } else if (data.getType() == 7) { //音频专辑
                        showTip("专辑正在开发中，请在后续版本中体验");
                    }
                }
            });
            
            view.cache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloading and sharing both require login; a logged-out tap shows the login
                    // dialog instead.
                    if(Config.islogin==0){
                        showLoginDialog();
                    }else{
                        if(data.getType() == 2 || data.getType() == 98){
                            Intent intent = new Intent(getActivity(), DownloadActivity.class);
                            intent.putExtra("series_id", data.getSeries_id()); //电影，没有分集的概念
                            intent.putExtra("download_type", 1);
                            startActivity(intent);
                        }else if(data.getType() == 4 || data.getType() == 99){//电视剧，有分集的概念
                            Intent intent = new Intent(getActivity(), DownloadActivity.class);
                            intent.putExtra("series_id", data.getSeries_id());
                            // For series, download_type depends only on how the length of
                            // series_idx compares with 8.
                            if(data.getSeries_idx().length()==8){//这里表示只有一季，直接去看分集
                                intent.putExtra("download_type", 2);
                            }else if(data.getSeries_idx().length()<8){//这里表示有一季，并且未获取到用户最后点击位置
                                intent.putExtra("download_type", 3);
                            }else if(data.getSeries_idx().length()>8){//这里表示有一季，并且获取到用户最后点击位置
                                intent.putExtra("download_type", 4);
                            }
                            startActivity(intent);
                        }else{
                            showTip(data.getName() + " 暂不支持下载");
                        }
                    }
                }
            });
            
            view.gohome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Config.islogin==0){
                        showLoginDialog();
                    }else{
                        ShareToFamilyDialog dialog = ShareToFamilyDialog.createFragment(data.getId(), data.getName());
                        dialog.show(getFragmentManager(), "ShareToFamilyDialog");
                    }
                }
            });

            return convertView;
        }

        class MyView {
            RatioImageView poster;
            TextView name;
            TextView score;
            TextView desc;
            TextView play_times;
            TextView play_icon;
            Button cache;
            Button gohome;
        }
    }

    /**
     * Pages the program list: each request fetches the next page for the label id, and a non-empty
     * result is appended to the wrapped ProgramAdapter.
     */
    class ProgramEndlessAdapter extends EndlessAdapter {
        List< ProgramListObject.ProgramListItem> tempList;
        /**
         * Next page to request, starting at 1.
         */
        int index = 1;
        int typeId;
        boolean lastAppend = false;

        public ProgramEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, int type) {
            super(context, wrapped, pendingResource);
            setType(type);
        }
        
        public void setType(int type){
            typeId = type;
        }
        
        public void setIndex(int i){
            index = i;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            System.out.println("---------------------cacheInBackground");
            // index++ passes the current page and then advances, so calls ask for pages 1, 2, 3
            // and so on; a failed or empty page still advances the counter. Returning false for a
            // null or empty page tells EndlessAdapter there is no more data.
            tempList = getData(typeId ,index++);
            return (tempList != null && tempList.size() != 0);
        }

        @Override
        protected void appendCachedData() {
            // Only non-empty pages are added to the list.
            if (tempList != null && tempList.size() > 0) {
                System.out.println("-----appendCachedData");
                ((ProgramAdapter) getWrappedAdapter()).addAll(tempList);
                ((ProgramAdapter) getWrappedAdapter()).notifyDataSetChanged();
            }
        }
        
        /**
         * Empties the list and restarts paging from page 1.
         */
        public void resetData(){
            ((ProgramAdapter)getWrappedAdapter()).clear();
            setIndex(1);
            restartAppending();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the header is measured again and the rows are redrawn after
        // returning from another screen.
        updateView();
        super.onResume();
    }

    /**
     * Applies a scroll delta to the header, clamped so headerTop stays in [-headerHeight, 0]. With
     * headerHeight 120 and headerTop -100, a delta of -50 is cut to -20 and leaves -120. With
     * headerTop -30, a delta of +50 is cut to +30 and leaves 0.
     */
    private void onNewScroll(int delta) {
        // A running animation would overwrite headerTop on its next frame, so it is stopped first.
        cancelAnimation();
        if (delta > 0) {// scroll down
            if (headerTop + delta > 0) {
                delta = -headerTop;
            }
        } else if (delta < 0) {// scroll up
            if (headerTop + delta < -headerHeight) {
                delta = -(headerHeight + headerTop);
            }
        } else {
            // A zero delta returns early and leaves scrollingUp unchanged.
            return;
        }
        // Direction uses the clamped delta: once the header is fully shown, further downward
        // deltas become 0 and count as not up.
        scrollingUp = delta < 0;
        headerTop += delta;
        // Layout is requested only when the margin actually changes, which stops happening once
        // the header is pinned at either end.
        if (realHeaderLayoutParams.topMargin != headerTop) {
            realHeaderLayoutParams.topMargin = headerTop;
            Log.v(TAG, "topMargin=" + headerTop);
            titleView.setLayoutParams(realHeaderLayoutParams);
        }
    }

    /**
     * Notifies a registered listener only when the state changes, not on every scroll event.
     */
    private void snap(boolean newValue) {
        if (snapped != newValue) {
            snapped = newValue;
            if (onSnappedChangeListener != null) {
                onSnappedChangeListener.onSnappedChange(snapped);
            }
            Log.v(TAG, "snapped=" + snapped);
        }
    }
    
    private void showHeader() {
        animateHeader(headerTop, 0);
    }

    private void hideHeader() {
        animateHeader(headerTop, -headerHeight);
    }

    /**
     * Animates headerTop from startTop to endTop by rewriting the top margin on each frame.
     * Duration is proportional to distance: with headerHeight 120 and headerTop -30, showing moves
     * 30px in 30/120*400 = 100ms, while hiding moves -90px, giving -300, which becomes 300ms.
     */
    private void animateHeader(final float startTop, final float endTop) {
        Log.v(TAG, "animateHeader");
        cancelAnimation();

        final float deltaTop = endTop - startTop;

        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame also updates headerTop, so a later scroll or snap continues from
                // wherever the animation left the header.
                headerTop = (int) (startTop + deltaTop * interpolatedTime);
                realHeaderLayoutParams.topMargin = headerTop;
                titleView.setLayoutParams(realHeaderLayoutParams);
            }
        };

        long duration = (long) (deltaTop / headerHeight * ANIMATION_DURATION);

        animation.setDuration(Math.abs(duration));

        titleView.startAnimation(animation);
    }

    /**
     * Clearing the animation on titleView stops further applyTransformation calls; dropping the
     * reference makes repeat calls do nothing.
     */
    private void cancelAnimation() {
        if (animation != null) {
            titleView.clearAnimation();
            animation = null;
        }
    }
    
    /**
     * Called by snap when set; while it is null, snap changes are only logged.
     */
    private OnSnappedChangeListener onSnappedChangeListener;
    
    public static interface OnSnappedChangeListener {
        public void onSnappedChange(boolean isSnapped);
    }
    
    
    private class HorizontalListViewAdapter extends BaseAdapter{
        private List<String> mTitles = new ArrayList<String>(); 
    
        public HorizontalListViewAdapter(List<String> _titles){
            // Keeps the caller's list object itself, so later changes to mList appear after a data
            // change notification.
            mTitles = _titles;    
        }
        
        public void setData(List<String> _titles){
            this.mTitles = _titles;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mTitles.size();
        }
    
        @Override
        public Object getItem(int position) {
            return mTitles.get(position);
        }
    
        @Override
        public long getItemId(int position) {
            // Position doubles as the id, since entries have no other stable key.
            return position;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            if(rootView == null){
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.label_title, parent, false);
            }
            TextView textView = (TextView)rootView.findViewById(R.id.textview);
            textView.setText(" "+mTitles.get(position)+" x ");
            
            return rootView;
        }
    }
    
    /**
     * Keeps the children except the lookback-channel id and any named 频道, then lays them out. One
     * to five labels fill one row, and six to ten are split into two rows with ceil(n/2) in the
     * first, so 7 gives 4 then 3. With more than ten, only the first ten are shown, as two rows of
     * five.
     */
    public void showLabel() {
        mChildLists = new ArrayList<TypeListObject.TypeChildren>();
        for(TypeListObject.TypeChildren typechild : mTypeTreeItem.getChildren()){
            if(typechild.getId() != Config.TYPE_LOOKBACK_CHANNEL){// 回看下的频道不用显示
                mChildLists.add(typechild);
            }
        }
        if(mChildLists!=null&&mChildLists.size()>0){
            // Matches are collected and removed afterwards, because removing inside the for-each
            // loop would throw a ConcurrentModificationException.
            List<TypeListObject.TypeChildren> deleteChildren = new ArrayList<TypeListObject.TypeChildren>();
            for(TypeListObject.TypeChildren children : mChildLists){
                if (children.getName().equals("频道")) {
                    deleteChildren.add(children);
                }
            }
            mChildLists.removeAll(deleteChildren);
            if (mChildLists.size() <= 5 && mChildLists.size() > 0) {
                addView(mChildLists);
            } else if (mChildLists.size() <= 10 && mChildLists.size() > 5) {
                int count1 = (int) Math.ceil(1.0 * mChildLists.size()/2.0);
                // subList returns views backed by mChildLists; addView only reads them.
                List<TypeListObject.TypeChildren> lists = mChildLists.subList(0, count1);
                addView(lists);
                List<TypeListObject.TypeChildren> lists2 = mChildLists.subList(count1, mChildLists.size());
                addView(lists2);
            } else if(mChildLists.size() > 10){
                List<TypeListObject.TypeChildren> lists = mChildLists.subList(0, 5);
                addView(lists);
                List<TypeListObject.TypeChildren> lists2 = mChildLists.subList(5, 10);
                addView(lists2);
            }
        }
    }

    void addView(List<TypeListObject.TypeChildren> labels) {//最大横向显示五个，大于五个，第二排显示剩余的
        LinearLayout linearLayout = new LinearLayout(getActivity());
        // Row height is 50dp, and each label gets width 0 with weight 1, so the labels share the
        // row equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50*density));
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        for (int i = 0; i < labels.size(); i++) {
            final TextView text = new TextView(getActivity());
            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
            // 1px margins on the left, top and right let the row's line-colored background show
            // between the white labels as dividers.
            text_params.setMargins(1, 1, 1, 0);
            text.setLayoutParams(text_params);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(getResources().getColor(R.color.white));
            text.setText(labels.get(i).getName());
            text.setTextColor(getResources().getColor(R.color.home_header_text_name_color));
            text.setTextSize(14);
            // Font size shrinks as rows get crowded. It is 14 by default, 13 for four labels with
            // names of five or more characters or for five labels with four-character names, and
            // 12 for five labels with names of five or more characters.
            if((labels.size() == 4 && labels.get(i).getName().length() >= 5) || 
                    (labels.size() == 5 && labels.get(i).getName().length() == 4 )){
                text.setTextSize(13);
            }
            if(labels.size() == 5 && labels.get(i).getName().length() >= 5 ){
                text.setTextSize(12);
            }
            
            text.setSingleLine(true);
            // The node is kept in the view's tag and read back on click.
            text.setTag(labels.get(i));
            linearLayout.addView(text);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TypeListObject.TypeChildren temp = (TypeListObject.TypeChildren) text.getTag();
                    // Linking the child to the current node lets the new fragment's breadcrumb and
                    // its position-0 tap climb back through this level.
                    temp.setParentTypeChildren(mTypeTreeItem);
                    VideoFragment fragment = createFragment(temp);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
                }
            });
           
        }
        layout.addView(linearLayout);
    }
    
    /**
     * Fetches one page of up to 20 programs for a label id and page index through a blocking call.
     * It returns null when there is no reply, when the reply has no list, or on any exception, and
     * a null result ends paging.
     */
    private List<ProgramListObject.ProgramListItem> getData(int id , int index) {
        String connectUrl = Config.SERVER_SLAVE + "homed/program/get_list";
        RequestParams params = new RequestParams();
        params.put("sdsize", "162x138");
        params.put("hdsize", "232x138");
        params.put("vodsize", "142x172");
        params.put("chnlsize", "90x90|142x172");
        params.put("appsize", "142x172");
        params.put("musicsize", "196x168");
        params.put("pageidx", ""+index);
        params.put("pagenum", "20");
        params.put("label", id+"");
        params.put("accesstoken", Config.access_token);
        // connectServer
        List<ProgramListObject.ProgramListItem> list = null;
        try {
            String data = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, connectUrl, params);
            // 2.updateUI
            if (data != null) {
                final Gson gson = new GsonBuilder().create();
                ProgramListObject programlist = gson.fromJson(data, ProgramListObject.class);
                
                if(programlist.getList()==null){
                    list = null;
                }else{
                    // The list is cut to total when the server returns more items than it reports:
                    // with total 15 and 20 items, the first 15 are kept.
                    if(programlist.getList().size()>programlist.getTotal()){
                        list = programlist.getList().subList(0, programlist.getTotal());
                    }else{
                        list = programlist.getList();
                    }
                }
            } else {
                System.out.println("no internet");
                // A null reply is treated as having no connection, so the dialog is shown before
                // null is returned.
                showNoInternetDialog();
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
        
    }
    
}

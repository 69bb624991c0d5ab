/*
 * Drives a category tab screen. onCreate reads the source code and category id from the fragment
 * arguments, and onViewCreated then picks one of three requests by that code; each successful
 * response becomes a list of ChannelPage tabs pushed to the view. The cnclass and majors requests
 * share the same response handling, which also stores the items and sort options for the getters
 * and marks the preselected category, and selectItem later moves the selection flag between those
 * items. channelPages is created in onCreate, so onCreate must run before any load.
 */
package classify4;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.meta_classify.fetcher.ClassifyFetcher;
import com.selmero.reader.meta_classify.fragment.ClassIfy2Fragment;
import com.selmero.reader.meta_classify.model.Classify5Info;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Classify2Presenter extends FragmentPresenter<ClassIfy2Fragment> {

    /**
     * Request type for the source-0 request; it is read from the arguments only when from is 0 and
     * otherwise stays null.
     */
    private String type;
    private long categoryId;
    private int from;
    /**
     * Category id to preselect; 0 means none, which is why the match check skips it.
     */
    private long selectedCatId;
    /**
     * Selected tab position: it starts from the "index" argument and is overwritten when a loaded
     * item matches selectedCatId.
     */
    private int index;
    private List<ClassifyItemInfo> items;
    private List<ChannelPage> channelPages;
    private List<JSONObject> sorts;


    public Classify2Presenter(ClassIfy2Fragment fragment) {
        super(fragment);
    }

    private NetInfo parseClassify5InfoJson(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<Classify5Info>>() {
        });
    }

    private NetInfo parseClassify5Info(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<Classify5Info>>() {
        });
    }

    /**
     * Requests the cnclass list for categoryId; loadMajors repeats the same response handling for
     * a different path.
     */
    private void loadCnClasses() {

        new Fetcher.Build()
                .setParams("id", String.valueOf(categoryId))
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Classify5Info>>() {
                    @Override
                    public void showView(NetInfo<Classify5Info> listNetInfo, boolean time) {


                        // A null response, data or list counts as empty and shows the empty-data
                        // view instead of an error.
                        if (listNetInfo != null && listNetInfo.getData() != null && listNetInfo.getData().getList() != null) {
                            /*当前页标题部分*/
                            ClassifyItemInfo current = listNetInfo.getData().getCurrent();
                            if (current != null) {
                                getView().updateTitle(current.getCode(), current.getName());
                            }
                            items = listNetInfo.getData().getList();
                            sorts = listNetInfo.getData().getSorts();
                            // Tabs are rebuilt from scratch, so a reload never appends duplicates;
                            // each tab carries the item name and its id as a string.
                            channelPages.clear();
                            int size = items.size();
                            for (int i = 0; i < size; i++) {
                                ClassifyItemInfo info = items.get(i);
                                channelPages.add(new ChannelPage(info.getName(), String.valueOf(info.getId())));
                                // For example, with selectedCatId 7 and the item of id 7 at
                                // position 2, index becomes 2 and that item is flagged. With no
                                // match, index keeps its argument value and no item is flagged.
                                if (selectedCatId != 0 && selectedCatId == info.getId()) {
                                    index = i;
                                    info.setSelect(true);
                                }
                            }

                            getView().showChannelPages(channelPages);
                            // Runs after showChannelPages, so the position refers to the tabs just
                            // shown.
                            getView().setCurrentPage(index);
                        } else {
                            showNone();
                        }
                    }

                    public void showError(int retcode, String msg) {
                        getView().showNetworkError();
                    }

                    public void showNone() {
                        getView().showEmptyData();
                    }
                })
                .build(ss -> parseClassify5InfoJson(ss))
                .fetch(UrlManager.getBasePath() + "/api/front/book/cnclass");
    }

    /**
     * 加载 majors 接口的分类数据
     */
    private void loadMajors() {
        new Fetcher.Build()
                .setParams("id", String.valueOf(categoryId))
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Classify5Info>>() {
                    @Override
                    public void showView(NetInfo<Classify5Info> listNetInfo, boolean time) {


                        if (listNetInfo != null && listNetInfo.getData() != null && listNetInfo.getData().getList() != null) {
                            /*当前页标题部分*/
                            ClassifyItemInfo current = listNetInfo.getData().getCurrent();
                            if (current != null) {
                                getView().updateTitle(current.getCode(), current.getName());
                            }
                            items = listNetInfo.getData().getList();
                            sorts = listNetInfo.getData().getSorts();
                            channelPages.clear();
                            int size = items.size();
                            for (int i = 0; i < size; i++) {
                                ClassifyItemInfo info = items.get(i);
                                channelPages.add(new ChannelPage(info.getName(), String.valueOf(info.getId())));
                                if (selectedCatId != 0 && selectedCatId == info.getId()) {
                                    index = i;
                                    info.setSelect(true);
                                }
                            }

                            getView().showChannelPages(channelPages);
                            getView().setCurrentPage(index);
                        } else {
                            showNone();
                        }
                    }

                    public void showError(int retcode, String msg) {
                        getView().showNetworkError();
                    }

                    public void showNone() {
                        getView().showEmptyData();
                    }
                })
                .build(ss -> parseClassify5Info(ss))
                .fetch(UrlManager.getBasePath() + "/api/front/book/majors");
    }

    /**
     * Items and sorts stay null until a cnclass or majors response arrives; loadClassify sets
     * neither.
     */
    public List<ClassifyItemInfo> getItems() {
        return items;
    }

    public int getFrom() {
        return from;
    }

    public List<JSONObject> getSorts2() {
        return sorts;
    }
    /**
     * Source-0 request: loads categories by id and type and only rebuilds the tabs; it updates no
     * title, selection or item list.
     */
    public void loadClassify() {
        ClassifyFetcher.request(categoryId, type, new Fetcher.OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>>() {
            @Override
            public void showView(NetInfo<List<ClassifyItemInfo>> listNetInfo, boolean time) {
                if (listNetInfo.getData() != null && listNetInfo.getData().size() > 0) {
                    channelPages.clear();
                    for (ClassifyItemInfo info : listNetInfo.getData()) {
                        channelPages.add(new ChannelPage(info.getName(), String.valueOf(info.getId())));
                    }

                    getView().showChannelPages(channelPages);
                } else {
                    // An empty list is routed to showError with the server's code and message, so
                    // it logs and shows the network-error view rather than the empty view.
                    showError(listNetInfo.getCode(), listNetInfo.getMsg());
                }

            }

            public void showError(int retcode, String msg) {
                Logger.e("meta_classify:Classify2Presenter--" + msg);
                getView().showNetworkError();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments, from, categoryId and index stay 0, so onViewCreated takes the
        // source-0 path with a null type.
        Bundle args = getView().getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing, so a missing code selects source 0.
            from = args.getInt("from");
            if (from == 0) {
                type = args.getString("type", "BOOK_TYPE_TEXT");
            }

            // The id may arrive as a long, an int or a string, and each fallback runs only while
            // the value is still 0. Bundle getters return the default when the stored type
            // differs, so an int 42 is found on the second try and a string "42" on the third.
            categoryId = args.getLong("catId");
            if (categoryId == 0) {
                categoryId = args.getInt("catId");
            }
            if (categoryId == 0) {
                String catgoryIdStr = args.getString("catId");
                // A missing or non-numeric string makes parseLong throw; the exception is
                // swallowed and categoryId stays 0.
                try {
                    categoryId = Long.parseLong(catgoryIdStr);
                } catch (Throwable ignored) {
                }
            }
            index = args.getInt("index", 0);
            selectedCatId = args.getLong("selectedCatId", 0);
        }

        channelPages = new ArrayList<>();
    }

    /**
     * Codes 0, 1 and 2 pick loadClassify, cnclass and majors; any other code loads nothing.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (from == 0) {
            loadClassify();
        }
        if (from == 1) {
            loadCnClasses();
        }
        if (from == 2) {
            loadMajors();
        }
    }

    /**
     * Needs items from a cnclass or majors response. It clears the flag at the old index and sets
     * it at the new one, and does nothing when the position is unchanged.
     */
    public void selectItem(int index) {
        if (this.index != index) {
            items.get(this.index).setSelect(false);
            items.get(index).setSelect(true);
            this.index = index;
        }
    }


}

/*
 * Drives a three-level browse screen: a top category list, its sub-categories, and the books of
 * the chosen category, all read from InnerDataManager. request and the two select methods hand
 * their work to the executor, which reads the data, updates the shared lists and indexes, and then
 * posts each view change through main. Each posted view change first checks that the view is still
 * attached, so a result that arrives after the fragment has gone is dropped. Each load that finds
 * categories ends by loading the book list.
 */
package com.selmero.reader.meta_classify.presenter;

import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.dao.bean.InnerCategory;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the category tree and books from InnerDataManager on one background thread and sends
 * each result to the view through the global handler. Selection state (the index fields and lists) is
 * only changed inside submitted tasks.
 */
public class Classify4Presenter extends Classify3BasePresenter {

    /**
     * Book kind passed to the top-level category query, read from the fragment's "type" argument
     * with "BOOK_TYPE_TEXT" as the default; it stays null when the fragment has no arguments.
     */
    private String type;
    /**
     * One thread runs the submitted tasks in order, so two quick taps never change the selection
     * at the same time.
     */
    private final ExecutorService service= Executors.newSingleThreadExecutor();
    /**
     * Item lists for the two levels, written only on the executor. twoInfo is null when the
     * selected top category has no children, because toClassifyItemInfoList returns null for an
     * empty result.
     */
    private volatile List<ClassifyItemInfo> oneInfo,twoInfo;
    /**
     * Selected positions, written on the executor and read on the calling thread by the
     * early-return checks in selectOneIndex and selectTwoIndex, which is why they are volatile.
     */
    private volatile int oneIndex,twoIndex;
    public Classify4Presenter(ClassIfy3Fragment view) {
        super(view);
        init();
    }

    private void init(){
        if (getView().getArguments()!=null){
            type = getView().getArguments().getString("type", "BOOK_TYPE_TEXT");
        }
        resetData(true);
    }

    private void thread(Runnable runnable){
        service.submit(runnable);
    }

    /**
     * Every view call goes through here, so that none runs on the executor thread.
     */
    private void main(Runnable runnable){
        PluginRely.getGlobalHandler().post(runnable);
    }

    private boolean isDetached(){
        return getView()==null|| getView().isExtDetached();
    }

    private void showNone(){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().showNone();
        });
    }

    private void updateOneRc(){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().updateOneRc(oneInfo);
        });
    }

    private void updateTwoRc(){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().updateTwoRc(twoInfo);
        });
    }

    private void updateThreeRc(List<InnerBook> list){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().updateThreeRc2(list);
        });
    }

    private void updateThreeSuccessState(){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().updateThreeSuccessState(1,1);
        });
    }

    private void updateThreeError(int code,String msg){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().updateThreeError(code,msg);
        });
    }

    private void updateThreeDefault(){
        main(()->{
            if (isDetached()){
                return;
            }
            getView().updateThreeDefault();
        });
    }

    /**
     * Runs on the executor. Both indexes reset to 0 and the first top item's children are stored
     * on that item, so selectOnePosition can reuse them later. -1 tells select there is no earlier
     * selection to clear.
     */
    private void realRequest(){
        List<InnerCategory> categoryList = InnerDataManager.getInstance().queryCategory_parent(type,0L);
        // With no top categories the current lists and indexes are left as they were.
        if(categoryList==null||categoryList.size()==0){
            showNone();
        }else{
            oneIndex=0;
            twoIndex=0;
            oneInfo=toClassifyItemInfoList(categoryList);
            twoInfo=toClassifyItemInfoList(InnerDataManager.getInstance().queryCategory_parent(oneInfo.get(oneIndex).getId()));
            oneInfo.get(oneIndex).setChildren(twoInfo);
            select(oneInfo,-1,oneIndex);
            select(twoInfo,-1,twoIndex);
            updateOneRc();
            updateTwoRc();
            updateBookList();
        }
    }

    @Override
    public void request() {
        getView().showLoading();
        thread(this::realRequest);
    }

    private List<ClassifyItemInfo> toClassifyItemInfoList(List<InnerCategory> data){
        if(data==null||data.size()==0){
            // Returns null rather than an empty list; updateBookList and select rely on null
            // meaning there are no sub-categories.
            return null;
        }
        List<ClassifyItemInfo> result=new ArrayList<>();
        for(InnerCategory category:data){
            ClassifyItemInfo info=new ClassifyItemInfo();
            info.setId(category.getId());
            info.setName(category.getName());
            result.add(info);
        }
        return result;
    }

    /**
     * Clears the flag at beforeIndex (skipped for -1) and sets it at index. Null or empty lists
     * are ignored, but both indexes must lie inside a non-empty list.
     */
    public static void select(List<ClassifyItemInfo> info, int beforeIndex, int index){
        if (info == null || info.size() == 0) {
            return;
        }
        if (beforeIndex != -1) {
            info.get(beforeIndex).setSelect(false);
        }
        info.get(index).setSelect(true);
    }

    /**
     * The old second-level list is reset to item 0 before twoInfo is replaced, so a cached list
     * shows the same selection as twoIndex when it comes back. Example: moving from top item 0 to
     * 2 with twoIndex 3 clears item 3 and sets item 0 on the old list, then loads the list for
     * item 2.
     */
    private void selectOnePosition(int position){
        select(oneInfo,oneIndex,position);
        oneIndex=position;
        updateOneRc();
        select(twoInfo,twoIndex,0);
        twoIndex=0;
        // Cached children are used when present; otherwise they are queried again.
        twoInfo=oneInfo.get(oneIndex).getChildren();
        if(twoInfo==null){
            twoInfo=toClassifyItemInfoList(InnerDataManager.getInstance().queryCategory_parent(oneInfo.get(oneIndex).getId()));
        }
        select(twoInfo,-1,twoIndex);
        updateTwoRc();
        updateThreeDefault();
        updateBookList();
    }

    @Override
    public void selectOneIndex(int position) {
        // Tapping the already-selected item does nothing, not even the loading state.
        if(oneIndex==position){
            return;
        }
        getView().showLoading();
        thread(()->{selectOnePosition(position);});
    }

    private void hideLoading(){
        main(()->{
            getView().hideOneLoading();
        });
    }

    private void selectTwoPosition(int position){
        select(twoInfo,twoIndex,position);
        twoIndex=position;
        updateTwoRc();
        updateThreeDefault();
        updateBookList();
    }

    @Override
    public void selectTwoIndex(int position) {
        if(twoIndex==position){
            return;
        }
        getView().showLoadingTree();
        thread(()->{selectTwoPosition(position);});
    }

    /**
     * Needs oneInfo to be non-null. The book query uses the selected sub-category's id, or the
     * selected top category's id when it has no sub-categories. An empty result shows error code 1
     * instead of a list.
     */
    private void updateBookList(){
        long id;
        if(twoInfo==null||twoInfo.size()<=0){
            id=oneInfo.get(oneIndex).getId();
        }else{
            id=twoInfo.get(twoIndex).getId();
        }
        List<InnerBook> list=InnerDataManager.getInstance().queryBooks_category(id);
        if(list==null||list.size()<=0){
            updateThreeError(1,"当前分类下没有书籍");
        }else{
            updateThreeSuccessState();
            updateThreeRc(list);
        }
    }

    @Override
    public void gotoBookDetails(InnerBook bookBean) {
        PluginRely.openBookDetail(bookBean.getBookId(), bookBean.getBookVersion(), bookBean.getBookName(), bookBean.getBookType());
        BuryingPointAPI.trackClick(new JsonObject()
                .put("page", getView().getPageTag())
                .put("element", "bookCover")
                .put("bid", bookBean.getBookId())
                .put("book_type", bookBean.getBookType())
        );
    }
}

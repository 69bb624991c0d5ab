/*
 * Base presenter for the third-level classify fragment. The factory chooses the concrete subclass,
 * while the base supplies empty hooks for requests, selection, detail navigation, load-more and
 * import. It also holds a reset flag: after resetData(true), the next onResume reloads through
 * request() once.
 */
package com.selmero.reader.meta_classify.presenter;

import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.mvp.FragmentPresenter;

public class Classify3BasePresenter extends FragmentPresenter<ClassIfy3Fragment>{
    /**
     * Set through resetData and read in onResume; protected so subclasses can see it.
     */
    protected boolean reset;
    private String type;


    public Classify3BasePresenter(ClassIfy3Fragment view) {
        super(view);
    }

    /**
     * Version 0 selects Classify3Presenter, 2 and 3 the classification presenter (cnclass,
     * majors); every other value, including negatives, selects Classify4Presenter.
     */
    public static Classify3BasePresenter factory(ClassIfy3Fragment view, int version){
        if(version == 0){
            return new Classify3Presenter(view);
        }else if(version == 2 || version == 3){
            return new classify4.Classify3Presenter(view, version);
        }else{
            return new Classify4Presenter(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(reset) {
            // Cleared before calling request(), so each resetData(true) causes at most one reload.
            reset = false;
            request();
        }
    }

    /**
     * These base hooks do nothing, so calls have no effect unless a subclass overrides them.
     */
    public void request(){
    }
    public void resetData(boolean reset){
        this.reset = reset;
    }

    public void selectOneIndex(int anInt) {
    }

    public void selectTwoIndex(int anInt) {
    }

    public void gotoBookDetails(ListBookBean bookBean) {
    }
    public void gotoBookDetails(InnerBook bookBean) {
    }

    public void requestMoreData() {
    }

    public void importInner() {
    }
}

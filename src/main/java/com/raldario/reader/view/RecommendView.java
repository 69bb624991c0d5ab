/*
 * Builds a form for recommending the book named in ReaderMenuHelper's reader info: a career
 * selector, a name field, a phone field and the recommendation text, all coloured from
 * StyleManager's theme. The constructor inflates the layout, wires clicks and focus order, and
 * prefills the name and career from the current user; it fetches a default career when the user
 * has none. The career list is fetched once into careers and then reused, and showCareers uses its
 * mode to either fill a default or open a two-level picker. The chosen career is kept in career
 * and sent when Commit checks the text and phone and submits the recommendation. Back and Clear
 * both cancel through listener.
 */
package com.raldario.reader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.view.WheelView;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.fetcher.Book;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;
import com.raldario.reader.fetcher.ResponseParser;
import com.raldario.reader.fuction.menu.MenuFragment.MenuCallback;
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.ArrayList;
import java.util.List;

import reader42.OptionsSelectListener;
import reader42.SearchInputWatcher;
import reader42.SearchViewFinder2;
import reader42.SubmitResultCallback;

import kotlin.Lazy;
import kotlin.LazyKt;
import reader25.ThemeStyle;
import reader38.StyleManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

public final class RecommendView extends LinearLayout implements View.OnClickListener {
    public final MenuCallback listener;
    /**
     * Each view reference is resolved lazily on the first getter call, and the first call comes
     * after the constructor's inflate; no getter may run before that inflate. The second argument
     * tells the delegates apart.
     */
    public final Lazy viewBar$delegate = LazyKt.lazy(new SearchViewFinder2(this, 17));
    public final Lazy titleRoot$delegate = LazyKt.lazy(new SearchViewFinder2(this, 15));
    public final Lazy btBack$delegate = LazyKt.lazy(new SearchViewFinder2(this, 0));
    public final Lazy tvTitle$delegate = LazyKt.lazy(new SearchViewFinder2(this, 16));
    public final Lazy item1$delegate = LazyKt.lazy(new SearchViewFinder2(this, 3));
    public final Lazy item1Name$delegate = LazyKt.lazy(new SearchViewFinder2(this, 4));
    public final Lazy item1ValueRoot$delegate = LazyKt.lazy(new SearchViewFinder2(this, 7));
    public final Lazy item1ValueContent$delegate = LazyKt.lazy(new SearchViewFinder2(this, 5));
    public final Lazy item1ValueIcon$delegate = LazyKt.lazy(new SearchViewFinder2(this, 6));
    public final Lazy item2$delegate = LazyKt.lazy(new SearchViewFinder2(this, 8));
    public final Lazy item2Name$delegate = LazyKt.lazy(new SearchViewFinder2(this, 10));
    public final Lazy item2Edit$delegate = LazyKt.lazy(new SearchViewFinder2(this, 9));
    public final Lazy item3$delegate = LazyKt.lazy(new SearchViewFinder2(this, 11));
    public final Lazy item3Name$delegate = LazyKt.lazy(new SearchViewFinder2(this, 13));
    public final Lazy item3Edit$delegate = LazyKt.lazy(new SearchViewFinder2(this, 12));
    public final Lazy item4Edit$delegate = LazyKt.lazy(new SearchViewFinder2(this, 14));
    public final Lazy btClear$delegate = LazyKt.lazy(new SearchViewFinder2(this, 1));
    public final Lazy btCommit$delegate = LazyKt.lazy(new SearchViewFinder2(this, 2));
    /**
     * Server career list, null until a fetch succeeds. showCareers requests only while it is null,
     * so after a failed fetch the next call requests again.
     */
    public List<? extends JSONObject> careers = null;
    /**
     * Career text sent on commit. It comes from the user's stored career, from applyDefaultCareer
     * or from the picker, and it can stay null.
     */
    public String career = null;
    /**
     * Read by updateSubmitButton for the commit button's colour and enabled state; it is false at
     * construction, so the button starts disabled.
     */
    public boolean enabled = false;

    public RecommendView(Activity activity, MenuCallback menuCallback) {
        super(activity);
        this.listener = menuCallback;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.recommend_page_layout, this, true);
        // Sizes the top spacer to the status bar height so the title row sits below it.
        getMViewBar().getLayoutParams().height = Util.getStatusBarHeight();
        getMItem4Edit().addTextChangedListener(new SearchInputWatcher(0, this));
        // When focus moves down, it goes from the name field to the phone field and then to the
        // recommendation field.
        getMItem2Edit().setNextFocusDownId(getMItem3Edit().getId());
        getMItem3Edit().setNextFocusDownId(getMItem4Edit().getId());
        getMBtBack().setOnClickListener(this);
        getMBtClear().setOnClickListener(this);
        getMBtCommit().setOnClickListener(this);
        getMItem1().setOnClickListener(this);
        ThemeStyle themeColor = StyleManager.getThemeColor();
        // A value of -1 in windowThreeText is treated as unset and replaced by the sign-menu
        // background colour. The replacement is written into the returned ThemeStyle object, not
        // into a local copy.
        if (themeColor.windowThreeText == -1) {
            themeColor.windowThreeText = themeColor.themeColors.menuSignBg();
        }
        setBackgroundColor(themeColor.windowThreeText);
        getMViewBar().setBackgroundColor(StyleManager.getThemeColor().getReadBgColor());
        getMTitleRoot().setBackgroundColor(StyleManager.getThemeColor().getReadBgColor());
        getMBtBack().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMTvTitle().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem1().setBackground(ViewUtil.frameDrawable2(1.0f, 3.0f, StyleManager.getThemeColor().getMenuSignFgFrame(), StyleManager.getThemeColor().getMenuSignFg()));
        getMItem1Name().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem1ValueContent().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem1ValueIcon().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem2().setBackground(ViewUtil.frameDrawable2(1.0f, 3.0f, StyleManager.getThemeColor().getMenuSignFgFrame(), StyleManager.getThemeColor().getMenuSignFg()));
        getMItem2Name().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem2Edit().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem2Edit().setHintTextColor(StyleManager.getThemeColor().getMenuTwoText());
        getMItem3().setBackground(ViewUtil.frameDrawable2(1.0f, 3.0f, StyleManager.getThemeColor().getMenuSignFgFrame(), StyleManager.getThemeColor().getMenuSignFg()));
        getMItem3Name().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem3Edit().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem3Edit().setHintTextColor(StyleManager.getThemeColor().getMenuTwoText());
        getMItem4Edit().setBackground(ViewUtil.frameDrawable2(1.0f, 3.0f, StyleManager.getThemeColor().getMenuSignFgFrame(), StyleManager.getThemeColor().getMenuSignFg()));
        getMItem4Edit().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        getMItem4Edit().setHintTextColor(StyleManager.getThemeColor().getMenuTwoText());
        getMBtClear().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        // Applies the initial disabled look, since enabled is still false at this point.
        updateSubmitButton();
        ReaderMenuHelper helper = ReaderMenuHelper.getInstance();
        // Reader info may be absent; the title is then left unchanged, and Commit later does
        // nothing.
        ReaderInfo readerInfo = helper != null ? helper.getReaderInfo() : null;
        if (readerInfo != null) {
            getMTvTitle().setText("推荐《" + readerInfo.getBookName() + "》");
        }
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            // A non-empty real name is prefilled. A certified user's name field is disabled, and
            // because of that Commit sends no name.
            if (!TextUtils.isEmpty(currentUser.getRealName())) {
                getMItem2Edit().setText(currentUser.getRealName());
            }
            if (currentUser.isCertified()) {
                getMItem2Edit().setEnabled(false);
            }
            this.career = currentUser.getUserCareer();
            // With no stored career, mode 0 loads the list if needed and shows its first entry as
            // the default; otherwise the stored career is shown as is. Without a user, career
            // stays null.
            if (TextUtils.isEmpty(this.career)) {
                showCareers(0);
            } else {
                getMItem1ValueContent().setText(this.career);
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("*请输入推荐语");
        // Only the leading asterisk is coloured (span 0..1).
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.msg_point_out)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getMItem4Edit().setHint(spannableStringBuilder);
    }

    /**
     * Picker callback. option1 indexes the top-level career and option2 its child; a career with
     * no children has an empty list, so the top-level career itself is taken.
     */
    public static void onCareerSelected(RecommendView view, ArrayList childOptions, int option1, int option2) {
        List children = (List) childOptions.get(option1);
        // option1 indexes both careers and childOptions, because showCareerPicker builds one child
        // list per career in the same order. E.g. careers [A with children a1,a2; B with none]:
        // (0,1) gives a2 and (1,0) gives B.
        view.career = children.isEmpty() ? new CareerItem(view.careers.get(option1)).getPickerViewText() : ((CareerItem) children.get(option2)).getPickerViewText();
        view.getMItem1ValueContent().setText(view.career);
    }

    /**
     * Each getter casts its lazy value to the widget type; if the layout holds a different type,
     * the first call throws ClassCastException.
     */
    private final IconView getMBtBack() {
        return (IconView) this.btBack$delegate.getValue();
    }

    private final TextView getMBtClear() {
        return (TextView) this.btClear$delegate.getValue();
    }

    private final TextView getMBtCommit() {
        return (TextView) this.btCommit$delegate.getValue();
    }

    private final LinearLayout getMItem1() {
        return (LinearLayout) this.item1$delegate.getValue();
    }

    private final TextView getMItem1Name() {
        return (TextView) this.item1Name$delegate.getValue();
    }

    private final TextView getMItem1ValueContent() {
        return (TextView) this.item1ValueContent$delegate.getValue();
    }

    private final IconView getMItem1ValueIcon() {
        return (IconView) this.item1ValueIcon$delegate.getValue();
    }

    private final LinearLayout getMItem1ValueRoot() {
        return (LinearLayout) this.item1ValueRoot$delegate.getValue();
    }

    private final LinearLayout getMItem2() {
        return (LinearLayout) this.item2$delegate.getValue();
    }

    private final EditText getMItem2Edit() {
        return (EditText) this.item2Edit$delegate.getValue();
    }

    private final TextView getMItem2Name() {
        return (TextView) this.item2Name$delegate.getValue();
    }

    private final LinearLayout getMItem3() {
        return (LinearLayout) this.item3$delegate.getValue();
    }

    private final EditText getMItem3Edit() {
        return (EditText) this.item3Edit$delegate.getValue();
    }

    private final TextView getMItem3Name() {
        return (TextView) this.item3Name$delegate.getValue();
    }

    private final EditText getMItem4Edit() {
        return (EditText) this.item4Edit$delegate.getValue();
    }

    private final View getMTitleRoot() {
        return (View) this.titleRoot$delegate.getValue();
    }

    private final TextView getMTvTitle() {
        return (TextView) this.tvTitle$delegate.getValue();
    }

    private final View getMViewBar() {
        return (View) this.viewBar$delegate.getValue();
    }

    /**
     * Makes sure careers is loaded, then acts by mode: 0 fills the default career, 1 opens the
     * picker, and any other value only loads the list. A list that is already loaded is reused
     * without a request.
     */
    public final void showCareers(int mode) {
        if (this.careers != null) {
            if (mode == 0) {
                applyDefaultCareer();
            }
            if (mode == 1) {
                showCareerPicker();
                return;
            }
            return;
        }
        // Reached only while careers is null. The request skips the cache (NET_ONLY), and the
        // loading indicator is hidden on both success and error.
        PluginRely.showLoading("请求职业中...");
        new Fetcher.Build().setCacheType(CacheMode.NET_ONLY).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<List<? extends JSONObject>>>() {
            public void showError(int code, String msg) {
                // On error careers stays null, so the next showCareers call requests again; the
                // fetcher's message is shown as a toast.
                PluginRely.hideLoading();
                PluginRely.showToast(msg);
            }

            public void showView(NetInfo<List<? extends JSONObject>> netInfo, boolean fromCache) {
                PluginRely.hideLoading();
                // If the data is null or empty, both helpers below return early and the form is
                // left as it was.
                RecommendView.this.careers = netInfo.getData();
                if (mode == 0) {
                    RecommendView.this.applyDefaultCareer();
                }
                if (mode == 1) {
                    RecommendView.this.showCareerPicker();
                }
            }
        }).build(new ResponseParser(5)).fetch_Get(UrlManager.getBasePath() + "/api/front/system/career");
    }

    public final void showCareerPicker() {
        // A missing or empty list shows no picker.
        if (this.careers == null || this.careers.isEmpty()) {
            return;
        }
        List<? extends JSONObject> list = this.careers;
        Intrinsics.checkNotNull(list);
        // Builds two parallel lists for a two-level wheel: careerOptions[i] wraps career i and
        // childOptions[i] holds its children, empty when there is no "children" key. E.g.
        // [A{a1,a2}, B] gives [A,B] and [[a1,a2],[]].
        ArrayList careerOptions = new ArrayList();
        ArrayList childOptions = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject careerJson = list.get(i);
            careerOptions.add(new CareerItem(careerJson));
            ArrayList children = new ArrayList();
            // Each child list is added before it is filled, so every career gets an entry even
            // without children and the indices stay aligned with careerOptions.
            childOptions.add(children);
            JSONArray childArray = careerJson.getJSONArray("children");
            if (childArray != null) {
                for (int j = 0; j < childArray.size(); j++) {
                    JSONObject childJson = childArray.getJSONObject(j);
                    Intrinsics.checkNotNullExpressionValue(childJson, "getJSONObject(...)");
                    children.add(new CareerItem(childJson));
                }
            }
        }
        // Dialog-style picker with bold text at size 16, seven visible rows and 2.5 line spacing;
        // the selection goes to OptionsSelectListener, built from this view and childOptions.
        OptionsPickerBuilder showBg = new OptionsPickerBuilder(getContext(), new OptionsSelectListener(this, childOptions)).isDialog(true).setTitleText("选择你的职业").setTitleColor(ContextCompat.getColor(getContext(), R.color.text_one_level_color)).setTitleBgDrawable(ViewUtil.radiusThemeDrawable(getResources().getDimensionPixelSize(R.dimen.dp_16), getResources().getDimensionPixelSize(R.dimen.dp_16), 0.0f, 0.0f, ContextCompat.getColor(getContext(), R.color.bg_bottom_dialog_color), 1, ContextCompat.getColor(getContext(), R.color.segment_line_color))).setSubmitText("保存").setSubmitColor(PluginRely.getHighlightColor()).setCancelColor(ContextCompat.getColor(getContext(), R.color.text_two_level_color)).setItemVisibleCount(7).setLineSpacingMultiplier(2.5f).setContentTextSize(16).isAlphaGradient(false).setTextTypeface(Typeface.DEFAULT_BOLD).setDividerType(WheelView.DividerType.FILL);
        PluginRely.showPickerDialog(showBg, careerOptions, childOptions, null);
    }

    public final void applyDefaultCareer() {
        // The first career is used, and its first child's name replaces its own name when it has
        // children. E.g. [A{a1,a2}, B] gives a1, while [B, ...] with B childless gives B. Only the
        // display and the career field change.
        if (this.careers == null || this.careers.isEmpty()) {
            return;
        }
        List<? extends JSONObject> list = this.careers;
        Intrinsics.checkNotNull(list);
        JSONObject careerJson = list.get(0);
        this.career = careerJson.getString("name");
        JSONArray childArray = careerJson.getJSONArray("children");
        if (childArray != null && !childArray.isEmpty()) {
            this.career = childArray.getJSONObject(0).getString("name");
        }
        getMItem1ValueContent().setText(this.career);
    }

    public final void updateSubmitButton() {
        // When enabled, the button shows the full highlight colour; when disabled, the same colour
        // is passed through percentageAlphaColor with 0.3. Call this after changing enabled.
        getMBtCommit().setTextColor(this.enabled ? StyleManager.getThemeColor().getHighlighting() : ViewUtil.percentageAlphaColor(StyleManager.getThemeColor().getHighlighting(), 0.3f));
        getMBtCommit().setEnabled(this.enabled);
    }

    public final DialogInterface getDialog() {
        // listener also serves as the dialog handle; Back and Clear cancel this same object.
        return this.listener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Back and Clear both just cancel through listener, and Clear does not reset the fields.
        // With a null listener they do nothing.
        if (Intrinsics.areEqual(view, getMBtBack()) || Intrinsics.areEqual(view, getMBtClear())) {
            if (this.listener != null) {
                this.listener.cancel();
            }
        } else if (Intrinsics.areEqual(view, getMItem1())) {
            // Mode 1: loads careers if needed, then opens the picker.
            showCareers(1);
        } else if (Intrinsics.areEqual(view, getMBtCommit())) {
            ReaderMenuHelper helper = ReaderMenuHelper.getInstance();
            ReaderInfo readerInfo = helper != null ? helper.getReaderInfo() : null;
            // Without reader info there is no book id, so Commit does nothing and shows no
            // message.
            if (readerInfo != null) {
                // The text is trimmed before the checks, so whitespace-only input counts as empty
                // and padding does not count toward the 10-character minimum.
                String content = StringsKt.trim(getMItem4Edit().getText().toString()).toString();
                if (TextUtils.isEmpty(content)) {
                    PluginRely.showToast("输入推荐语后提交");
                } else if (content.length() < 10) {
                    PluginRely.showToast("推荐语最少10个字符、最多1000字符 ");
                } else {
                    // Holds the name to send. It stays null when the name field is disabled
                    // (certified user), so no name goes with the request; the same holder is
                    // passed to the result callback.
                    ObjectRef objectRef = new ObjectRef();
                    if (getMItem2Edit().isEnabled()) {
                        objectRef.element = StringsKt.trim(getMItem2Edit().getText().toString()).toString();
                    }
                    String phone = StringsKt.trim(getMItem3Edit().getText().toString()).toString();
                    // Phone is optional: an empty value passes, but a non-empty value must pass
                    // Util.isPhoneNumber. A failed check stops before the loading indicator
                    // appears.
                    if (!TextUtils.isEmpty(phone) && !Util.isPhoneNumber(phone)) {
                        PluginRely.showToast("请输入正确手机号");
                        return;
                    }
                    PluginRely.showLoading("提交中...");
                    // career may be null here if no user was signed in or the careers never
                    // loaded.
                    Book.userBookRecommend(40, null, readerInfo.getBookId(), null, null, null, content, (String) objectRef.element, phone, this.career, new SubmitResultCallback(objectRef, this));
                }
            }
        }
    }
}

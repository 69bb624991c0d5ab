/*
 * Builds a full-page form for recommending the book open in the reader: a career chooser, a
 * real-name field, a phone field and the recommendation text, which it submits through
 * Book.userBookRecommend. The constructor inflates the layout, wires listeners and focus order,
 * themes the views and fills them from the current user; every child view comes from a lazy lookup
 * that must not run before the inflate. Career data is fetched from the server into careerList and
 * then reused both to pick a default career and to build a two-level picker. The commit button is
 * enabled only while the recommendation text is non-empty. SubmitListener handles a successful
 * submit, reading the chosen career back through getCareer and closing the hosting dialog.
 */
package reader41;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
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
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import reader37.StyleManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.text.StringsKt;

public final class RecommendPage extends LinearLayout implements View.OnClickListener {
    public Map<Integer, View> viewCache;

    /**
     * Hosting dialog, possibly null; back, clear and a successful submit cancel it, and
     * SubmitListener reaches it through getDialog.
     */
    private final DialogInterface dialog;

    /**
     * Each delegate in this group resolves one child view by id on first access and keeps that
     * result. They are created before the layout is inflated but must only be read after it,
     * because an earlier lookup would cache null and the matching getM getter would then throw.
     */
    private final Lazy viewBar$delegate;

    private final Lazy titleRoot$delegate;

    private final Lazy btBack$delegate;

    private final Lazy tvTitle$delegate;

    private final Lazy item1$delegate;

    private final Lazy item1Name$delegate;

    private final Lazy item1ValueRoot$delegate;

    private final Lazy item1ValueContent$delegate;

    private final Lazy item1ValueIcon$delegate;

    private final Lazy item2$delegate;

    private final Lazy item2Name$delegate;

    private final Lazy item2Edit$delegate;

    private final Lazy item3$delegate;

    private final Lazy item3Name$delegate;

    private final Lazy item3Edit$delegate;

    private final Lazy item4Edit$delegate;

    private final Lazy btClear$delegate;

    private final Lazy btCommit$delegate;

    /**
     * Career name sent with the recommendation: the user's saved career, a default from
     * selectDefaultCareer or a picker choice; it stays null when there is no current user and
     * nothing has been picked.
     */
    private String career;

    /**
     * Top-level career objects from the server, each with a name and an optional children array;
     * null until a fetch succeeds, after which loadCareers reuses it and does not fetch again.
     */
    private List<? extends JSONObject> careerList;
    /**
     * True while the recommendation text is non-empty; drives the commit button's color and
     * enabled state.
     */
    private boolean canSubmit;

    public RecommendPage(Context context, DialogInterface dialog) {
        super(context);
        this.viewCache = new LinkedHashMap<>();
        this.viewBar$delegate = LazyKt.lazy(new Function0<View>() {
                @Override
                public final View invoke() {
                    return RecommendPage.this.findViewById(R.id.view_bar);
                }
            });
        this.titleRoot$delegate = LazyKt.lazy(new Function0<View>() {
                @Override
                public final View invoke() {
                    return RecommendPage.this.findViewById(R.id.title_root);
                }
            });
        this.btBack$delegate = LazyKt.lazy(new Function0<IconView>() {
                @Override
                public final IconView invoke() {
                    return (IconView)RecommendPage.this.findViewById(R.id.bt_back);
                }
            });
        this.tvTitle$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.tv_title);
                }
            });
        this.item1$delegate = LazyKt.lazy(new Function0<LinearLayout>() {
                @Override
                public final LinearLayout invoke() {
                    return (LinearLayout)RecommendPage.this.findViewById(R.id.item1);
                }
            });
        this.item1Name$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.item1_name);
                }
            });
        this.item1ValueRoot$delegate = LazyKt.lazy(new Function0<LinearLayout>() {
                @Override
                public final LinearLayout invoke() {
                    return (LinearLayout)RecommendPage.this.findViewById(R.id.item1_value_root);
                }
            });
        this.item1ValueContent$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.item1_value_content);
                }
            });
        this.item1ValueIcon$delegate = LazyKt.lazy(new Function0<IconView>() {
                @Override
                public final IconView invoke() {
                    return (IconView)RecommendPage.this.findViewById(R.id.item1_value_icon);
                }
            });
        this.item2$delegate = LazyKt.lazy(new Function0<LinearLayout>() {
                @Override
                public final LinearLayout invoke() {
                    return (LinearLayout)RecommendPage.this.findViewById(R.id.item2);
                }
            });
        this.item2Name$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.item2_name);
                }
            });
        this.item2Edit$delegate = LazyKt.lazy(new Function0<EditText>() {
                @Override
                public final EditText invoke() {
                    return (EditText)RecommendPage.this.findViewById(R.id.item2_edit);
                }
            });
        this.item3$delegate = LazyKt.lazy(new Function0<LinearLayout>() {
                @Override
                public final LinearLayout invoke() {
                    return (LinearLayout)RecommendPage.this.findViewById(R.id.item3);
                }
            });
        this.item3Name$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.item3_name);
                }
            });
        this.item3Edit$delegate = LazyKt.lazy(new Function0<EditText>() {
                @Override
                public final EditText invoke() {
                    return (EditText)RecommendPage.this.findViewById(R.id.item3_edit);
                }
            });
        this.item4Edit$delegate = LazyKt.lazy(new Function0<EditText>() {
                @Override
                public final EditText invoke() {
                    return (EditText)RecommendPage.this.findViewById(R.id.item4_edit);
                }
            });
        this.btClear$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.bt_clear);
                }
            });
        this.btCommit$delegate = LazyKt.lazy(new Function0<TextView>() {
                @Override
                public final TextView invoke() {
                    return (TextView)RecommendPage.this.findViewById(R.id.bt_commit);
                }
            });
        this.dialog = dialog;
        // 1 is LinearLayout.VERTICAL, so the inflated rows stack top to bottom.
        setOrientation(1);
        // Attaches the layout to this view; only from here on can the lazy lookups find their ids.
        LayoutInflater.from(context).inflate(R.layout.recommend_page_layout, this, true);
        // Makes the top bar as tall as the status bar, so the title row sits below it.
        getMViewBar().getLayoutParams().height = Util.getStatusBarHeight();
        // Recomputes canSubmit on every edit of the recommendation text. For example, typing one
        // character enables commit and deleting it disables commit again.
        getMItem4Edit().addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
                
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    int i;
                    RecommendPage recommendPage = RecommendPage.this;
                    // A null text counts as length 0, which keeps commit disabled.
                    if(text != null) {
                        i = text.length();
                    } else {
                        i = 0;
                    } 
                    recommendPage.canSubmit = (i > 0);
                    RecommendPage.this.updateCommitButton();
                }
                
                public void afterTextChanged(Editable editable) {}
            });
        // Chains keyboard focus from the name field to the phone field to the recommendation text.
        getMItem2Edit().setNextFocusDownId(getMItem3Edit().getId());
        getMItem3Edit().setNextFocusDownId(getMItem4Edit().getId());
        // All four clickable views share onClick, which tells them apart by identity.
        getMBtBack().setOnClickListener(this);
        getMBtClear().setOnClickListener(this);
        getMBtCommit().setOnClickListener(this);
        getMItem1().setOnClickListener(this);
        // Theming ends in updateCommitButton, which leaves commit dimmed and disabled because
        // canSubmit starts false.
        applyTheme();
        // May start a career fetch with a loading indicator when the user has no saved career.
        loadUserInfo();
    }

    /**
     * Static accessor so SubmitListener can read the career held by the page when the server
     * answers.
     */
    public static final String getCareer(RecommendPage page) {
        return page.career;
    }

    /**
     * Each getter below unwraps one lazy lookup and throws if that view was not found.
     */
    private final View getMViewBar() {
        Object object = this.viewBar$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mViewBar>(...)");
        return (View)object;
    }

    private final View getMTitleRoot() {
        Object object = this.titleRoot$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mTitleRoot>(...)");
        return (View)object;
    }

    private final IconView getMBtBack() {
        Object object = this.btBack$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mBtBack>(...)");
        return (IconView)object;
    }

    private final TextView getMTvTitle() {
        Object object = this.tvTitle$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mTvTitle>(...)");
        return (TextView)object;
    }

    private final LinearLayout getMItem1() {
        Object object = this.item1$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem1>(...)");
        return (LinearLayout)object;
    }

    private final TextView getMItem1Name() {
        Object object = this.item1Name$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem1Name>(...)");
        return (TextView)object;
    }

    private final LinearLayout getMItem1ValueRoot() {
        Object object = this.item1ValueRoot$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem1ValueRoot>(...)");
        return (LinearLayout)object;
    }

    private final TextView getMItem1ValueContent() {
        Object object = this.item1ValueContent$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem1ValueContent>(...)");
        return (TextView)object;
    }

    private final IconView getMItem1ValueIcon() {
        Object object = this.item1ValueIcon$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem1ValueIcon>(...)");
        return (IconView)object;
    }

    private final LinearLayout getMItem2() {
        Object object = this.item2$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem2>(...)");
        return (LinearLayout)object;
    }

    private final TextView getMItem2Name() {
        Object object = this.item2Name$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem2Name>(...)");
        return (TextView)object;
    }

    private final EditText getMItem2Edit() {
        Object object = this.item2Edit$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem2Edit>(...)");
        return (EditText)object;
    }

    private final LinearLayout getMItem3() {
        Object object = this.item3$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem3>(...)");
        return (LinearLayout)object;
    }

    private final TextView getMItem3Name() {
        Object object = this.item3Name$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem3Name>(...)");
        return (TextView)object;
    }

    private final EditText getMItem3Edit() {
        Object object = this.item3Edit$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem3Edit>(...)");
        return (EditText)object;
    }

    private final EditText getMItem4Edit() {
        Object object = this.item4Edit$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mItem4Edit>(...)");
        return (EditText)object;
    }

    private final TextView getMBtClear() {
        Object object = this.btClear$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mBtClear>(...)");
        return (TextView)object;
    }

    private final TextView getMBtCommit() {
        Object object = this.btCommit$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(object, "<get-mBtCommit>(...)");
        return (TextView)object;
    }

    /**
     * Fills the form from the open book and the current user. With no reader info the title keeps
     * its layout text, and with no user neither name nor career is filled and no fetch starts.
     */
    private final void loadUserInfo() {
        ReaderInfo readerInfo;
        ReaderManager readerManager = ReaderManager.ReaderManagerHolder.getInstance();
        if (readerManager != null) {
            readerInfo = readerManager.getReaderInfo();
        } else {
            readerInfo = null;
        } 
        // The title is set only when a book is open; for example, a book named X gives 推荐《X》.
        if (readerInfo != null)
            getMTvTitle().setText("推荐《" + readerInfo.getBookName() + "》"); 
        User user = UserDataManager.getInstance().getCurrentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getRealName()))
                getMItem2Edit().setText(user.getRealName()); 
            // A certified user cannot change the name, and submitRecommend checks this enabled
            // state to decide whether to send a real name at all.
            if (user.isCertified())
                getMItem2Edit().setEnabled(false); 
            this.career = user.getUserCareer();
            // A saved career is shown as is; otherwise loadCareers(0) fetches the list if needed
            // and fills in a default.
            if (!TextUtils.isEmpty(this.career)) {
                getMItem1ValueContent().setText(this.career);
            } else {
                this.loadCareers(0);
            } 
        } 
        // Hint text whose first character, the asterisk, is colored with msg_point_out; flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE, so only the span's own range is colored.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("*请输入推荐语");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.msg_point_out)), 0, 1, 33);
        getMItem4Edit().setHint(spannableStringBuilder);
    }

    // type 0 picks a default career, type 1 opens the career picker
    private final void loadCareers(final int type) {
        // Once the list is cached, the requested action runs right away without a network call.
        if (this.careerList != null) {
            if (type == 0)
                selectDefaultCareer(); 
            if (type == 1)
                showCareerPicker(); 
        } else {
            // Both callbacks hide the loading indicator, so it is cleared whether the fetch
            // succeeds or fails.
            PluginRely.showLoading("请求职业中...");
            String url = UrlManager.getBasePath() + "/api/front/system/career";
            Fetcher.Build build = new Fetcher.Build();
            // NET_ONLY skips any cached response, so each fetch made while careerList is null goes
            // to the server.
            build.setCacheType(CacheMode.NET_ONLY);
            Fetcher fetcher = build.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<List<? extends JSONObject>>>() {
                    // On failure careerList stays null, so the next tap on the career row tries
                    // the fetch again.
                    public void showError(int code, String message) {
                        PluginRely.hideLoading();
                        PluginRely.showToast(message);
                    }
                    
                    @Override
                    public void showView(NetInfo<List<? extends JSONObject>> data, boolean cached) {
                        PluginRely.hideLoading();
                        // Stores the list before acting on it, so later calls take the cached
                        // branch; if the response carries no data, the list stays null and the
                        // actions below do nothing.
                        RecommendPage.this.careerList = data.getData();
                        // type is captured from the call, so the action chosen when the request
                        // began runs now; any other value only caches the list.
                        if (type == 0)
                            RecommendPage.this.selectDefaultCareer(); 
                        if (type == 1)
                            RecommendPage.this.showCareerPicker(); 
                    }
                }).build(response -> parseNetInfo((String) response));
            // The raw response string goes through parseNetInfo before it reaches showView.
            fetcher.fetch_Get(url);
        } 
    }

    /**
     * Validates the form and starts the submit. Nothing happens if no book is open, and each
     * failed check shows a toast and leaves the form unchanged.
     */
    private final void submitRecommend() {
        ReaderInfo readerInfo;
        ReaderManager readerManager = ReaderManager.ReaderManagerHolder.getInstance();
        if (readerManager != null) {
            readerInfo = readerManager.getReaderInfo();
        } else {
            readerInfo = null;
        } 
        if (readerInfo != null) {
            // Both values are trimmed first, so text made only of spaces counts as empty.
            String content = StringsKt.trim(getMItem4Edit().getText().toString()).toString();
            String phone = StringsKt.trim(getMItem3Edit().getText().toString()).toString();
            // Checks run in order: empty text, then fewer than 10 characters after trimming, then
            // phone format. For example, "  abc  " trims to 3 characters and is rejected by the
            // second check.
            if (TextUtils.isEmpty(content)) {
                PluginRely.showToast("输入推荐语后提交");
            } else if (content.length() < 10) {
                PluginRely.showToast("推荐语最少10个字符、最多1000字符 ");
            } else {
                // Holds the real name sent to the server. It stays null when the name field is
                // disabled, and SubmitListener reads the same holder to decide whether to save the
                // name locally.
                ObjectRef<String> realNameHolder = new ObjectRef<>();
                if (getMItem2Edit().isEnabled())
                    realNameHolder.element = StringsKt.trim(getMItem2Edit().getText().toString()).toString(); 
                // The phone is optional: an empty value passes, and a non-empty one must satisfy
                // Util.isPhoneNumber.
                if (TextUtils.isEmpty(phone) || Util.isPhoneNumber(phone)) {
                    PluginRely.showLoading("提交中...");
                    // Loading stays visible until SubmitListener hides it in either callback; the
                    // career sent may be null if none was saved, defaulted or picked.
                    Book.userBookRecommend(40, null, readerInfo.getBookId(), null, null, null, content, realNameHolder.element, phone, this.career, new SubmitListener(realNameHolder, this));
                } else {
                    PluginRely.showToast("请输入正确手机号");
                } 
            } 
        } 
    }

    /**
     * Parses the response into a NetInfo whose data is a list of JSON objects; the TypeReference
     * carries that generic type to the parser.
     */
    private static final NetInfo parseNetInfo(String msg) {
        return (NetInfo)JSONObject.parseObject(msg, new TypeReference<NetInfo<List<? extends JSONObject>>>() {
                
                }, new Feature[0]);
    }

    /**
     * Builds two parallel lists from careerList and opens a two-level picker; with a null or empty
     * list no picker is shown.
     */
    private final void showCareerPicker() {
        if (this.careerList != null) {
            List<? extends JSONObject> objects = this.careerList;
            Intrinsics.checkNotNull(objects);
            if (!objects.isEmpty()) {
                List<? extends JSONObject> objects2 = this.careerList;
                Intrinsics.checkNotNull(objects2);
                // items1 holds one entry per top-level career, and items2 holds that career's
                // children at the same index, or an empty list when it has none. For example,
                // [{A,[A1,A2]},{B}] gives items1 [A,B] and items2 [[A1,A2],[]].
                List<CareerItem> items1 = new ArrayList<>();
                List<List<CareerItem>> items2 = new ArrayList<>();
                int j = objects2.size();
                for (int i = 0; i < j; i++) {
                    JSONObject jSONObject1 = objects2.get(i);
                    items1.add(new CareerItem(jSONObject1));
                    ArrayList<CareerItem> arrayList = new ArrayList<>();
                    items2.add(arrayList);
                    JSONArray array = jSONObject1.getJSONArray("children");
                    if (array != null) {
                        int k = array.size();
                        for (int m = 0; m < k; m++) {
                            JSONObject jSONObject = array.getJSONObject(m);
                            Intrinsics.checkNotNullExpressionValue(jSONObject, "children.getJSONObject(j)");
                            arrayList.add(new CareerItem(jSONObject));
                        } 
                    } 
                } 
                // The third level is null, so the picker shows two wheels; a choice is handled by
                // onCareerSelected using this same items2 list.
                PluginRely.showPickerDialog((new OptionsPickerBuilder(getContext(), (options1, options2, options3, view) -> onCareerSelected(this, items2, options1, options2, options3, view)))
                        .isDialog(true)
                        .setTitleText("选择你的职业")
                        .setTitleColor(ContextCompat.getColor(getContext(), R.color.text_one_level_color))
                        .setTitleBgDrawable(ViewUtil.radiusThemeDrawable(getResources().getDimensionPixelSize(R.dimen.dp_16), getResources().getDimensionPixelSize(R.dimen.dp_16), 0.0F, 0.0F, ContextCompat.getColor(getContext(), R.color.bg_bottom_dialog_color), 1, ContextCompat.getColor(getContext(), R.color.segment_line_color)))
                        .setSubmitText("保存")
                        .setSubmitColor(PluginRely.getHighlightColor())
                        .setCancelColor(ContextCompat.getColor(getContext(), R.color.text_two_level_color))
                        .setItemVisibleCount(7)
                        .setLineSpacingMultiplier(2.5F)
                        .setContentTextSize(16)
                        .isAlphaGradient(false)
                        .setTextTypeface(Typeface.DEFAULT_BOLD)
                        .setDividerType(WheelView.DividerType.FILL), (List)items1, items2, null);
            } 
        } 
    }

    /**
     * The stored career is the selected child's name, or the top-level name when that top level
     * has no children.
     */
    private static final void onCareerSelected(RecommendPage this$0, List items2, int options1, int options2, int options3, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(items2, "$items2");
        RecommendPage recommendPage = this$0;
        // options1 indexes both items2 and careerList because both were built in the same order.
        // With the example [[A1,A2],[]], options1 1 stores B, and options1 0 with options2 1
        // stores A2.
        List children = (List) items2.get(options1);
        if (children.isEmpty()) {
            recommendPage.career = this$0.careerList.get(options1).getString("name");
        } else {
            CareerItem careerItem = (CareerItem) children.get(options2);
            recommendPage.career = careerItem.getPickerViewText();
        }
        // Only the shown value changes here; the user's saved career is updated after a successful
        // submit.
        this$0.getMItem1ValueContent().setText(this$0.career);
    }

    /**
     * Picks the leaf career at the first position: the first child of the first top-level career,
     * or that career itself when it has no children. For example, [{A,[A1,A2]},{B}] gives A1; a
     * null or empty list leaves career unchanged.
     */
    private final void selectDefaultCareer() {
        if (this.careerList != null) {
            List<? extends JSONObject> objects = this.careerList;
            Intrinsics.checkNotNull(objects);
            if (!objects.isEmpty()) {
                List<? extends JSONObject> objects2 = this.careerList;
                Intrinsics.checkNotNull(objects2);
                JSONObject jSONObject = objects2.get(0);
                this.career = jSONObject.getString("name");
                JSONArray array = jSONObject.getJSONArray("children");
                if (array != null && !array.isEmpty())
                    this.career = array.getJSONObject(0).getString("name"); 
                getMItem1ValueContent().setText(this.career);
            } 
        } 
    }

    /**
     * Uses the full accent color when the form can be submitted, and otherwise a faded accent from
     * percentageAlphaColor with 0.3.
     */
    private final void updateCommitButton() {
        int i;
        TextView textView = getMBtCommit();
        if (this.canSubmit) {
            i = StyleManager.instance.getThemeColor().getAccentColor();
        } else {
            i = ViewUtil.percentageAlphaColor(StyleManager.instance.getThemeColor().getAccentColor(), 0.3F);
        } 
        textView.setTextColor(i);
        // A disabled button gets no clicks, so submitRecommend only runs while recommendation text
        // is present.
        getMBtCommit().setEnabled(this.canSubmit);
    }

    public final DialogInterface getDialog() {
        return this.dialog;
    }

    @Override
    public void onClick(View v) {
        // Back and clear both close the dialog without saving anything; with a null dialog they do
        // nothing.
        if (Intrinsics.areEqual(v, getMBtBack()) || Intrinsics.areEqual(v, getMBtClear())) {
            DialogInterface dialogInterface = this.dialog;
            if (dialogInterface != null)
                dialogInterface.cancel(); 
        } else if (Intrinsics.areEqual(v, getMItem1())) {
            // Opens the picker, fetching the career list first if it is not cached.
            loadCareers(1);
        } else if (Intrinsics.areEqual(v, getMBtCommit())) {
            submitRecommend();
        } 
    }

    /**
     * Recolors the bar, title, form rows and buttons from the current StyleManager theme, and ends
     * with updateCommitButton so the commit color follows the new accent.
     */
    public final void applyTheme() {
        StyleManager styleManager = StyleManager.instance;
        setBackgroundColor(styleManager.getThemeColor().getBackgroundColor());
        getMViewBar().setBackgroundColor(styleManager.getThemeColor().getTitleBarColor());
        getMTitleRoot().setBackgroundColor(styleManager.getThemeColor().getTitleBarColor());
        getMBtBack().setTextColor(styleManager.getThemeColor().getTextColor());
        getMTvTitle().setTextColor(styleManager.getThemeColor().getTextColor());
        // Rows 1 to 3 get the frame on their container, while the recommendation field gets it on
        // the EditText itself.
        getMItem1().setBackground(ViewUtil.frameDrawable2(1.0F, 3.0F, styleManager.getThemeColor().getFrameColor(), styleManager.getThemeColor().getFrameFillColor()));
        getMItem1Name().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem1ValueContent().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem1ValueIcon().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem2().setBackground(ViewUtil.frameDrawable2(1.0F, 3.0F, styleManager.getThemeColor().getFrameColor(), styleManager.getThemeColor().getFrameFillColor()));
        getMItem2Name().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem2Edit().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem2Edit().setHintTextColor(styleManager.getThemeColor().getHintColor());
        getMItem3().setBackground(ViewUtil.frameDrawable2(1.0F, 3.0F, styleManager.getThemeColor().getFrameColor(), styleManager.getThemeColor().getFrameFillColor()));
        getMItem3Name().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem3Edit().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem3Edit().setHintTextColor(styleManager.getThemeColor().getHintColor());
        getMItem4Edit().setBackground(ViewUtil.frameDrawable2(1.0F, 3.0F, styleManager.getThemeColor().getFrameColor(), styleManager.getThemeColor().getFrameFillColor()));
        getMItem4Edit().setTextColor(styleManager.getThemeColor().getTextColor());
        getMItem4Edit().setHintTextColor(styleManager.getThemeColor().getHintColor());
        getMBtClear().setTextColor(styleManager.getThemeColor().getTextColor());
        updateCommitButton();
    }
}

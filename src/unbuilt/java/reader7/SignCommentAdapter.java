/*
 * Feeds a RecyclerView with a menu bubble at position 0, then one chapter sign shown as a comment
 * card, then optionally a blank spacer. The constructor copies the sign into the comments list and
 * appends a type -888 marker when atBottom; getItemCount adds one row for the menu, so position p
 * reads index p - 1. onCreateViewHolder builds holders for view types 1, 2 and -888.
 * onBindViewHolder fills cards from the list and shows or hides the scribe style buttons from
 * scribing. Every button and card area shares clickListener, and atBottom flips which edges the
 * menu parts and the avatar align to.
 */
package reader7;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.dao.bean.CommentUser;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;

import java.util.ArrayList;

import reader25.ConfigManager;
import reader38.StyleManager;
import reader42.BubbleLayout;
import reader6.ItemClickListener;

public final class SignCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    public final ItemClickListener clickListener;
    /**
     * True when the constructor's sctb is false. onCreateViewHolder copies it into a local also
     * named sctb, so its sctb branches really test atBottom.
     */
    public final boolean atBottom;
    /**
     * Raw list of Chapter_Sign_Comment: index 0 is the copy of the sign, and index 1, present only
     * when atBottom, is the -888 spacer marker.
     */
    public final ArrayList comments;
    /**
     * Not final: onBindViewHolder reads the current value each time it binds the menu, while the
     * scribe label only reflects the value at holder creation.
     */
    public boolean scribing;
    /**
     * Pixel margin between the bubble and the bottom edge of its row when atBottom, or the top
     * edge otherwise.
     */
    public final int bottomMargin;
    /**
     * Height in pixels of the spacer row created for view type -888.
     */
    public final int viewHeight;
    public final int rightMargin;
    public final int bubbleHeight;
    public final int buttonHeight;
    public final int gap;
    public final int iconSize;
    public final int leftMargin;

    /**
     * All sizes are converted from dp to pixels once here; for example, the bubble row ends up
     * bubbleHeight + buttonHeight tall, which is 70 + 50 = 120 dp.
     */
    public SignCommentAdapter(Context context, Chapter_Sign commentSign, boolean sctb, boolean scribing, int bottomMargin, int viewHeight, ItemClickListener clickListener) {
        this.context = context;
        this.scribing = scribing;
        this.bottomMargin = bottomMargin;
        this.viewHeight = viewHeight;
        this.clickListener = clickListener;
        rightMargin = Util.dipToPixel2(15);
        bubbleHeight = Util.dipToPixel2(70);
        buttonHeight = Util.dipToPixel2(50);
        gap = Util.dipToPixel2(10);
        iconSize = Util.dipToPixel2(40);
        Util.dipToPixel2(60);
        leftMargin = Util.dipToPixel2(100);
        LayoutInflater fromContext = LayoutInflater.from(context);
        inflater = fromContext;
        atBottom = !sctb;
        ArrayList comments = new ArrayList();
        // the sign itself is shown as the first comment
        Chapter_Sign_Comment comment = new Chapter_Sign_Comment();
        // Copies the sign's fields one by one so that it binds through the same
        // Chapter_Sign_Comment path as an ordinary comment.
        comment.setCommentUserId(commentSign.getCommentUserId());
        comment.setUser(commentSign.getUser());
        comment.setBookId(commentSign.getBookId());
        comment.setBookVersion(commentSign.getBookVersion());
        comment.setBookType(commentSign.getBookType());
        comment.setBookSource(commentSign.getBookSource());
        comment.setChapterId(commentSign.getChapterId());
        comment.setChapterName(commentSign.getChapterName());
        comment.setChapterVersion(commentSign.getChapterVersion());
        comment.setCommentsCount(commentSign.getCommentsCount());
        comment.setLike(commentSign.getLike());
        comment.setLikesCount(commentSign.getLikesCount());
        comment.setNoteId(commentSign.getNoteId());
        comment.setType(commentSign.getType());
        comment.setStyle(commentSign.getStyle());
        comment.setStartParagraph(commentSign.getStartParagraph());
        comment.setEndParagraph(commentSign.getEndParagraph());
        comment.setStartIndex(commentSign.getStartIndex());
        comment.setEndIndex(commentSign.getEndIndex());
        comment.setClientTime(commentSign.getClientTime());
        comment.setContent(commentSign.getContent());
        comment.setChapterContent(commentSign.getChapterContent());
        comment.setRecommend(commentSign.getRecommend());
        comment.setStar(commentSign.getStar());
        comment.setVisible(commentSign.getVisible());
        comment.setRelationNoteId(commentSign.getRelationNoteId());
        comment.setState(commentSign.getState());
        comments.add(comment);
        // When atBottom a marker with type -888 follows the sign, so positions 0, 1 and 2 become
        // menu, sign card and spacer.
        if(!sctb){
            Chapter_Sign_Comment insert = new Chapter_Sign_Comment();
            insert.setType(-888);
            comments.add(insert);
        }
        this.comments = comments;
    }

    /**
     * Position 0 has no list entry and is always the menu; any other p reads comments[p - 1]. With
     * atBottom, positions 0, 1, 2 give types 1, 2, -888.
     */
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        Chapter_Sign_Comment chapterSignComment = (Chapter_Sign_Comment) comments.get(position - 1);
        return ((Chapter_Sign_Comment) chapterSignComment).getType() == -888?
                -888:2;
    }

    /**
     * Any view type other than -888 and 1 falls through to inflating a comment card.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        Context ct = this.context;
        if (p1 == -888){
            View v=new View(ct);
            // A width of -1 is MATCH_PARENT; the height is the fixed viewHeight given to the
            // constructor.
            v.setLayoutParams(new ViewGroup.LayoutParams(-1,viewHeight));
            return new SpacerHolder(v);
        }
        boolean atBottom=this.atBottom;
        boolean sctb = atBottom;
        if (p1 == 1){
            RelativeLayout root=new RelativeLayout(ct);
            int direction=sctb? 3:4;
            int rightMargin=this.rightMargin;
            int bubbleHeight=this.bubbleHeight;
            BubbleLayout bl=new BubbleLayout(direction,bubbleHeight,rightMargin,ct);
            // Every constraint below that names dialog_select_root_view refers to this bubble, and
            // SelectDialogHolder finds the bubble by the same id.
            bl.setId(R.id.dialog_select_root_view);
            kotlin.Lazy c= ConfigManager.configLazy;
            LinearLayout tv_copy=createMenuItem(ct,R.id.select_dialog_copy,R.string.icon_dialog_copy,"复制");
            boolean sc = this.scribing;
            // The scribe item's glyph and label come from scribing at creation time;
            // onBindViewHolder does not change them later.
            LinearLayout l=createMenuItem(ct,R.id.select_dialog_scribe,sc?
                    R.string.icon_dialog_scribing_clear:R.string.icon_dialog_scribing,sc?"取消划线":"划线");
            // Search and share items exist only when ConfigAccess allows them. Otherwise l2 and l3
            // stay null, and the constraints below check those nulls so that only present items
            // are linked.
            boolean gd= ConfigManager.ConfigAccess.isSearchAllowed();
            LinearLayout l2=null;
            if(gd){
                l2=createMenuItem(ct,R.id.select_dialog_search,R.string.icon_dialog_search,"搜索");
            }
            boolean so= ConfigManager.ConfigAccess.isSignShareEnabled();
            LinearLayout l3=null;
            if(so){
                l3=createMenuItem(ct,R.id.select_dialog_share,R.string.icon_dialog_share,"分享");
            }
            int h=buttonHeight;
            // A width of 0 lets the chain constraints size each button, while all buttons share
            // buttonHeight.
            ConstraintLayout.LayoutParams layoutParams0 = new ConstraintLayout.LayoutParams(0,h);
            int gap=this.gap;
            // Only the copy item is anchored vertically. With atBottom it hangs gap pixels below
            // the bubble top; otherwise it sits gap pixels above the bottom. The other items align
            // to copy or scribe, so they follow.
            if(sctb){
                layoutParams0.topToTop=R.id.dialog_select_root_view;
                layoutParams0.topMargin=gap;
            }else{
                layoutParams0.bottomToBottom=R.id.dialog_select_root_view;
                layoutParams0.bottomMargin=gap;
            }
            // Chain style 2 is ConstraintLayout's packed chain. It is set on the chain head, copy,
            // which links left to the bubble and right to scribe.
            layoutParams0.horizontalChainStyle = 2;
            layoutParams0.leftToLeft = R.id.dialog_select_root_view;layoutParams0.rightToLeft = R.id.select_dialog_scribe;
            bl.addView(tv_copy,layoutParams0);
            ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(0, h);
            layoutParams1.topToTop = R.id.select_dialog_copy;
            layoutParams1.bottomToBottom = R.id.select_dialog_copy;
            layoutParams1.leftToRight = R.id.select_dialog_copy;
            // Scribe's right side links to the next present item, or to the bubble's right edge if
            // it is last. For example, with search off and share on, the row is copy, scribe,
            // share.
            if (l2 != null) {
                layoutParams1.rightToLeft = R.id.select_dialog_search;
            } else if (l3 != null) {
                layoutParams1.rightToLeft = R.id.select_dialog_share;
            } else {
                layoutParams1.rightToRight = R.id.dialog_select_root_view;
            }
            bl.addView(l, layoutParams1);
            if (l2 != null) {
                ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(0, h);
                layoutParams2.topToTop = R.id.select_dialog_scribe;
                layoutParams2.bottomToBottom = R.id.select_dialog_scribe;
                layoutParams2.leftToRight = R.id.select_dialog_scribe;
                if (l3 != null) {
                    layoutParams2.rightToLeft = R.id.select_dialog_share;
                } else {
                    layoutParams2.rightToRight = R.id.dialog_select_root_view;
                }
                bl.addView(l2, layoutParams2);
            }
            // Share is always the last item. Its left side links to search when search exists, or
            // to scribe otherwise, and it takes its vertical alignment from scribe.
            if (l3 != null) {
                ConstraintLayout.LayoutParams layoutParams3 = new ConstraintLayout.LayoutParams(0, h);
                if (l2 != null) {
                    layoutParams3.leftToRight = R.id.select_dialog_search;
                } else {
                    layoutParams3.leftToRight = R.id.select_dialog_scribe;
                }
                layoutParams3.topToTop = R.id.select_dialog_scribe;
                layoutParams3.rightToRight = R.id.dialog_select_root_view;
                layoutParams3.bottomToBottom = R.id.select_dialog_scribe;
                bl.addView(l3, layoutParams3);
            }
            // The three style buttons get distinct ids, which the constraints below reference and
            // the shared listener receives with each click.
            ImageButton sl=createIconButton(ct,R.id.select_dialog_scribe_sl,R.drawable.scribing_sl);
            ImageButton wl=createIconButton(ct,R.id.select_dialog_scribe_wl,R.drawable.scribing_wl);
            ImageButton bg=createIconButton(ct,R.id.select_dialog_scribe_bg,R.drawable.scribing_bg);
            int s=iconSize;
            // sl is centred under the scribe item and pinned to the edge opposite the menu row:
            // the bubble bottom when atBottom, the top otherwise. bg sits left of it and wl right
            // of it, top-aligned.
            ConstraintLayout.LayoutParams layoutParams4 = new ConstraintLayout.LayoutParams(s, s);
            layoutParams4.leftToLeft=R.id.select_dialog_scribe;
            layoutParams4.rightToRight=R.id.select_dialog_scribe;
            if (sctb) {
                layoutParams4.bottomToBottom=R.id.dialog_select_root_view;
            } else {
                layoutParams4.topToTop=R.id.dialog_select_root_view;
            }
            bl.addView(sl,layoutParams4);
            ConstraintLayout.LayoutParams layoutParams5 = new ConstraintLayout.LayoutParams(s, s);
            layoutParams5.topToTop=R.id.select_dialog_scribe_sl;
            layoutParams5.rightToLeft=R.id.select_dialog_scribe_sl;
            bl.addView(bg,layoutParams5);
            ConstraintLayout.LayoutParams layoutParams6 = new ConstraintLayout.LayoutParams(s, s);
            layoutParams6.topToTop=R.id.select_dialog_scribe_sl;
            layoutParams6.leftToRight=R.id.select_dialog_scribe_sl;
            bl.addView(wl,layoutParams6);
            // Groups the three style buttons so that onBindViewHolder can show or hide them with a
            // single visibility call through SelectDialogHolder.group.
            Group group=new Group(ct);
            group.setId(R.id.select_dialog_scribe_group);
            int[] i1 = {R.id.select_dialog_scribe_sl,R.id.select_dialog_scribe_wl,R.id.select_dialog_scribe_bg};
            group.setReferencedIds(i1);
            bl.addView(group);
            // The bubble spans the parent width minus leftMargin (100 dp) and rightMargin (15 dp).
            // Its bottomMargin is applied at the bottom when atBottom and at the top otherwise.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, bubbleHeight + h);
            layoutParams.leftMargin=this.leftMargin;
            layoutParams.rightMargin=rightMargin;
            int bm= this.bottomMargin;
            if(sctb){
                layoutParams.bottomMargin=bm;
            }else{
                layoutParams.topMargin=bm;
            }
            root.addView(bl,layoutParams);
            return new SelectDialogHolder(root);
        }
        // The card is inflated with no parent; the holder constructor wires its listeners and
        // theme colors.
        View inflate = this.inflater.inflate(R.layout.idea_writer_normal_layout, null,false);
        return new CommentViewHolder(sctb, inflate,clickListener);
    }

    /**
     * One more than the list, because the menu at position 0 has no list entry.
     */
    public final int getItemCount() {
        return comments.size() + 1;
    }

    /**
     * Cards are filled from comments[p1 - 1], and the menu only gets its style group visibility.
     * Spacer holders match neither branch and stay as created.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder p0, int p1) {
        if(p0 instanceof CommentViewHolder holder){
            kotlin.Lazy nameView = holder.nameView;
            // Each clickable view is tagged with the list index, not the adapter position; for
            // example, position 1 tags 0, the sign copy.
            int i = p1 - 1;
            Chapter_Sign_Comment comment = (Chapter_Sign_Comment)comments.get(i);

            holder.getIconView().setTag(i);
            ((RelativeLayout) holder.contentView.getValue()).setTag(i);
            ((FrameLayout) holder.commentRoot.getValue()).setTag(i);
            ((FrameLayout) holder.likeRoot.getValue()).setTag(i);
            CommentUser user = comment.getUser();
            // loadState stays null only when user is null. That leads to the guest fallback: a
            // null avatar source and the name 游客.
            kotlin.Unit loadState = null;
            if (user != null) {
                ((TextView) nameView.getValue()).setText(user.getNickName());
                GlideLoader.setCoverCircle(holder.getIconView(), user.getAvatar());
                loadState = kotlin.Unit.INSTANCE;
            }
            if (loadState == null) {
                GlideLoader.setCoverCircle(holder.getIconView(), null);
                ((TextView) nameView.getValue()).setText("游客");
            }
            ((TextView) holder.signView.getValue()).setText(comment.getContent());
            ((IconView) holder.likeIcon.getValue()).setText(p0.itemView.getResources().getString(comment.getLike() ? R.string.icon_like : R.string.icon_no_like));
            ((TextView) holder.likeCount.getValue()).setText(String.valueOf(comment.getLikesCount()));
            ((IconView) holder.commentIcon.getValue()).setText(p0.itemView.getResources().getString(R.string.icon_comment));
            ((TextView) holder.commentCount.getValue()).setText(String.valueOf(comment.getCommentsCount()));
        }
        // Because scribing is read at bind time, rebinding position 0 after changing it shows or
        // hides the style buttons.
        if(p0 instanceof SelectDialogHolder holder){
            if(scribing){
                holder.group.setVisibility(View.VISIBLE);
            }else{
                holder.group.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a vertical button with an icon glyph over a small label. The constraint chain and the
     * shared listener identify it only by layoutId, so each call needs a distinct id.
     */
    public final LinearLayout createMenuItem(Context context, int layoutId, int iconResId, String labelText) {
        LinearLayout root = new LinearLayout(context);
        root.setId(layoutId);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setOnClickListener(clickListener);

        // 图标
        IconView label = new IconView(context);
        label.setTextSize(20f);
        label.setText(label.getResources().getString(iconResId));
        // Theme colors are read when the view is built; onBindViewHolder never recolors menu
        // items.
        label.setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(label);

        // 文字
        TextView name = new TextView(context);
        name.setTextSize(10f);
        name.setText(labelText);
        name.setTextColor(StyleManager.getThemeColor().getSecondaryTextColor());
        name.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
        root.addView(name, lp);


        return root;
    }

    /**
     * Builds a style button with the given id and drawable, attached to the same listener as the
     * menu items.
     */
    public final ImageButton createIconButton(Context context, int layoutId, int iconResId) {
        ImageButton imageButton = new ImageButton(context);
        imageButton.setId(layoutId);
        imageButton.setImageDrawable(ContextCompat.getDrawable(context, iconResId));
        imageButton.setOnClickListener(clickListener);
        return imageButton;
    }

    /**
     * Caches each child of the inflated card behind a kotlin Lazy that runs findViewById once. The
     * constructor reads most of them at once to set listeners and colors.
     */
    public final static class CommentViewHolder extends RecyclerView.ViewHolder {

        public final kotlin.Lazy iconView;
        public final kotlin.Lazy contentView;
        public final kotlin.Lazy nameView;
        public final kotlin.Lazy signView;
        public final kotlin.Lazy likeRoot;
        public final kotlin.Lazy likeIcon;
        public final kotlin.Lazy likeCount;
        public final kotlin.Lazy commentRoot;
        public final kotlin.Lazy commentIcon;
        public final kotlin.Lazy commentCount;

        public CommentViewHolder(boolean atBottom, View view,ItemClickListener l) {
            super(view);
            iconView=kotlin.LazyKt.lazy(new IconLookup(this));
            contentView=kotlin.LazyKt.lazy(new ContentLookup(this));
            nameView=kotlin.LazyKt.lazy(new NameLookup(this));
            signView=kotlin.LazyKt.lazy(new SignLookup(this));
            // Kept local because it is used only once, for the divider color below.
            kotlin.Lazy lineView=kotlin.LazyKt.lazy(new LineLookup(this));
            likeRoot=kotlin.LazyKt.lazy(new LikeRootLookup(this));
            likeIcon=kotlin.LazyKt.lazy(new LikeIconLookup(this));
            likeCount=kotlin.LazyKt.lazy(new LikeCountLookup(this));
            commentRoot=kotlin.LazyKt.lazy(new CommentRootLookup(this));
            commentIcon=kotlin.LazyKt.lazy(new CommentIconLookup(this));
            commentCount=kotlin.LazyKt.lazy(new CommentCountLookup(this));

            // 处理布局参数
            ViewGroup.LayoutParams params = getIconView().getLayoutParams();
            // The cast assumes the avatar sits in a RelativeLayout. With atBottom its bottom edge
            // aligns with the content box's bottom; null params skip the rule.
            if (params != null) {
                RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) params;
                if (atBottom) {
                    p0.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_sign_content);
                }
            }
            // 设置点击事件
            ((RelativeLayout) contentView.getValue()).setOnClickListener(l);
            // These are the same four views that onBindViewHolder tags with the list index.
            getIconView().setOnClickListener(l);
            ((FrameLayout) commentRoot.getValue()).setOnClickListener(l);
            ((FrameLayout) likeRoot.getValue()).setOnClickListener(l);
            // 设置主题颜色和背景
            RelativeLayout root = (RelativeLayout) contentView.getValue();
            // Background and text colors are read once per holder here, not during binding, so a
            // recycled holder keeps the theme colors from when it was created.
            root.setBackground(ViewUtil.frameDrawable2(1f, 12f ,
                    StyleManager.getThemeColor().getFrameStrokeColor(), StyleManager.getThemeColor().getFrameFillColor())
            );

            ((TextView) nameView.getValue()).setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
            ((TextView) signView.getValue()).setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
            ((View) lineView.getValue()).setBackgroundColor(StyleManager.getThemeColor().getDividerColor());

            ((IconView) likeIcon.getValue()).setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
            ((TextView) likeCount.getValue()).setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
            ((IconView) commentIcon.getValue()).setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
            ((TextView) commentCount.getValue()).setTextColor(StyleManager.getThemeColor().getPrimaryTextColor());
        }

        /**
         * Resolves the avatar Lazy and casts the result; it is used both in the constructor and in
         * onBindViewHolder.
         */
        public final ImageView getIconView() {
            Object firstVal = this.iconView.getValue();
            return (ImageView)firstVal;
        }
    }

    /**
     * Holds the spacer view as created; onBindViewHolder binds nothing into it.
     */
    public final static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    public final class SelectDialogHolder extends RecyclerView.ViewHolder {

        public final Group group;

        /**
         * findViewById searches the whole root built in onCreateViewHolder, so the group is found
         * inside the bubble by the id set there.
         */
        public SelectDialogHolder(RelativeLayout inflate) {
            super(inflate);
            View byId = inflate.findViewById(R.id.dialog_select_root_view);
            ConstraintLayout root = (ConstraintLayout) byId;
            View byId2 = inflate.findViewById(R.id.select_dialog_scribe_group);
            this.group = (Group) byId2;
        }
    }
}

/*
 * Feeds a RecyclerView whose first row is a selection toolbar built in code and whose other rows
 * show the entries of one comment list. The constructor seeds that list with a copy of the given
 * Chapter_Sign. Adapter position p maps to list index p - 1, and an entry whose type is -888 is
 * drawn as a blank divider instead of a comment card. The toolbarAtBottom flag is fixed at
 * construction; it decides which edge the toolbar buttons and the three scribe icons anchor to,
 * and whether a trailing divider is appended. Every button, icon and card part reports clicks to
 * the one listener passed in, so that listener tells them apart by view id and, for cards, by the
 * comment index stored as the view tag.
 */
package reader6;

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
import java.util.List;

import reader25.ConfigManager;
import reader38.StyleManager;
import reader42.BubbleLayout;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ChapterSignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Height in pixels of each toolbar button slot, set to 50dp in the constructor; the toolbar box
    * is rootHeight plus this.
    */
   private final int buttonHeight;
   /**
    * Backing list for every row after the first: index i is shown at adapter position i + 1, and
    * the list is changed by addComments and removeComment.
    */
   private List<Chapter_Sign_Comment> comments;
   private final Context context;
   private final View.OnClickListener itemClickListener;
   private final LayoutInflater inflater;
   /**
    * Pixel height given to each divider row view.
    */
   private int dividerHeight;
   /**
    * Gap between the toolbar box and the edge it sits against: a bottom margin when the toolbar is
    * at the bottom, a top margin otherwise.
    */
   private final int dialogMargin;
   /**
    * Square size of each of the three scribe icon buttons.
    */
   private final int scribeIconSize = Util.dipToPixel2(40);
   private final int verticalMargin = Util.dipToPixel2(10);
   private final int horizontalMargin = Util.dipToPixel2(15);
   private final int rootHeight = Util.dipToPixel2(70);
   /**
    * Left margin of the toolbar box inside its RelativeLayout wrapper; the right margin uses
    * horizontalMargin instead.
    */
   private final int leftIndent = Util.dipToPixel2(100);
   private final int spacingLarge = Util.dipToPixel2(60);
   /**
    * Derived as !hide in the constructor; it picks the BubbleLayout type, the vertical anchoring
    * of buttons and scribe icons, whether a divider entry is added and how comment cards align
    * their avatar.
    */
   private boolean toolbarAtBottom;
   /**
    * Read when the toolbar is built, for the scribe button label and icon, and on each bind of the
    * toolbar row, for the scribe icon group visibility.
    */
   private boolean scribing;

   /**
    * Assembles row 0: a RelativeLayout wrapping a BubbleLayout that holds a packed horizontal
    * chain of icon-and-label buttons, plus the scribe icons. The chain is the scribe button, which
    * is created in every case, plus whichever of copy, search and share the ConfigManager switches
    * allow, linked left to right by id. The box height is rootHeight + buttonHeight, so 70dp +
    * 50dp = 120dp in pixels, which leaves room for the 40dp scribe icons on the side opposite the
    * buttons.
    */
   private final View createSelectDialog() {
      RelativeLayout root = new RelativeLayout(this.context);
      int type = this.toolbarAtBottom ? 3 : 4;
      ConstraintLayout selectDialogRoot = new BubbleLayout(type, this.rootHeight, this.horizontalMargin, this.context);
      // The id matters because every button and icon constraint below anchors to
      // dialog_select_root_view, and SelectDialogHolder finds the box by it.
      selectDialogRoot.setId(R.id.dialog_select_root_view);
      View copyView;
      // The copy button exists only when ConfigManager.isSearchHidden() returns true; otherwise
      // copyView stays null and the chain starts at the scribe button.
      if (ConfigManager.isSearchHidden()) {
         copyView = this.createIconTextButton(this.context, R.id.select_dialog_copy, R.string.icon_dialog_copy, "复制", 10.0F);
      } else {
         copyView = null;
      }

      // The label and icon are fixed from scribing when the view is built; rebinding a built
      // toolbar only changes the scribe icon group visibility, not this button.
      View scribeView = this.createIconTextButton(this.context, R.id.select_dialog_scribe, this.scribing ? R.string.icon_dialog_scribing_clear : R.string.icon_dialog_scribing, this.scribing ? "取消划线" : "划线", 10.0F);
      View searchView;
      if (ConfigManager.isSearchEnabled()) {
         searchView = this.createIconTextButton(this.context, R.id.select_dialog_search, R.string.icon_dialog_search, "搜索", 10.0F);
      } else {
         searchView = null;
      }

      View shareView = null;
      if (ConfigManager.isSignShareEnabled()) {
         shareView = this.createIconTextButton(this.context, R.id.select_dialog_share, R.string.icon_dialog_share, "分享", 10.0F);
      }

      // A width of 0 lets the chain constraints size each button. These params serve the copy
      // button, or the scribe button when copy is absent, so the vertical anchor and packed chain
      // style set here always land on the chain head.
      ConstraintLayout.LayoutParams copyLp = new ConstraintLayout.LayoutParams(0, this.buttonHeight);
      // Buttons sit against the top edge with a 10dp margin when the toolbar is at the bottom, and
      // against the bottom edge otherwise; the scribe icons take the opposite edge.
      if (this.toolbarAtBottom) {
         copyLp.topToTop = R.id.dialog_select_root_view;
         copyLp.topMargin = this.verticalMargin;
      } else {
         copyLp.bottomToBottom = R.id.dialog_select_root_view;
         copyLp.bottomMargin = this.verticalMargin;
      }

      copyLp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
      if (copyView != null) {
         copyLp.leftToLeft = R.id.dialog_select_root_view;
         copyLp.rightToLeft = R.id.select_dialog_scribe;
         selectDialogRoot.addView(copyView, copyLp);
      }

      // Without a copy button the scribe button reuses the chain head params
      if (copyView != null) {
         // Fresh params keep the copy button's own params intact; scribe then matches the copy
         // button's top and bottom and links to its right.
         copyLp = new ConstraintLayout.LayoutParams(0, this.buttonHeight);
         copyLp.topToTop = R.id.select_dialog_copy;
         copyLp.bottomToBottom = R.id.select_dialog_copy;
         copyLp.leftToRight = R.id.select_dialog_copy;
      } else {
         copyLp.leftToLeft = R.id.dialog_select_root_view;
      }

      // The scribe button's right link goes to the next present button, or to the box edge when
      // scribe is the chain tail. Example: with search off and share on, the chain is copy,
      // scribe, share.
      if (searchView != null) {
         copyLp.rightToLeft = R.id.select_dialog_search;
      } else if (shareView != null) {
         copyLp.rightToLeft = R.id.select_dialog_share;
      } else {
         copyLp.rightToRight = R.id.dialog_select_root_view;
      }

      selectDialogRoot.addView(scribeView, copyLp);
      if (searchView != null) {
         // Search always directly follows scribe and is aligned vertically to it.
         ConstraintLayout.LayoutParams searchLp = new ConstraintLayout.LayoutParams(0, this.buttonHeight);
         searchLp.topToTop = R.id.select_dialog_scribe;
         searchLp.bottomToBottom = R.id.select_dialog_scribe;
         searchLp.leftToRight = R.id.select_dialog_scribe;
         if (shareView != null) {
            searchLp.rightToLeft = R.id.select_dialog_share;
         } else {
            searchLp.rightToRight = R.id.dialog_select_root_view;
         }

         selectDialogRoot.addView(searchView, searchLp);
      }

      if (shareView != null) {
         ConstraintLayout.LayoutParams shareLp = new ConstraintLayout.LayoutParams(0, this.buttonHeight);
         shareLp.topToTop = R.id.select_dialog_scribe;
         shareLp.bottomToBottom = R.id.select_dialog_scribe;
         // Share is always the chain tail, linked after search if present, else after scribe.
         if (searchView != null) {
            shareLp.leftToRight = R.id.select_dialog_search;
         } else {
            shareLp.leftToRight = R.id.select_dialog_scribe;
         }

         shareLp.rightToRight = R.id.dialog_select_root_view;
         selectDialogRoot.addView(shareView, shareLp);
      }

      // The scribe icons are positioned against the scribe button's id, so that button must be in
      // the same ConstraintLayout.
      this.addScribeIcons(selectDialogRoot);
      // -1 is MATCH_PARENT width, narrowed by leftIndent and horizontalMargin.
      RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(-1, this.rootHeight + this.buttonHeight);
      dialogLayoutParams.leftMargin = this.leftIndent;
      dialogLayoutParams.rightMargin = this.horizontalMargin;
      // dialogMargin pushes the box away from whichever edge the toolbar sits against.
      if (this.toolbarAtBottom) {
         dialogLayoutParams.bottomMargin = this.dialogMargin;
      } else {
         dialogLayoutParams.topMargin = this.dialogMargin;
      }

      root.addView(selectDialogRoot, dialogLayoutParams);
      return root;
   }

   /**
    * Builds one of the three scribe icon buttons; they all share itemClickListener, so clicks are
    * told apart by id.
    */
   private final View createImageButton(Context context, int id, int resId) {
      ImageButton scribeIcon = new ImageButton(context);
      scribeIcon.setId(id);
      scribeIcon.setImageDrawable(context.getResources().getDrawable(resId));
      scribeIcon.setOnClickListener(this.itemClickListener);
      return scribeIcon;
   }

   /**
    * Divider rows are full-width views of dividerHeight pixels, with no background set here.
    */
   private final View createDivider() {
      View divider = new View(this.context);
      divider.setLayoutParams(new ViewGroup.LayoutParams(-1, this.dividerHeight));
      return divider;
   }

   /**
    * Builds a vertical LinearLayout holding an IconView glyph (size 20, text taken from string
    * resource descId) above a text label of textSize, with both colours read from the current
    * theme. The id and click listener are set on the LinearLayout itself.
    */
   private final View createIconTextButton(Context context, int id, int descId, String text, float textSize) {
      LinearLayout layout = new LinearLayout(context);
      layout.setId(id);
      layout.setOrientation(LinearLayout.VERTICAL);
      // The icon and label stay centred in the chained slot.
      layout.setGravity(Gravity.CENTER);
      layout.setOnClickListener(this.itemClickListener);
      IconView icon = new IconView(context);
      icon.setTextSize(20.0F);
      icon.setText(icon.getResources().getString(descId));
      icon.setTextColor(StyleManager.getThemeColor().getMenuOneText());
      icon.setGravity(Gravity.CENTER_HORIZONTAL);
      layout.addView(icon);
      TextView textView = new TextView(context);
      textView.setTextSize(textSize);
      textView.setText(text);
      textView.setTextColor(StyleManager.getThemeColor().getMenuTwoText());
      textView.setGravity(Gravity.BOTTOM);
      LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
      // The gap between glyph and label comes from the dp_6 dimension resource.
      tlp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
      layout.addView(textView, tlp);
      return layout;
   }

   /**
    * Places the three scribe icons. The sl icon is centred horizontally on the scribe button at
    * the box edge opposite the buttons, bg sits to its left and wl to its right, and both are
    * top-aligned with it. A Group referencing the three ids lets setScribeVisible show or hide
    * them in one call.
    */
   private final void addScribeIcons(ConstraintLayout parent) {
      View scribeSl = this.createImageButton(this.context, R.id.select_dialog_scribe_sl, R.drawable.scribing_sl);
      View scribeWl = this.createImageButton(this.context, R.id.select_dialog_scribe_wl, R.drawable.scribing_wl);
      View scribeBg = this.createImageButton(this.context, R.id.select_dialog_scribe_bg, R.drawable.scribing_bg);
      ConstraintLayout.LayoutParams slLp = new ConstraintLayout.LayoutParams(this.scribeIconSize, this.scribeIconSize);
      slLp.leftToLeft = R.id.select_dialog_scribe;
      slLp.rightToRight = R.id.select_dialog_scribe;
      if (this.toolbarAtBottom) {
         // With the buttons at the top edge the icons go to the bottom edge, and the other way
         // round.
         slLp.bottomToBottom = R.id.dialog_select_root_view;
      } else {
         slLp.topToTop = R.id.dialog_select_root_view;
      }

      parent.addView(scribeSl, slLp);
      ConstraintLayout.LayoutParams bgLp = new ConstraintLayout.LayoutParams(this.scribeIconSize, this.scribeIconSize);
      bgLp.topToTop = R.id.select_dialog_scribe_sl;
      bgLp.rightToLeft = R.id.select_dialog_scribe_sl;
      parent.addView(scribeBg, bgLp);
      ConstraintLayout.LayoutParams wlLp = new ConstraintLayout.LayoutParams(this.scribeIconSize, this.scribeIconSize);
      wlLp.topToTop = R.id.select_dialog_scribe_sl;
      wlLp.leftToRight = R.id.select_dialog_scribe_sl;
      parent.addView(scribeWl, wlLp);
      // The Group only affects the ids it references, so this array must match the three button
      // ids above.
      Group scribeGroup = new Group(this.context);
      scribeGroup.setId(R.id.select_dialog_scribe_group);
      scribeGroup.setReferencedIds(new int[]{R.id.select_dialog_scribe_sl, R.id.select_dialog_scribe_wl, R.id.select_dialog_scribe_bg});
      parent.addView(scribeGroup);
   }

   /**
    * Removes the entry at list index, which is adapter position index + 1; out of range it returns
    * false and leaves the list unchanged.
    */
   public final boolean removeComment(int index) {
      if (index >= 0 && index < this.comments.size()) {
         this.comments.remove(index);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns null for any index outside the list instead of throwing; the index is the one stored
    * in card view tags.
    */
   public final Chapter_Sign_Comment getComment(int index) {
      return index >= 0 && index < this.comments.size() ? this.comments.get(index) : null;
   }

   /**
    * Only stores the flag; it reaches the scribe icon group on the next bind of row 0.
    */
   public final void setScribing(boolean scribing) {
      this.scribing = scribing;
   }

   /**
    * Adds one row for the toolbar at position 0. Example: a single sign plus its divider gives 3
    * rows.
    */
   public int getItemCount() {
      return this.comments.size() + 1;
   }

   /**
    * Position 0 is type 1, the toolbar. Later positions read entry position - 1 and yield -888 for
    * divider entries and 2 for everything else; these are the codes onCreateViewHolder switches
    * on.
    */
   @Override
   public int getItemViewType(int position) {
      return position == 0 ? 1 : (this.comments.get(position - 1).getType() == -888 ? -888 : 2);
   }

   /**
    * Appends loaded comments, first removing a trailing divider entry so no divider is left behind
    * them. Reading the last entry requires a non-empty list; the constructor seeds one entry.
    * Example: [sign, divider] plus c1 and c2 becomes [sign, c1, c2].
    */
   public final void addComments(List<? extends Chapter_Sign_Comment> signs) {
      Intrinsics.checkNotNullParameter(signs, "signs");
      if (this.comments.get(this.comments.size() - 1).getType() == -888) {
         this.comments.remove(this.comments.size() - 1);
      }

      this.comments.addAll(signs);
   }

   /**
    * Three holder kinds: -888 gives a divider, 1 gives the toolbar built in code, and any other
    * type an inflated comment card. The card is inflated without a parent, so root layout
    * attributes from its XML are not applied.
    */
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "p0");
      if (viewType == -888) {
         return new DividerViewHolder(this.createDivider());
      } else if (viewType == 1) {
         return new SelectDialogHolder(this.createSelectDialog());
      } else {
         return new SignViewHolder(this.toolbarAtBottom, this.inflater.inflate(R.layout.idea_writer_normal_layout, null, false), this.itemClickListener);
      }
   }

   /**
    * A card gets the entry at position - 1 along with that index, which becomes its click tags;
    * the toolbar gets only the scribing flag; dividers need nothing.
    */
   public void onBindViewHolder(RecyclerView.ViewHolder p0, int position) {
      Intrinsics.checkNotNullParameter(p0, "p0");
      if (p0 instanceof ChapterSignAdapter.SignViewHolder) {
         ((ChapterSignAdapter.SignViewHolder)p0).bindComment(this.comments.get(position - 1), position - 1);
      }

      if (p0 instanceof ChapterSignAdapter.SelectDialogHolder) {
         ((ChapterSignAdapter.SelectDialogHolder)p0).setScribeVisible(this.scribing);
      }

   }

   /**
    * Copies each Chapter_Sign getter into the matching setter of a new Chapter_Sign_Comment, so
    * the sign can sit in the same list as loaded comments and bind the same way. A field added to
    * either bean is not carried over unless it is added here.
    */
   private final Chapter_Sign_Comment copySignToComment(Chapter_Sign sign) {
      Chapter_Sign_Comment comment = new Chapter_Sign_Comment();
      comment.setCommentUserId(sign.getCommentUserId());
      comment.setUser(sign.getUser());
      comment.setBookId(sign.getBookId());
      comment.setBookVersion(sign.getBookVersion());
      comment.setBookType(sign.getBookType());
      comment.setBookSource(sign.getBookSource());
      comment.setChapterId(sign.getChapterId());
      comment.setChapterName(sign.getChapterName());
      comment.setChapterVersion(sign.getChapterVersion());
      comment.setCommentsCount(sign.getCommentsCount());
      comment.setLike(sign.getLike());
      comment.setLikesCount(sign.getLikesCount());
      comment.setNoteId(sign.getNoteId());
      comment.setType(sign.getType());
      comment.setStyle(sign.getStyle());
      comment.setStartParagraph(sign.getStartParagraph());
      comment.setEndParagraph(sign.getEndParagraph());
      comment.setStartIndex(sign.getStartIndex());
      comment.setEndIndex(sign.getEndIndex());
      comment.setClientTime(sign.getClientTime());
      comment.setContent(sign.getContent());
      comment.setChapterContent(sign.getChapterContent());
      comment.setRecommend(sign.getRecommend());
      comment.setStar(sign.getStar());
      comment.setVisible(sign.getVisible());
      comment.setRelationNoteId(sign.getRelationNoteId());
      comment.setState(sign.getState());
      return comment;
   }

   /**
    * When hide is false the toolbar goes at the bottom and a trailing divider entry is added; when
    * hide is true the toolbar goes at the top and the list holds only the sign. The margins and
    * divider height are used as pixel values as passed.
    */
   public ChapterSignAdapter(Context context, Chapter_Sign sign, boolean hide, boolean scribing, int dialogMargin, int dividerHeight, View.OnClickListener clickListener) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(sign, "sign");
      Intrinsics.checkNotNullParameter(clickListener, "clickListener");
      this.context = context;
      this.scribing = scribing;
      this.dialogMargin = dialogMargin;
      this.dividerHeight = dividerHeight;
      this.itemClickListener = clickListener;
      this.buttonHeight = Util.dipToPixel2(50);
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      Intrinsics.checkNotNullExpressionValue(layoutInflater, "from(context)");
      this.inflater = layoutInflater;
      this.toolbarAtBottom = !hide;
      // Right after construction index 0 is the copied sign, and index 1 is the divider when one
      // is added.
      this.comments = new ArrayList<>();
      this.comments.add(this.copySignToComment(sign));
      if (this.toolbarAtBottom) {
         Chapter_Sign_Comment divider = new Chapter_Sign_Comment();
         divider.setType(-888);
         this.comments.add(divider);
      }

   }

   /**
    * Holds one comment card from idea_writer_normal_layout. Child views are found through Lazy
    * delegates on first getter call. The constructor touches most of them to wire the listener and
    * theme colours, so those lookups run when the holder is created.
    */
   public static final class SignViewHolder extends RecyclerView.ViewHolder {
      private final View.OnClickListener clickListener;
      private final boolean bottomAligned;
      private final Lazy rootLayout$delegate;
      private final Lazy itemIcon$delegate;
      private final Lazy contentLayout$delegate;
      private final Lazy nameText$delegate;
      private final Lazy signText$delegate;
      private final Lazy lineView$delegate;
      private final Lazy likeButton$delegate;
      private final Lazy likeIcon$delegate;
      private final Lazy likeCountText$delegate;
      private final Lazy commentButton$delegate;
      private final Lazy commentIcon$delegate;
      private final Lazy commentCountText$delegate;

      /**
       * Stores position as the tag of the avatar, content, comment and like views, so the shared
       * listener can map a tap back through getComment. It fills the name and avatar from the
       * user, then the content, a like glyph chosen by getLike(), and both counts as decimal
       * strings.
       */
      public final void bindComment(Chapter_Sign_Comment chapterSign, int position) {
         Intrinsics.checkNotNullParameter(chapterSign, "chapterSign");
         this.getItemIcon().setTag(position);
         this.getContentLayout().setTag(position);
         this.getCommentButton().setTag(position);
         this.getLikeButton().setTag(position);
         CommentUser user = chapterSign.getUser();
         if (user != null) {
            this.getNameText().setText(user.getNickName());
            GlideLoader.setCoverCircle(this.getItemIcon(), user.getAvatar());
         }

         // A null user gets a null avatar and a fixed fallback name. Each displayed text and the
         // avatar are set on every bind, which keeps recycled holders from showing an earlier
         // comment's data.
         if (user == null) {
            GlideLoader.setCoverCircle(this.getItemIcon(), (String)null);
            this.getNameText().setText("游客");
         }

         this.getSignText().setText(chapterSign.getContent());
         this.getLikeIcon().setText(super.itemView.getResources().getString(chapterSign.getLike() ? R.string.icon_like : R.string.icon_no_like));
         this.getLikeCountText().setText(String.valueOf(chapterSign.getLikesCount()));
         this.getCommentIcon().setText(super.itemView.getResources().getString(R.string.icon_comment));
         this.getCommentCountText().setText(String.valueOf(chapterSign.getCommentsCount()));
      }

      /**
       * Each getter casts what its delegate found, so a view of another type under that id fails
       * with ClassCastException on first access.
       */
      private final ImageView getItemIcon() {
         return (ImageView)this.itemIcon$delegate.getValue();
      }

      private final RelativeLayout getContentLayout() {
         return (RelativeLayout)this.contentLayout$delegate.getValue();
      }

      private final TextView getNameText() {
         return (TextView)this.nameText$delegate.getValue();
      }

      private final TextView getSignText() {
         return (TextView)this.signText$delegate.getValue();
      }

      private final View getLineView() {
         return (View)this.lineView$delegate.getValue();
      }

      private final FrameLayout getLikeButton() {
         return (FrameLayout)this.likeButton$delegate.getValue();
      }

      private final IconView getLikeIcon() {
         return (IconView)this.likeIcon$delegate.getValue();
      }

      private final TextView getLikeCountText() {
         return (TextView)this.likeCountText$delegate.getValue();
      }

      private final FrameLayout getCommentButton() {
         return (FrameLayout)this.commentButton$delegate.getValue();
      }

      private final IconView getCommentIcon() {
         return (IconView)this.commentIcon$delegate.getValue();
      }

      private final TextView getCommentCountText() {
         return (TextView)this.commentCountText$delegate.getValue();
      }

      /**
       * bottomAligned comes from the adapter's toolbarAtBottom.
       */
      public SignViewHolder(boolean bottomAligned, View rootView, View.OnClickListener l) {
         super(rootView);
         Intrinsics.checkNotNullParameter(rootView, "rootView");
         Intrinsics.checkNotNullParameter(l, "l");
         this.bottomAligned = bottomAligned;
         this.clickListener = l;
         this.itemIcon$delegate = LazyKt.lazy(new Function0<ImageView>() {
            public final ImageView invoke() {
               return (ImageView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_icon);
            }
         });
         this.contentLayout$delegate = LazyKt.lazy(new Function0<RelativeLayout>() {
            public final RelativeLayout invoke() {
               return (RelativeLayout)SignViewHolder.super.itemView.findViewById(R.id.item_sign_content);
            }
         });
         this.nameText$delegate = LazyKt.lazy(new Function0<TextView>() {
            public final TextView invoke() {
               return (TextView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_name);
            }
         });
         this.signText$delegate = LazyKt.lazy(new Function0<TextView>() {
            public final TextView invoke() {
               return (TextView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_sign);
            }
         });
         this.lineView$delegate = LazyKt.lazy(new Function0<View>() {
            public final View invoke() {
               return SignViewHolder.super.itemView.findViewById(R.id.view_line);
            }
         });
         this.likeButton$delegate = LazyKt.lazy(new Function0<FrameLayout>() {
            public final FrameLayout invoke() {
               return (FrameLayout)SignViewHolder.super.itemView.findViewById(R.id.item_sign_like_root);
            }
         });
         this.likeIcon$delegate = LazyKt.lazy(new Function0<IconView>() {
            public final IconView invoke() {
               return (IconView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_like_icon);
            }
         });
         this.likeCountText$delegate = LazyKt.lazy(new Function0<TextView>() {
            public final TextView invoke() {
               return (TextView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_like_count);
            }
         });
         this.commentButton$delegate = LazyKt.lazy(new Function0<FrameLayout>() {
            public final FrameLayout invoke() {
               return (FrameLayout)SignViewHolder.super.itemView.findViewById(R.id.item_sign_comment_root);
            }
         });
         this.commentIcon$delegate = LazyKt.lazy(new Function0<IconView>() {
            public final IconView invoke() {
               return (IconView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_comment_icon);
            }
         });
         this.commentCountText$delegate = LazyKt.lazy(new Function0<TextView>() {
            public final TextView invoke() {
               return (TextView)SignViewHolder.super.itemView.findViewById(R.id.item_sign_comment_count);
            }
         });
         this.rootLayout$delegate = LazyKt.lazy(new Function0<LinearLayout>() {
            public final LinearLayout invoke() {
               return (LinearLayout)SignViewHolder.super.itemView.findViewById(R.id.item_sign_root);
            }
         });
         // Rule 8 is RelativeLayout.ALIGN_BOTTOM: with bottomAligned the avatar's bottom lines up
         // with the content bubble's bottom. The cast requires the avatar's layout params to be
         // RelativeLayout params, and the step is skipped when they are null.
         ViewGroup.LayoutParams iconParams = this.getItemIcon().getLayoutParams();
         if (iconParams != null) {
            RelativeLayout.LayoutParams linkParam = (RelativeLayout.LayoutParams)iconParams;
            if (bottomAligned) {
               linkParam.addRule(8, R.id.item_sign_content);
            }
         }

         // The avatar, content, comment and like views all report to the one listener; the tags
         // set in bindComment tell which card was tapped.
         this.getContentLayout().setOnClickListener(l);
         this.getItemIcon().setOnClickListener(l);
         this.getCommentButton().setOnClickListener(l);
         this.getLikeButton().setOnClickListener(l);
         // Colours are read from the theme once, when the holder is created, and are not reapplied
         // in bindComment.
         this.getContentLayout().setBackground(ViewUtil.frameDrawable2(1.0F, 12.0F, StyleManager.getThemeColor().getMenuSignFgFrame(), StyleManager.getThemeColor().getMenuSignFg()));
         this.getNameText().setTextColor(StyleManager.getThemeColor().getMenuOneText());
         this.getSignText().setTextColor(StyleManager.getThemeColor().getMenuOneText());
         this.getLineView().setBackgroundColor(StyleManager.getThemeColor().getMenuLine());
         this.getLikeIcon().setTextColor(StyleManager.getThemeColor().getMenuOneText());
         this.getLikeCountText().setTextColor(StyleManager.getThemeColor().getMenuOneText());
         this.getCommentIcon().setTextColor(StyleManager.getThemeColor().getMenuOneText());
         this.getCommentCountText().setTextColor(StyleManager.getThemeColor().getMenuOneText());
      }
   }

   /**
    * Divider rows carry no data; the view from createDivider is all they need.
    */
   public static final class DividerViewHolder extends RecyclerView.ViewHolder {
      public DividerViewHolder(View rootView) {
         super(rootView);
         Intrinsics.checkNotNullParameter(rootView, "rootView");
      }
   }

   /**
    * Finds the styled box and the scribe icon Group by id in the tree built by createSelectDialog.
    * Both lookups are checked for null, so the view passed in must contain both ids.
    */
   public final class SelectDialogHolder extends RecyclerView.ViewHolder {
      private final ConstraintLayout dialogRoot;
      private final Group scribeGroup;

      public final void setScribeVisible(boolean visible) {
         Group group = this.scribeGroup;
         // 0 and 8 are View.VISIBLE and View.GONE; GONE drops the three icons from layout instead
         // of leaving blank space.
         int visibility = visible ? 0 : 8;
         group.setVisibility(visibility);
      }

      public SelectDialogHolder(View rootView) {
         super(rootView);
         Intrinsics.checkNotNullParameter(rootView, "rootView");
         View rootViewChild = rootView.findViewById(R.id.dialog_select_root_view);
         Intrinsics.checkNotNullExpressionValue(rootViewChild, "rootView.findViewById(R.\u2026.dialog_select_root_view)");
         this.dialogRoot = (ConstraintLayout)rootViewChild;
         View groupView = rootView.findViewById(R.id.select_dialog_scribe_group);
         Intrinsics.checkNotNullExpressionValue(groupView, "rootView.findViewById(R.…lect_dialog_scribe_group)");
         this.scribeGroup = (Group)groupView;
      }
   }
}

/*
 * Holds the state of the book open in the reader: book metadata copied in by setInfo, the current
 * chapter with its id and href, a reader cursor and a first-open flag. setChapter keeps chapterId
 * and href in step with the chapter it stores. reset puts every field back to its declared
 * default, and toDetail copies part of the metadata into a new BookDetail.
 */
package com.raldario.reader.model.bean;

import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.OpenReadInfo;

public final class ReaderInfo {
   private Object waitExt;

   private String chainId;
   private int gratisChapter;
   private boolean isGratis;

   private ReaderCursor readerCursor;

   private String href;

   private Chapter chapter;

   /**
    * Maps a null chapterId to an empty string, so this getter never returns null; the other
    * getters return stored values as they are, null included.
    */
   public final String getChapterId() {
      String chapterId = this.chapterId;
      return chapterId == null ? "" : chapterId;
   }

   /**
    * Writes only the id, leaving href and chapter unchanged, so the three can disagree until the
    * next setChapter call.
    */
   public final void setChapterId(String chapterId) {
      this.chapterId = chapterId;
   }

   private String chapterId;
   private long userBookId;
   private String bookId;
   private String bookName;
   private String bookAuthors;
   private String cove;
   /**
    * Declared defaults for bookType and bookVersion; reset restores them, but setInfo overwrites
    * them with whatever OpenReadInfo returns, null included.
    */
   private String bookType = "epub";
   private int bookSource;
   private String bookVersion = "0";
   private int wordCount;
   /**
    * Starts true and is set true again by reset.
    */
   private boolean firstOpen = true;

   public final Object getWaitExt() {
      return this.waitExt;
   }

   public final void setWaitExt(Object waitExt) {
      this.waitExt = waitExt;
   }

   public final String getChainId() {
      return this.chainId;
   }

   public final void setChainId(String chainId) {
      this.chainId = chainId;
   }

   public final int getGratisChapter() {
      return this.gratisChapter;
   }

   public final void setGratisChapter(int gratisChapter) {
      this.gratisChapter = gratisChapter;
   }

   public final boolean isGratis() {
      return this.isGratis;
   }

   public final void setGratis(boolean isGratis) {
      this.isGratis = isGratis;
   }

   public final ReaderCursor getReaderCursor() {
      return this.readerCursor;
   }

   public final void setReaderCursor(ReaderCursor readerCursor) {
      this.readerCursor = readerCursor;
   }

   public final String getHref() {
      return this.href;
   }

   public final void setHref(String href) {
      this.href = href;
   }

   public final Chapter getChapter() {
      return this.chapter;
   }

   /**
    * Derives chapterId and href from the chapter before storing it. For example, a chapter with id
    * "c7" and href "c7.html" leaves getChapterId() returning "c7" and getHref() returning
    * "c7.html". A null chapter clears both fields, and getChapterId() then returns "".
    */
   public final void setChapter(Chapter chapter) {
      String value;
      if (chapter != null) {
         String id = chapter.getId();
         value = id;
      } else {
         value = null;
      }

      this.chapterId = value;
      String chapterHref;
      if (chapter != null) {
         chapterHref = chapter.getHref();
         value = chapterHref;
      } else {
         value = null;
      }

      this.href = value;
      this.chapter = chapter;
   }

   public final long getUserBookId() {
      return this.userBookId;
   }

   public final void setUserBookId(long userBookId) {
      this.userBookId = userBookId;
   }

   public final String getBookId() {
      return this.bookId;
   }

   public final void setBookId(String bookId) {
      this.bookId = bookId;
   }

   public final String getBookName() {
      return this.bookName;
   }

   public final void setBookName(String bookName) {
      this.bookName = bookName;
   }

   public final String getBookAuthors() {
      return this.bookAuthors;
   }

   public final void setBookAuthors(String bookAuthors) {
      this.bookAuthors = bookAuthors;
   }

   public final String getCove() {
      return this.cove;
   }

   public final void setCove(String cove) {
      this.cove = cove;
   }

   public final String getBookType() {
      return this.bookType;
   }

   public final void setBookType(String bookType) {
      this.bookType = bookType;
   }

   public final int getBookSource() {
      return this.bookSource;
   }

   public final void setBookSource(int bookSource) {
      this.bookSource = bookSource;
   }

   public final String getBookVersion() {
      return this.bookVersion;
   }

   public final void setBookVersion(String bookVersion) {
      this.bookVersion = bookVersion;
   }

   public final int getWordCount() {
      return this.wordCount;
   }

   public final void setWordCount(int wordCount) {
      this.wordCount = wordCount;
   }

   public final boolean getFirstOpen() {
      return this.firstOpen;
   }

   public final void setFirstOpen(boolean firstOpen) {
      this.firstOpen = firstOpen;
   }

   /**
    * Copies the book metadata field by field. It leaves chapter, chapterId, href, readerCursor,
    * waitExt and firstOpen as they were. openInfo must not be null, because its getters are called
    * on it directly.
    */
   public final void setInfo(OpenReadInfo openInfo) {
      this.bookId = openInfo.getBookId();
      this.bookName = openInfo.getBookName();
      String value = openInfo.getBookType();
      this.bookType = value;
      this.bookSource = openInfo.getBookSource();
      value = openInfo.getBookVersion();
      this.bookVersion = value;
      this.wordCount = openInfo.getWordCount();
      this.bookAuthors = openInfo.getBookAuthors();
      this.userBookId = openInfo.getUserBookId();
      this.cove = openInfo.getCove();
      this.isGratis = openInfo.isGratis();
      this.gratisChapter = openInfo.getGratisChapter();
      this.chainId = openInfo.getChainId();
   }

   /**
    * Restores each field to the value it is declared with, so the object can be reused for the
    * next book.
    */
   public final void reset() {
      this.firstOpen = true;
      this.waitExt = null;
      this.chainId = null;
      this.gratisChapter = 0;
      this.isGratis = false;
      this.readerCursor = null;
      this.href = null;
      // Clearing through setChapter also sets chapterId and href to null.
      this.setChapter(null);
      this.chapterId = null;
      this.userBookId = 0L;
      this.bookId = null;
      this.bookName = null;
      this.bookAuthors = null;
      this.cove = null;
      this.bookType = "epub";
      this.bookSource = 0;
      this.bookVersion = "0";
      this.wordCount = 0;
   }

   @Override
   public String toString() {
      // Includes only bookId, the chapter and the cursor; the other metadata is left out.
      return "ReaderInfo(bookId=" + this.bookId + ", chapter=" + this.chapter + ", readerCursor=" + this.readerCursor + ")";
   }

   /**
    * Builds a new BookDetail on each call. userBookId, bookSource, chainId, the chapter and the
    * cursor are not carried over.
    */
   public final BookDetail toDetail() {
      BookDetail detail = new BookDetail();
      detail.setId(this.bookId);
      detail.setName(this.bookName);
      detail.setCoverUrl(this.cove);
      detail.setAuthors(this.bookAuthors);
      detail.setVersion(this.bookVersion);
      detail.setBookType(this.bookType);
      detail.setWordCount(this.wordCount);
      detail.setGratis(this.isGratis);
      detail.setGratisChapter(this.gratisChapter);
      return detail;
   }
}

/*
 * Describes a notification about a comment on an article, adding two strings to the state in
 * BaseNotification. Its Parcel form is the base fields followed by article and then comment, and
 * its key getters return comment_owner key names for the actor's fields.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class ArticleCommentNotification extends BaseNotification {

  private String article;
  private String comment;

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The base writes first, matching super(parcel) at the start of the Parcel constructor;
    // article and comment then follow in the order that constructor reads them.
    super.writeToParcel(parcel, i);
    parcel.writeString(this.article);
    parcel.writeString(this.comment);
  }

  public ArticleCommentNotification() {
  }

  public ArticleCommentNotification(Parcel parcel) {
    // The base state has to be read first because writeToParcel writes it first; the two own
    // strings are read after it in the same order.
    super(parcel);
    this.article = parcel.readString();
    this.comment = parcel.readString();
  }

  @Override
  public String getAvatarKey() {
    // Every key getter here returns a fixed string, the same set the photo comment and diary
    // comment notifications use.
    return "comment_owner_avatar_180";
  }

  @Override
  public String getLoginKey() {
    return "comment_owner_login";
  }

  @Override
  public String getNameKey() {
    return "comment_owner_name";
  }

  @Override
  public String getAgeKey() {
    return "comment_owner_age";
  }

  @Override
  public String getSexKey() {
    return "comment_owner_sex";
  }

  @Override
  public String getStateKey() {
    return "comment_owner_state";
  }

  @Override
  public String getCityKey() {
    return "comment_owner_city";
  }

  /**
   * createFromParcel rebuilds through the Parcel constructor, and newArray returns a typed array
   * of nulls.
   */
  public static final Creator<ArticleCommentNotification> CREATOR = new Creator<ArticleCommentNotification>() {
    @Override
    public ArticleCommentNotification createFromParcel(Parcel in) {
      return new ArticleCommentNotification(in);
    }

    @Override
    public ArticleCommentNotification[] newArray(int size) {
      return new ArticleCommentNotification[size];
    }
  };

  public String getArticle() {
    return this.article;
  }

  public void setArticle(String article) {
    this.article = article;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /** The comment is shown as the article text, the article title in the row title. */
  public void setCommentText(String commentText) {
    setArticle(commentText);
  }

  public void setArticleTitle(String articleTitle) {
    setComment(articleTitle);
  }
}

/*
 * Requests a page of news articles and parses the binary reply by hand. sendRequest stores the
 * ArticleRequest and sends it. onComplete reads a status byte, then an article count, then each
 * article field by field. It marks an article as read when the local ArticleStore holds its id,
 * and passes the list to the listener.
 */
package com.peltafen.controller;

import android.content.Context;
import android.renderscript.Element;
import android.util.SparseIntArray;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.sql.bo.Article;

import java.util.ArrayList;

import unnamed.ArticleStore;
import unnamed.ColumnMapping;
import unnamed.PacketReader;

public class ArticleController extends ConnectionExecute<ArrayList<Article>> {
    public static final int pageSize = 10;
    public static final int firstPage = 1;
    private Context context;
    private ArticleRequest articleRequest;

    public ArticleController(Context context, ResultListener<ArrayList<Article>> listener) {
        this.listener = listener;
        this.context = context;
    }

    public void sendRequest(ArticleRequest param) {
        articleRequest = param;
        request(param);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.ARTICLE_REQUEST;
    }

    @Override
    public void onError(int uid, Throwable throwable) {
        super.onError(uid, throwable);
    }

    @Override
    public void onComplete(int requestId, byte[] data) {
        ArrayList<Article> articles = null;
        try {
            PacketReader reader = PacketReader.wrap(data);
            byte code = reader.readByte();
            // The count is a signed byte, so only 1 to 127 produce a list. Zero, or a byte of 0x80
            // or more that reads as negative, leaves articles null.
            byte articleCount = reader.readByte();
            if (articleCount > 0) {
                // SparseIntArray.get returns 0 for a missing key. So an article counts as read
                // only when the store maps its id to a non-zero value.
                SparseIntArray articleIds = new ArticleStore(context).getAllIds();
                articles = new ArrayList<>();
                for (int i = 0; i < articleCount; i++) {
                    Article article = new Article();
                    // Fields must be read in exactly this order, and each string comes after its
                    // length. Times arrive in seconds and become long before the multiply, so
                    // 1,000 s gives 1,000,000 ms with no int overflow.
                    article.articleId = reader.readInt();
                    article.title = reader.readString(reader.readLength());
                    article.summary = reader.readString(reader.readLength());
                    article.createdAt = reader.readInt() * 1000L;
                    article.publishedAt = reader.readInt() * 1000L;
                    article.updatedAt = reader.readInt() * 1000L;
                    article.url = reader.readString(reader.readLength());
                    article.type = Article.NewsType.fromValue(reader.readByte());
                    article.imageUrl = reader.readString(reader.readLength());
                    article.content = reader.readString(reader.readLength());
                    article.read = articleIds.get(article.articleId) != 0;
                    articles.add(article);
                }
            }
        } catch (Exception e) {
            listener.onError(id, e);
        }
        // Runs after the try block in every case. After an exception, the listener also receives
        // the list built so far, or null.
        listener.onComplete(id, articles);
    }

    public static class ArticleRequest {
        @ColumnMapping(index = 0)
        public int startId;

        @ColumnMapping(index = 1)
        public byte newsType;

        /**
         * Defaults to pageSize (10) articles, starting at page firstPage (1).
         */
        @ColumnMapping(index = 2)
        public int limit = pageSize;

        @ColumnMapping(index = 3)
        public int pageIndex = firstPage;
    }

    public static class ArticleListResponse {
        @ColumnMapping(index = 0, length = Element.DataType.SIGNED_8)
        public ArrayList<Article> articles;

        public ArticleListResponse(ArrayList<Article> articles) {
            this.articles = articles;
        }
    }
}

/*
 * Binds Article items to rows of a load-more RecyclerView. Each row shows an icon, the title, the
 * article url and its creation time. Read articles get a grey title and text with a read icon and
 * background. Colours and the time format are set up once in the constructor.
 */
package com.peltafen.bushanoi.view.news;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.sql.bo.Article;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;
import com.peltafen.widget.image.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppUtils;

class NewsAdapter extends LoadMoreRecyclerView.ItemAdapter<Article> {
    private final int headerColor, readColor;
    /**
     * Builds hour:minute, a dash, then day/month/four-digit year in the default locale. It is one
     * shared instance used on each bind.
     */
    private SimpleDateFormat timeFormat;

    NewsAdapter(BaseActivity context, ArrayList<Article> list) {
        super(list);

        headerColor = ContextCompat.getColor(context, R.color.header_color);
        readColor = ContextCompat.getColor(context, R.color.gray_dark);
        timeFormat = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder not made by createItemViewHolder is left untouched.
        if (!(holder instanceof NewsViewHolder)) {
            return;
        }
        NewsViewHolder newsHolder = (NewsViewHolder) holder;
        // The read-state block sets the placeholder icon first; the block after it replaces that
        // with the remote image when imageUrl is non-empty.
        Article data = getItem(position);
        // read articles are greyed out
        if (data.read) {
            newsHolder.icon.setImageResource(R.drawable.ic_news_read);
            newsHolder.icon.setBackgroundResource(R.drawable.news_bkg_read);
            newsHolder.title.setColor(readColor);
            newsHolder.content.setColor(readColor);
        } else {
            newsHolder.icon.setImageResource(R.drawable.ic_news_default);
            newsHolder.icon.setBackgroundResource(R.drawable.news_bkg_default);
            newsHolder.title.setColor(headerColor);
        }
        // default logic
        if (!TextUtils.isEmpty(data.imageUrl))
            newsHolder.icon.loadImage(data.imageUrl);
        else if (data.read)
            newsHolder.icon.setImageResource(R.drawable.ic_news_read);
        else
            newsHolder.icon.setImageResource(R.drawable.ic_news_default);
        if (!TextUtils.isEmpty(data.title))
            newsHolder.title.setText(data.title);
        // The body line shows the url, while the article content is what NewsListPage opens on
        // tap. The time is createdAt after AppUtils.removeTimeZoneOffset, formatted as above.
        newsHolder.content.setText(data.url);
        // format time
        newsHolder.time.setText(timeFormat.format(AppUtils.removeTimeZoneOffset(data.createdAt)));
    }

    /**
     * The fields are public so NewsListPage.onItemClick can restyle a tapped row at once.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        public RecyclingImageView icon;
        public ExtendedTextView title, content, time;

        NewsViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.news_item_icon);
            title = (view.findViewById(R.id.news_item_title));
            content = (view.findViewById(R.id.news_item_content));
            time = (view.findViewById(R.id.news_item_time));
        }
    }
}

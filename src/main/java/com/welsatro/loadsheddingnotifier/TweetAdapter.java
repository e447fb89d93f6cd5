/*
 * Fills list rows with messages, each showing its author, text and time relative to now. Each
 * newly inflated row caches its three text views in a holder stored as the row's tag, so reused
 * rows skip the view lookups.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

class TweetAdapter extends ArrayAdapter<NotificationMessage> {
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    Context context;
    int layoutId;
    List<NotificationMessage> tweets = null;

    public TweetAdapter(Context context, List<NotificationMessage> objects) {
        super(context, R.layout.tweet_item, objects);
        this.context = context;
        this.layoutId = R.layout.tweet_item;
        // This is the same list the base adapter holds, so tweets.get(position) agrees with
        // getItem(position).
        this.tweets = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TweetViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new TweetViewHolder();
            holder.timeView = (TextView)row.findViewById(R.id.textTweetTime);
            holder.textView = (TextView)row.findViewById(R.id.textTweetText);
            holder.authorView = (TextView)row.findViewById(R.id.textTweetAuthor);
            row.setTag(holder);
        } else {
            holder = (TweetViewHolder)row.getTag();
        }

        NotificationMessage tweet = tweets.get(position);

        long millis = tweet.time.getTime();
        // The time is shown relative to the current moment, and MINUTE_IN_MILLIS makes minutes the
        // smallest unit displayed.
        holder.timeView.setText(DateUtils.getRelativeTimeSpanString(millis, new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));
        holder.textView.setText(tweet.text);
        holder.authorView.setText(tweet.author);

        return row;
    }

    /**
     * Holds a row's views. It is created once per inflated row and read back from the tag on
     * reuse.
     */
    private class TweetViewHolder
    {
        TextView timeView;
        TextView authorView;
        TextView textView;
    }
}

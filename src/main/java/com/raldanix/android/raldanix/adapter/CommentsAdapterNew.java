/*
 * Shows comments in a RecyclerView, with each row holding the commenter's name, the comment text,
 * a date line and a round avatar. onBindViewHolder splits the stored date string to build
 * "formatted date | time". It then asks Glide to load the avatar as a bitmap, which is wrapped in
 * a circular drawable before being set on the row's image.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.CommentDataSet;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapterNew extends RecyclerView.Adapter<CommentsAdapterNew.MyViewHolder> {

    List<CommentDataSet> lvCommentData = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;

    public CommentsAdapterNew(Context ctx, List<CommentDataSet> lvCommentData) {

        this.mContext = ctx;
        this.lvCommentData = lvCommentData;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(inflater.inflate(R.layout.comment_list_new, null));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Prefixing with an empty string turns a null value into the text "null" instead of
        // throwing.
        holder.cmntr_comment.setText("" + lvCommentData.get(position).getCommentText());
        holder.cmntr_name.setText("" + lvCommentData.get(position).getUname());

        // The date string must contain a space: the piece after the first space is shown as the
        // time, and a value with no space makes dateArr[1] throw ArrayIndexOutOfBoundsException.
        // The date part comes from CommonUtilities.dateFormatter applied to the whole string.
        String[] dateArr=(lvCommentData.get(position).getDate()).split(" ");

        String dateValue = CommonUtilities.dateFormatter(lvCommentData.get(position).getDate());
        String timeValue=dateArr[1];
        holder.cmntr_date.setText(dateValue + " | " + timeValue);

        // Loading into a BitmapImageViewTarget lets setResource swap the decoded bitmap for a
        // circular RoundedBitmapDrawable. The no_image_icon drawable shows while loading and again
        // if the load fails.
        Glide.with(mContext).load(lvCommentData.get(position).getImage()).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.cmntr_image) {
            @Override
            protected void setResource(Bitmap resource) {

                if (mContext == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.cmntr_image.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lvCommentData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cmntr_name, cmntr_date, cmntr_comment;
        ImageView cmntr_image;

        public MyViewHolder(View v) {
            super(v);

            cmntr_comment = (TextView) v.findViewById(R.id.cmntr_comment);
            cmntr_name = (TextView) v.findViewById(R.id.cmntr_name);
            cmntr_date = (TextView) v.findViewById(R.id.cmntr_date);
            cmntr_image = (ImageView) v.findViewById(R.id.cmntr_image);
        }
    }

}

/*
 * Binds a caller-supplied list of PdfTypeHandler, showing each PDF name. A tap derives a local
 * file name from the link with NotesListAdapter.localName and an empty prefix, then builds a path
 * in the user's folder from the "user_id" preference. It opens that file if it exists, downloads
 * it if the device is online, and otherwise shows the connectivity toast.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.PdfTypeHandler;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.DownloadFileService;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.util.List;

/**
 * RecyclerView adapter for the assigned PDFs of MyAssignedTests. Tapping a row opens the copy
 * already in the user's folder, or downloads it there first (utils.DownloadFileService, which
 * opens it when done).
 */
public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
    Context context;
    LayoutInflater inflater;
    List<PdfTypeHandler> data;

    public PdfAdapter(Context context, List<PdfTypeHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.pdf_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The name is set on every bind, and the click listener is replaced along with it.
        holder.pdf_name.setText(data.get(position).getPdfName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = data.get(position).getPdfLink();
                String fileName = NotesListAdapter.localName("", link);
                String filePath = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "") + "/" + fileName;
                // An existing file is opened without checking the network and without downloading
                // it again.
                if (new File(filePath).exists()) {
                    NotesListAdapter.openLocal(context, filePath);
                } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    // Passes the same local name that was checked above along with the link.
                    new DownloadFileService(context).execute(link, fileName);
                } else {
                    // Offline with no local copy, nothing is opened and only the toast is shown.
                    CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView pdf_name;

        public ViewHolder(View itemView) {
            super(itemView);
            pdf_name = (TextView) itemView.findViewById(R.id.pdf_name);
        }
    }
}

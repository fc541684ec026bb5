package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.NotesHandler;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.DownloadFileService;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.util.List;

/**
 * List adapter for the note files of a topic, shown in the notes dialog of SubCoursesAdapter.
 * Tapping a note opens the copy already in the user's folder, or downloads it there first
 * (utils.DownloadFileService, which opens it when done).
 */
public class NotesListAdapter extends BaseAdapter {

    Context context;
    List<NotesHandler> data;
    LayoutInflater inflater;

    public NotesListAdapter(Context context, List<NotesHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notes_dialog_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.notes_title);
        title.setText(data.get(position).getFile_name());

        convertView.findViewById(R.id.notes_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesHandler note = data.get(position);
                String fileName = localName(note.getId(), note.getFile_link());
                String filePath = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "") + "/" + fileName;
                CommonUtilities._Log(CommonUtilities.logs.e, "NotesListAdapter", "link=" + note.getFile_link() + " file=" + filePath);
                if (new File(filePath).exists()) {
                    dismissDialog();
                    openLocal(context, filePath);
                } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    dismissDialog();
                    new DownloadFileService(context).execute(note.getFile_link(), fileName);
                } else {
                    CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
                }
            }
        });
        return convertView;
    }

    private void dismissDialog() {
        if (SubCoursesAdapter.notesDialogAlert != null && SubCoursesAdapter.notesDialogAlert.isShowing()) {
            SubCoursesAdapter.notesDialogAlert.dismiss();
        }
    }

    /**
     * Opens a downloaded file: PDFs through the app's FileProvider, anything else by its type.
     */
    static void openLocal(Context context, String filePath) {
        if (filePath.toLowerCase().endsWith(".pdf")) {
            CommonUtilities.openPdfIntent(context, filePath);
        } else {
            DownloadFileService.openDocument(context, filePath);
        }
    }

    /**
     * Local file name for a link: the prefix followed by the link's last path segment, with any
     * character other than letters, digits, '.', '_' and '-' replaced by '_'. For example
     * ("12_", "https://host/notes/Ch 1.pdf") gives "12_Ch_1.pdf".
     */
    static String localName(String prefix, String link) {
        String last = null;
        try {
            last = Uri.parse(link).getLastPathSegment();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "NotesListAdapter", e.toString());
        }
        if (last == null || last.isEmpty()) {
            last = "file.pdf";
        }
        String name = (prefix == null || prefix.isEmpty() ? "" : prefix + "_") + last;
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}

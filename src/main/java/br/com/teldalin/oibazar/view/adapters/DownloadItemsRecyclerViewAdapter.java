/*
 * Adapter that feeds a ListView of video downloads from its own copy of the given list, drawing
 * each row as a VideoDownloadView. The host calls updateVideoProgress or updateVideoDownloadFailed
 * with a Video. Each finds the matching entry by VideoDownloading equality, changes that model and
 * redraws only the row currently on screen, found through getViewByPosition. A failure also moves
 * the entry to the end of the list and asks the ListView to rebind.
 */
package br.com.teldalin.oibazar.view.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Video;
import br.com.teldalin.oibazar.model.VideoDownloading;
import br.com.teldalin.oibazar.view.VideoDownloadView;

import java.util.ArrayList;
import java.util.List;

public class DownloadItemsRecyclerViewAdapter extends BaseAdapter {

    private List<VideoDownloading> downloadingItems = new ArrayList<>();

    public DownloadItemsRecyclerViewAdapter (List<VideoDownloading> downloadingItems) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.downloadingItems.addAll(downloadingItems);
    }

    public void updateVideoProgress (@NonNull ListView listView, @NonNull Video video, int progress) {
        // A fresh VideoDownloading is built from the video's JSON only to serve as a lookup key,
        // so matching depends on how VideoDownloading defines equals.
        int index = downloadingItems.indexOf(new VideoDownloading(video.getJsonObject()));
        if (index != -1) {
            VideoDownloading videoDownloading = downloadingItems.get(index);
            videoDownloading.setDownloadProgress(progress);
            // A progress update clears any earlier failure flag, so a retried download shows as
            // active again.
            videoDownloading.setDownloadFailed(false);

            VideoDownloadView item = (VideoDownloadView) getViewByPosition(index, listView);
            // Rows scrolled off screen get null here and are skipped; getView redraws them from
            // the updated model when they scroll back in.
            if (item != null)
                item.updateFrom(videoDownloading);
        }
    }

    public void updateVideoDownloadFailed (@NonNull ListView listView, @NonNull Video video) {
        int index = downloadingItems.indexOf(new VideoDownloading(video.getJsonObject()));
        if (index != -1) {
            VideoDownloading videoDownloading = downloadingItems.get(index);
            videoDownloading.setDownloadFailed(true);

            VideoDownloadView item = (VideoDownloadView) getViewByPosition(index, listView);
            if (item != null)
                item.updateFrom(videoDownloading);

            // The row is refreshed before the move because index is still its on-screen position.
            // The failed item then goes to the end of the list, and the rows follow the new order.
            downloadingItems.remove(index);
            // Adding at size() appends the item.
            downloadingItems.add(downloadingItems.size(), videoDownloading);
            notifyDataSetChanged();
        }
    }

    /**
     * Maps an adapter position to a visible child row, or returns null when the row is off screen.
     * For example, with the first visible position 5 and 4 children the visible range is 5 to 8.
     * Position 7 gives child 2, and position 9 gives null.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return null;
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public int getCount() {
        return downloadingItems.size();
    }

    @Override
    public Object getItem(int i) {
        return downloadingItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the file name's hash, so two entries with equal file names get the
        // same id.
        return downloadingItems.get(i).getFileName().hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused; only a missing row is inflated from the layout.
        view = (view == null) ?
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.linear_layout_video_download, viewGroup, false) :
                view;

        // The cast needs the layout's root view to be a VideoDownloadView, or it throws
        // ClassCastException.
        VideoDownloadView videoDownloadView = (VideoDownloadView) view;
        VideoDownloading videoDownloading = downloadingItems.get(i);
        videoDownloadView.updateFrom(videoDownloading);

        return videoDownloadView;
    }
}

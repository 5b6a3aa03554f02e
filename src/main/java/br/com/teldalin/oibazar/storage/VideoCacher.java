/*
 * Keeps the internal-storage "videos" folder in step with videos.json from the latest extracted
 * zip, downloading missing files one at a time. startDownloads reads that list, deletes files no
 * longer listed, queues missing videos with one DownloadRequest each, and starts the first.
 * Download callbacks then move the finished file into place, drop or requeue the head of the list,
 * and start the next. The head of videoList is treated as the video in progress. The listener must
 * be set before startDownloads, because it is called without a null check.
 */
package br.com.teldalin.oibazar.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.teldalin.oibazar.model.Video;
import br.com.teldalin.oibazar.storage.listeners.VideoCacherListener;
import br.com.teldalin.oibazar.ws.listeners.DownloadRequestListener;
import br.com.teldalin.oibazar.ws.requests.DownloadRequest;

import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;
import com.sromku.simple.storage.helpers.OrderType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCacher implements DownloadRequestListener {

    private Storage storage;
    private VideoCacherListener listener;

    /**
     * One request per pending video, keyed by the Video itself, so lookups depend on Video's
     * equals and hashCode.
     */
    private Hashtable<Video, DownloadRequest> videoDownloadQueue = new Hashtable<>();
    /**
     * Videos still to download, in order; index 0 is the one currently downloading.
     */
    private List<Video> videoList = new ArrayList<>();
    /**
     * Counts successes since construction; it is never reset, and it serves as the completed part
     * of overall progress.
     */
    private int downloadedVideosCount = 0;

    public VideoCacher(Context context) {
        storage = SimpleStorage.getInternalStorage(context);
    }

    public String getFilePath(String fileName) {
        File file = storage.getFile(getVideosDirectoryName(), fileName);
        if (file.exists()) {
            return file.getPath();
        }
        return null;
    }

    private String getVideosDirectoryName() {
        return "videos";
    }

    private List<File> getAllFilesPaths() {
        String videosDirectoryName = getVideosDirectoryName();
        return storage.getFiles(videosDirectoryName, OrderType.NAME);
    }

    private List<String> getVideosNames(List<Video> videoList) {
        List<String> newVideoList = new ArrayList<>();
        for (Video video : videoList)
            newVideoList.add(video.getFileName());
        return newVideoList;
    }

    private List<String> findVideoFilesToDelete(List<Video> videoList) {
        List<String> deletableFilesPaths = new ArrayList<>();
        List<String> newVideoList;
        List<File> allFiles;

        newVideoList = getVideosNames(videoList);
        allFiles = getAllFilesPaths();

        for (File file : allFiles) {
            // Matching is by exact file name, so any file in the folder that no listed video names
            // is removed.
            if (!newVideoList.contains(file.getName())) {
                deletableFilesPaths.add(file.getName());
            }
        }

        return deletableFilesPaths;
    }

    /**
     * A video needs downloading when no file in the folder has its exact file name; an existing
     * file is not checked for completeness.
     */
    private List<Video> getNeedsDownloadFilteredList(List<Video> videoList) {
        List<Video> needsDownload = new ArrayList<>();
        List<File> allFiles = getAllFilesPaths();

        for (Video video : videoList) {
            boolean found = false;
            for (File file: allFiles) {
                if (file.getName().equals(video.getFileName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                needsDownload.add(video);
            }
        }

        return needsDownload;
    }

    private void deleteFiles(List<String> filesNames) {
        for (String name : filesNames)
            if (storage.isFileExist(getVideosDirectoryName(), name))
                storage.deleteFile(getVideosDirectoryName(), name);
    }

    private void moveFileToVideosFolder(File videoFile, Video video) {
        storage.move(videoFile, getVideosDirectoryName(), video.getFileName());
    }

    private void doCleanUp(List<Video> videoList) {
        deleteFiles(findVideoFilesToDelete(videoList));
    }

    private Video getCurrentDownloadingVideo() {
        return videoList.size() > 0 ? videoList.get(0) : null;
    }

    private void startFirstDownload() {
        if (videoList.size() > 0) {
            Video video = getCurrentDownloadingVideo();
            // Only the head video's request is started; the others wait until a callback calls
            // this again.
            videoDownloadQueue.get(video).startDownloading(video.getUrl());
        } else {
            listener.onNoVideosToDownload();
        }
    }

    /**
     * Lines are joined without their line breaks. On an IOException, such as a missing file, the
     * text read so far is returned, possibly nothing.
     */
    private String readFromFile(File file) {
        String aBuffer = "";
        try {
            FileInputStream fIn = new FileInputStream(file);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));

            String aDataRow;
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow;
            }
            myReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return aBuffer;
    }

    private List<Video> readJsonFile(Context context) {
        String directoryName = ZipCache.getLastDirectoryName(context);
        File jsonFile = storage.getFile(directoryName, "videos.json");
        String jsonString = readFromFile(jsonFile);

        List<Video> list;
        try {
            JSONArray array = new JSONArray(jsonString);
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                list.add(new Video(object));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A null list, which also results from an empty or unparsable file, makes
            // startDownloads report that there is nothing to download.
            list = null;
        }

        return list;
    }

    private void setupDownloadableVideos(Context context, List<Video> videoList) {
        // Appends to any videos still pending from an earlier call those not pending yet. Each
        // video gets its own request, which reports back here.
        for (Video video : getNeedsDownloadFilteredList(videoList))
            if (!this.videoList.contains(video))
                this.videoList.add(video);
        // Every pending video, including those from earlier calls, gets a fresh request that
        // replaces any previous entry.
        for (Video video : this.videoList) {
            DownloadRequest downloadRequest = new DownloadRequest(context);
            downloadRequest.setListener(this);
            videoDownloadQueue.put(video, downloadRequest);
        }
    }

    private boolean canStartDownloading() {
        Video video = getCurrentDownloadingVideo();
        // Downloads may start when nothing is pending or the head video's request has stopped; a
        // call during a running download does nothing.
        return video == null || (videoDownloadQueue != null && !videoDownloadQueue.get(video).isRunning());
    }

    public void startDownloads(Context context) {

        if (canStartDownloading()) {

            List<Video> videoList = readJsonFile(context);
            if (videoList != null) {
                // Cleanup runs before filtering, so stale files are gone and only listed, missing
                // videos get queued.
                doCleanUp(videoList);
                setupDownloadableVideos(context, videoList);

                if (this.videoList.size() > 0) {
                    startFirstDownload();
                } else {
                    listener.onNoVideosToDownload();
                }
            } else {
                listener.onNoVideosToDownload();
            }
        }
    }

    @NonNull
    public List<Video> getVideos() {
        return videoList;
    }

    public int getDownloadedVideosCount() {
        return downloadedVideosCount;
    }

    public void setListener(@NonNull VideoCacherListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(float percent) {
        Video video = getCurrentDownloadingVideo();
        listener.onVideoDownloadProgressChanged(video, percent);

        float overallProgress;

        // Completed count plus the current fraction, divided by the total. With 2 downloaded, 3
        // pending including the current one, and percent 0.5, this gives 2.5 / 5 = 0.5.
        overallProgress = (downloadedVideosCount + percent) / (downloadedVideosCount + videoList.size());

        listener.onVideoDownloadOverallProgressChanged(overallProgress);
    }

    @Override
    public void onDownloadSuccess(File tempFile) {
        Video video = getCurrentDownloadingVideo();
        moveFileToVideosFolder(tempFile, video);
        downloadedVideosCount += 1;

        // Removing the head makes the next video index 0 before startFirstDownload runs. When the
        // list empties, that call reports no videos to download.
        videoList.remove(video);
        videoDownloadQueue.remove(video);
        listener.onVideoDownloadStepFinished(video);

        startFirstDownload();
    }

    @Override
    public void onDownloadFailed(String errorResponse) {
        Video video = getCurrentDownloadingVideo();

        videoList.remove(video);
        // The failed video goes to the back, so the next one is tried; with a single pending video
        // it is retried at once. Its request stays in the queue for reuse.
        videoList.add(videoList.size(), video);
        listener.onVideoDownloadStepFailed(video);

        startFirstDownload();
    }
}

package qs921.deepsea.update;

/**
 * Reports a download started by Downloader; both calls come from the download thread.
 */
public interface DownloadCallback {

    /** 下载进度，0-100 */
    void onProgress(int percent);

    /** 下载结束，true表示成功 */
    void onDownloadResult(boolean success);
}

package shared.base.net.download;

/**
 * 文件下载过程的监听者, 由下载方法直接回调(不经过观察者中心)
 */
public interface DownloadListener {
	/** 得到要下载的总长度(字节) */
	public void onTotalSize(long totalSize);

	/** 已下载的长度(字节) */
	public void onProgress(long downloadSize);

	public void onFinish();

	public void onError(int errorCode);

	public void onCancel();
}

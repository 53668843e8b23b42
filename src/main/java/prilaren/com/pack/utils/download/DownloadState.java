/*
 * States passed to DownloadHelper.Listener: ING while bytes arrive, then SUCCESS or FAIL.
 */
package prilaren.com.pack.utils.download;

public enum DownloadState {
    SUCCESS, FAIL, ING
}

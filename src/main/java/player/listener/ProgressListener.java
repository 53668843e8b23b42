package player.listener;

public interface ProgressListener {
    /**
     * 进度回调
     *
     * @param time     当前时间
     * @param duration 总时长
     */
    void onProgress(long time, long duration);
}

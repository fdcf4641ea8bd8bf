package com.valnonex.travelstoryssdk.ui.listeners;

/**
 * Audio playback callbacks from AudioManager. Declared in Java so implementers may override getId()
 * while callers read it as id.
 */
public interface ProgressListener {
    String getId();

    void onStarted();

    void onProgress(int progress);

    /** Playback position in milliseconds. */
    void onMSProgress(double progress);

    void onPause(int progress);

    void onFinished();
}

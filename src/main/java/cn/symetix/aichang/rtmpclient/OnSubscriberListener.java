/*
 * Callbacks that AudioChannel fires as playback moves between loading, playing, error and finish.
 */
package cn.symetix.aichang.rtmpclient;

public interface OnSubscriberListener
{
    public void OnPlaying();

    public void OnError(
            int code);

    public void OnLoading();

    public void OnFinish();
}

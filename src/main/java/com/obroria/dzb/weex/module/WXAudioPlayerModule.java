/*
 * Exposes audio playback to Weex scripts. Each method runs on the UI thread and forwards to the
 * shared AudioPlayer instance, and play passes the script callback along with the audio name.
 */
package com.obroria.dzb.weex.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXAudioPlayerModule extends WXModule {
    @JSMethod(uiThread = true)
    public void play(String audioName, JSCallback jsCallback) {/*播放音频*/
        AudioPlayer.getInstance().audioPlay(audioName, jsCallback);
    }

    @JSMethod(uiThread = true)
    public void stop() {
        AudioPlayer.getInstance().onStop();
    }

    @JSMethod(uiThread = true)
    public void release() {
        AudioPlayer.getInstance().onDestroy();
    }
}

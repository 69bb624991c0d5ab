/*
 * Routes both token-refresh callbacks and an IAM-key parameter to the synthesizer's access-token
 * parameter, with parameter setting and release synchronized on the instance.
 */
package reader1;

import android.content.Context;

import com.baidu.tts.authlibrary.LogUtils;
import com.baidu.tts.authlibrary.UpdateTokenCallback;
import com.baidu.tts.client.SpeechSynthesizer;

public final class TtsSynthesizer extends SpeechSynthesizer implements UpdateTokenCallback {

    @Override
    public final void onTokenUpDate(String word) {
        LogUtils.d("AipeSpeechSynthesizer", "onTokenUpDate");
        setParam(SpeechSynthesizer.PARAM_ACCESS_TOKEN, word);
    }

    @Override
    public final synchronized int release() {
        return super.release();
    }

    @Override
    public final synchronized int setParam(String key, String value) {
        // the IAM key is passed on as the access token
        if ("aipe_iam_key".equals(key)) {
            return super.setParam(SpeechSynthesizer.PARAM_ACCESS_TOKEN, value);
        }
        return super.setParam(key, value);
    }

    public TtsSynthesizer(Context context) {
        super(context);
    }
}

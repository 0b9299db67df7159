/*
 * Receives the speech synthesizer's callbacks and writes a line to the Android log for each start
 * and finish of synthesis and of playback. Per-chunk progress callbacks and audio-data callbacks
 * are ignored. Errors are logged at error level, with the description, code and utterance id.
 */
package com.bravizo.lib.txtreader.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bravizo.lib.txtreader.MainHandlerConstant;

/**
 * 用于观察合成进度和合成队列情况
 */

public class MessageListener implements SpeechSynthesizerListener, MainHandlerConstant {

    private static final String TAG = "MessageListener";

    /**
     * Both helpers pass into the three-argument sendMessage; normal messages use code 0.
     */
    private void sendMessage(String message) {
        sendMessage(message, false,0);
    }
    private void sendErrorMessage(String message,int code) {
        sendMessage(message, true,code);
    }

    /**
	* 播放开始回调接口
	* 
	* @param utteranceId
	*/
	@Override
	public void onSpeechStart(String utteranceId) {
		sendMessage("播放开始回调, 序列号:" + utteranceId);
	}

	/**	
	* 播放进度回调接口，分多次回调
	*
	* @param utteranceId
	* 	合成的序列号
	*/
	public void onSpeechProgressChanged(String utteranceId, int progress) {
	}

	/**
	* 播放结束回调接口
	* 
	* @param utteranceId
	*/
	public void onSpeechFinish(String utteranceId) {
	    sendMessage("播放结束回调, 序列号:" + utteranceId);
	}

	public void onSynthesizeStart(String utteranceId) {
	    sendMessage("准备开始合成,序列号:" + utteranceId);
	}

	public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
	}

	public void onSynthesizeFinish(String utteranceId) {
	    sendMessage("合成结束回调, 序列号:" + utteranceId);
	}

	public void onError(String utteranceId, SpeechError error) {
	    sendErrorMessage("错误发生：" + error.description + "，错误编码：" + error.code +
	    "，序列号:"+ utteranceId,error.code);

	}



	/**
	 * Being protected, it can be overridden by a subclass to send messages somewhere else. Here
	 * errorCode is not used: only isError chooses Log.e over Log.i.
	 */
	protected void sendMessage(String message, boolean isError, int errorCode) {

	    if(isError){
			Log.e(TAG,message);
		}else{
			Log.i(TAG,message);
		}

	}

}

/*
 * Supplies one process-wide settings object to the chat SDK, switching its features on or off by
 * overriding the base class's flag methods.
 */
package cn.com.elnetor.app.itasktour.view.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

public class IMGlobalConfig extends YWSDKGlobalConfig {

	public static volatile IMGlobalConfig mInstance = null;
	
    private IMGlobalConfig(Pointcut pointcut) {
        super(pointcut);
    }

	/**
	 * Double-checked locking builds the single instance lazily, with a null pointcut; the volatile
	 * field makes the finished object visible to other threads.
	 */
	public static IMGlobalConfig getInstance() {
		if (mInstance == null) {
			synchronized (IMGlobalConfig.class) {
				if (mInstance == null) {
					mInstance = new IMGlobalConfig(null);
				}
			}
		}
		return mInstance;
	}

	@Override
	public boolean enableTheTribeAtRelatedCharacteristic(){
		return false;
	}	
	
	
	@Override
	public boolean enableAutoLogin(){
		return true;
	}
	
	@Override
	public boolean enableCompressContactHead(){
		return true;
	}
	
	@Override
	public boolean enableInputStatus(){
		return true;
	}
	
	@Override
	public boolean enableMsgReadStatus(){
		return true;
	}
	
	@Override
	public boolean enableConversationDraft(){
		return false;
	}
	
	@Override
	public boolean enableBlackList(){
		return true;
	}	
	
	@Override
	public long getReadyProfileReUpdateTimeGap() {
		// Returns 86400, the number of seconds in one day.
		return 24 * 60 * 60;
	}	
}

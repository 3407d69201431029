/*
 * Fetches alarm lists and per-device message settings from the server and exposes each as a
 * LiveData that the caller keeps observing, while local alarm storage is handed to the per-user
 * MsgDatabase. Each network getter builds a request, raises the shared loading flag, runs the
 * request on the computation scheduler and delivers the result on the main thread. There it writes
 * the matching LiveData and lowers the flag. The getters return their field at once, so the value
 * arrives later and a second call refreshes the same object. The network getters read mUser, which
 * only the User constructor sets; the local methods need only mUserId.
 */
package cn.zalvotec.msg.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.AlarmRequest;
import cn.zalvotec.msg.data.remote.MsgSetRequest;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.model.AlarmModel;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.utils.Tools;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class MsgRepository {

    private String mUserId;
    private Context mContext;
    private User mUser;
    private MutableLiveData<List<Alarm>> mAlarmListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<MsgSetModel>> mMsgSetListLiveData = new MutableLiveData<>();
    /**
     * Shared by all five network getters: each sets it true before sending and false on success or
     * error, so with two requests in flight the first to finish clears it while the other is still
     * pending.
     */
    private MutableLiveData<Boolean> mIsLoading=new MutableLiveData<>();
    private MutableLiveData<SettingModel> mWarnSettingMutableLiveData=new MutableLiveData<>();
    private MutableLiveData<SettingModel> mDontDisturbModelMutableLiveData=new MutableLiveData<>();
    private MutableLiveData<SettingModel> mWarnStyleMutableLiveData=new MutableLiveData<>();

    public MsgRepository(Context context,User user){
        this.mContext=context;
        mUserId=user.UserId;
        mUser=user;
    }
    /**
     * Leaves mUser null, so an instance built this way can use only the local-store methods, which
     * read mUserId.
     */
    public MsgRepository(Context context,String userId){
        this.mContext=context;
        mUserId=userId;
    }

    /**
     * The Disposable returned by subscribe is dropped (the annotation silences lint about that),
     * so nothing here cancels a request; its result still reaches the LiveData after the caller
     * stops observing.
     */
    @SuppressLint("CheckResult")
    public LiveData<List<Alarm>> getAlarm(Map<String,String> params){
        AlarmRequest alarmRequest=new AlarmRequest();
        // Writes UserId into the caller's own map, so the map is changed after the call and any
        // UserId entry already in it is overwritten.
        params.put("UserId",mUser.UserId);
        alarmRequest.addParams(params);
        mIsLoading.setValue(true);
        alarmRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AlarmModel>() {
            @Override
            public void accept(AlarmModel alarmModel) throws Exception {
                mIsLoading.setValue(false);
                // A response with null Items leaves the previous list in place, so observers keep
                // the last result they had rather than receiving null.
                if(alarmModel.Items!=null){
                    mAlarmListLiveData.setValue(alarmModel.Items);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                // On failure the LiveData keeps its earlier value and observers are not notified;
                // the error is only logged.
                LogUtil.e(throwable.getMessage());
            }
        });
        return mAlarmListLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<MsgSetModel>> getMsgSetList(){
        MsgSetRequest msgSetRequest=new MsgSetRequest();
        msgSetRequest.addParams("Account",mUser.Account);
        msgSetRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        msgSetRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MsgSetModel>>() {
            @Override
            public void accept(List<MsgSetModel> msgSetModels) throws Exception {
                mIsLoading.setValue(false);
                // Unlike getAlarm, the list is set exactly as received, with no null check.
                mMsgSetListLiveData.setValue(msgSetModels);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mMsgSetListLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<SettingModel> getWarnSetting(){
        // The three settings calls share SettingRequest and differ only in the endpoint this
        // anonymous subclass returns and in the parameters they add.
        SettingRequest warnSettingRequest =new SettingRequest(){
            @Override
            public String getUrl() {

                return "api/UserDeviceSetting/getWarnSetting";
            }

        };
        // DeviceId comes from Tools.getMyUUID, so settings are read per device as well as per
        // user.
        warnSettingRequest.addParams("DeviceId", Tools.getMyUUID(mContext));
        warnSettingRequest.addParams("UserId",mUser.UserId);
        warnSettingRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        warnSettingRequest.request().subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<SettingModel>() {
            @Override
            public void accept(SettingModel settingModel) throws Exception {
                mIsLoading.setValue(false);
                        // No defaults are filled in here, so a response with empty fields reaches
                        // observers as received.
                        mWarnSettingMutableLiveData.setValue(settingModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mWarnSettingMutableLiveData;
    }



    @SuppressLint("CheckResult")
    public LiveData<SettingModel> getDontDisturb(){
        SettingRequest dontDisturbRequest =new SettingRequest(){
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getDoNotDisturb";
            }
        };
        dontDisturbRequest.addParams("DeviceId", Tools.getMyUUID(mContext));
        dontDisturbRequest.addParams("Account",mUser.Account);
        // The password is sent only as its Md5Util.encode result.
        dontDisturbRequest.addParams("password", Md5Util.encode(mUser.password));
        dontDisturbRequest.addParams("UserId",mUser.UserId);
        dontDisturbRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        dontDisturbRequest.request().subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        mIsLoading.setValue(false);
                        // A null DeviceId is treated as the server having no record yet; the model
                        // is then filled with this device's id, the default value string below,
                        // the DoNotDisturb code and the user id, so observers get a complete
                        // setting to display and edit.
                        if(settingModel.DeviceId==null){
                            settingModel.DeviceId=Tools.getMyUUID(mContext);
                            settingModel.SettingValue="00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;" +
                                    "00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
                            settingModel.SettingCode="DoNotDisturb";
                            // Integer.valueOf throws for a non-numeric UserId; RxJava's lambda
                            // subscriber then passes that exception to the error consumer below,
                            // so nothing is published and the error is only logged.
                            settingModel.UserId=Integer.valueOf(mUser.UserId);
                        }
                        mDontDisturbModelMutableLiveData.setValue(settingModel);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDontDisturbModelMutableLiveData;
    }

    public LiveData<Boolean> isLoading(){
        return mIsLoading;
    }

    @SuppressLint("CheckResult")
    public LiveData<SettingModel> getWarnStyle(){
        SettingRequest warnStyleRequest =new SettingRequest(){
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getWarnStyleSetting";
            }
        };
        warnStyleRequest.addParams("DeviceId", Tools.getMyUUID(mContext));
        warnStyleRequest.addParams("Account",mUser.Account);
        warnStyleRequest.addParams("password", Md5Util.encode(mUser.password));
        warnStyleRequest.addParams("UserId",mUser.UserId);
        warnStyleRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        warnStyleRequest.request().subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        mIsLoading.setValue(false);
                        // Same defaulting as getDontDisturb, with the default value "1,1" and the
                        // code WarnStyle.
                        if(settingModel.DeviceId==null){
                            settingModel.DeviceId=Tools.getMyUUID(mContext);
                            settingModel.SettingValue="1,1";
                            settingModel.SettingCode="WarnStyle";
                            settingModel.UserId=Integer.valueOf(mUser.UserId);
                        }
                        mWarnStyleMutableLiveData.setValue(settingModel);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mWarnStyleMutableLiveData;
    }

    /**
     * The local methods all go through MsgDatabase.getInstance with mUserId; if another user's
     * database is current it is closed and this user's opened, and the write itself runs later on
     * the disk executor.
     */
    public void insertAlarms(List<Alarm> alarms){
        MsgDatabase.getInstance(mContext,mUserId).insertAlarms(alarms);
    }

    public void delectAll(List<Alarm> alarms){
        MsgDatabase.getInstance(mContext,mUserId).delectAll(alarms);
    }

    public void insertAlarm(Alarm alarm){
        MsgDatabase.getInstance(mContext,mUserId).insertAlarm(alarm);
    }

    /**
     * Returns the database's LiveData for this type; MsgDatabase.queryAlarms decides which rows a
     * given type selects.
     */
    public LiveData<List<Alarm>> queryAlarms(int type) {
        return MsgDatabase.getInstance(mContext,mUserId).queryAlarms(type);
    }

    /**
     * Room updates match rows by primary key, so these Alarm objects must carry the keys of stored
     * rows to change anything.
     */
    public void updateAlarmRead(List<Alarm> alarms){
        MsgDatabase.getInstance(mContext,mUserId).updateAlarmRead(alarms);
    }

    public void updateAlarmRead(Alarm alarm){
        MsgDatabase.getInstance(mContext,mUserId).updateAlarmRead(alarm);
    }


}

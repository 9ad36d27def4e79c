/*
 * Bridges native game code to the Skynet class. Native code sends command strings to
 * receiveInfoFromCPP, which hands them to helpers for purchases, gifts, notices, activity events,
 * exit, crash reports and folder deletion. Results go back through inherited *Return methods as
 * flat strings: fields are joined by '^', list records by '|', and "nothing" marks some empty or
 * failed replies. Replies to the asynchronous SDK calls come from their callbacks, not from the
 * calling method. Dialogs open on GameActivity.getInstance(), so that activity must exist when
 * those commands arrive.
 */
package com.tormelia.jni;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetActivityInfo;
import com.dornero.android.SkynetNotice;
import com.tormelia.game.GameActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JNIAmazonCapabilities extends JNICapabilities
{
	private String downloadUrl="http://www.publisher.example/" ;

	/**
	 * High-definition textures are turned off here, whatever GL2 support is passed to the
	 * superclass.
	 */
	public JNIAmazonCapabilities(boolean _supportsGL2)
	{
		super(_supportsGL2);
		_canUseHighDefTextures = false;
	}
	

	@Override
	public boolean isTablet()
	{
	    // Always reports a phone-sized device.
	    return false;
	}

	public void changeTalkingDataInfo(String type,String info){
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : changeTalkingDataInfo start 2" );
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : changeTalkingDataInfo start  "+type+"  "+info );
		
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : changeTalkingDataInfo End" );			    
	}
	
	public int isOperaterVersion(){
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : isOperaterVersion start" );			    
		// Converts the SDK flag to 1 or 0 for native code.
		return Skynet.isOperaterVersion()?1:0;
	}
	
	/**
	 * Always 0, so sharing is reported as unavailable.
	 */
	public int isSnsShareUseful(){
		return 0;
	}
	
	/**
	 * Plain commands are matched as whole strings, ignoring case. Anything else falls through to
	 * the split below, and input that matches no branch is ignored. Info must not be null.
	 */
	public void receiveInfoFromCPP(String Info){
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : receiveInfoFromCPP " + Info);
		if(Info.equalsIgnoreCase("OpenGifts"))
		{
			openGifts();
		}
		else if(Info.equalsIgnoreCase("getGivensForProductList"))
		{
			getGivensForProductList();
		}
	   	else if(Info.equalsIgnoreCase("GetNoticeContent"))
    	{
    		getNoticeContent();
    	}
    	else if(Info.equalsIgnoreCase("GetActivityInfo"))
    	{
    		getActivityInfo();
    	}
		else if(Info.equalsIgnoreCase("getGivensForProductList"))
    	{
    		getGivensForProductList();
    	}
		else if(Info.equalsIgnoreCase("exit"))
    	{
			exitTips();
    	}
		else{
			// '^' is a regex anchor, so it is escaped. Example: "purchaseProduct^gem_pack" gives
			// two parts and buys gem_pack. split drops trailing empty parts, so "crashInfo^" gives
			// one part and matches nothing.
			String[] strArray = Info.split("\\^");
			if(strArray.length == 2){
				if(strArray[0].equalsIgnoreCase("purchaseProduct")){
					purchaseProduct(strArray[1]);
				}
				else if(strArray[0].equalsIgnoreCase("clearFolderByName")){
					Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : clearFolderByName" + strArray[1]);
					// The path comes straight from the native string, and DeleteFile removes it
					// recursively if it exists.
					File file = new File(strArray[1]);
					DeleteFile(file);
					
					Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : clearFolderByName End");
				}
				else if(strArray[0].equalsIgnoreCase("crashInfo")){
					CrashInfoReport(strArray[1]);
				}
				else if(strArray[0].equalsIgnoreCase("UrlPost")){

				}				
			}else if(strArray.length == 3)
			{
				// Three-part example: "reportActivityScore^120.5^weekly" reports score 120.5 to
				// leaderboard weekly.
				if(strArray[0].equalsIgnoreCase("changeTalkingDataInfo")){
					changeTalkingDataInfo(strArray[1],strArray[2]);
				}
				else if(strArray[0].equalsIgnoreCase("registerActivityInfo")){
					registerActivityInfo(strArray[1],strArray[2]);
				}
				else if(strArray[0].equalsIgnoreCase("reportActivityScore")){
					reportActivityScore(strArray[1],strArray[2]);
				}
				else if(strArray[0].equalsIgnoreCase("SnsShare"))
				{
					if(strArray[1].equalsIgnoreCase("weixin"))
					{
					}
				}
			}
		}
	}
	
	public void openGifts(){
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : openGifts " );		
		// A successful redeem sends the product identifier back; a failed one sends "nothing"
		// instead of the error text.
		Skynet.showRedeemView(GameActivity.getInstance(), new Skynet.RedeemListener() {

			@Override
			public void onRedeemSucceed(String productIdentifier) {
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : purchaseProduct onRedeemSucceed");
				OpenGiftsReturn(productIdentifier);
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : purchaseProduct onRedeemSucceed end");
			}

			@Override
			public void onRedeemFail(String errorMsg) {
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : purchaseProduct onRedeemFail");
				String returnStr = "nothing";
				OpenGiftsReturn(returnStr);
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : purchaseProduct onRedeemFail 5 end");					
			}}
		);		
	}
	
	public int getSoundStatus(){
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : getSoundStatus " );	
		return Skynet.getSoundStatus();
	}

	public void purchaseProduct(String productIdentifier) {
		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : purchaseProduct Start" );

		// Replies have the form "success^<id>" or "error^<id>^<message>"; for example, a failure
		// for gem_pack with message timeout yields "error^gem_pack^timeout".
		Skynet.purchaseProduct(GameActivity.getInstance(), productIdentifier, new Skynet.PurchaseCallback() {
			@Override
			public void onPurchaseSucceeded(String productIdentifier) {
				Log.i(GameActivity.LOG_TAG, String.format("iDreamSky SDK : purchaseProduct onPurchaseSucceeded %s", productIdentifier));
				String returnStr ;
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("success");
				stringBuffer.append("^");
				stringBuffer.append(productIdentifier); 
				returnStr = stringBuffer.toString();				
				Log.i(GameActivity.LOG_TAG, String.format("iDreamSky SDK : purchaseProduct onPurchaseSucceeded %s", returnStr));
				PurchaseProductReturn(returnStr);
			}			
						
			@Override
			public void onPurchaseFailed(String productIdentifier, String errorMsg) {
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : purchaseProduct onPurchaseFailed");
				String returnStr ;
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("error");
				stringBuffer.append("^");
				stringBuffer.append(productIdentifier); 
				stringBuffer.append("^");
				stringBuffer.append(errorMsg);				
				returnStr = stringBuffer.toString();				
				PurchaseProductReturn(returnStr);					
			}
		});
	}
	
	public boolean isProductPurchased(String productIdentifier){
		return Skynet.isProductPurchased(productIdentifier);
	}
	
	public void getGivensForProduct(String productIdentifier){
		Skynet.getGivensForProduct(productIdentifier);
	}
	
	public void getGivensForProductList(){
		// A failure replies "nothing"; a success builds the reply from the JSON text.
		Skynet.getGivensListForProduct(new Skynet.SkynetCallBack() {

			@Override
			public void onFailed(String failedMessage) {
				String returnStr = "nothing";
				GetGivensForProductListReturn(returnStr);
			}

			// Replies "nothing" for an empty list "[]". Otherwise it sends one record per product,
			// "id^gift_identifier^gift_count^expired", with records joined by '|'. If a product or
			// key is missing, the JSONException ends the loop and "nothing" is sent.
			@Override
			public void onSucceeded(String JsonData) {					
				String returnStr = "nothing";
				if(JsonData.equalsIgnoreCase("[]") == false)
				{
					StringBuffer stringBuffer = new StringBuffer();
					String[] productID ={"test1","test2"};
					try {		
						for(int i =0; i < productID.length; i++)
						{									
							if(i>0)
							{
								stringBuffer.append("|");
							}				
							// The whole JSON text is parsed again for each product id. Example:
							// both products present give "test1^g1^2^0|test2^g2^1^0".
							JSONObject jsonObj = new JSONObject(JsonData).getJSONObject(productID[i]);									

							stringBuffer.append(productID[i]);
							stringBuffer.append("^");
							stringBuffer.append(jsonObj.getString("gift_identifier"));
							stringBuffer.append("^");
							stringBuffer.append(jsonObj.getString("gift_count"));
							stringBuffer.append("^");
							stringBuffer.append(jsonObj.getString("expired"));
						}
						returnStr = stringBuffer.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				GetGivensForProductListReturn(returnStr);
			}			
		});
	}
	
	public void getNoticeContent(){		
		Skynet.getNoticeContent(new Skynet.OnNoticeCallBack() {

			@Override
			public void onSucceeded(List<SkynetNotice> noticeList) {				
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : getNoticeContent existsActivity 11");
				// Each notice becomes id^title^type^content^start^end^quantity, with records
				// separated by '|'. An empty list sends an empty string, not "nothing".
				Iterator<SkynetNotice> iter = noticeList.iterator();
				String returnStr;		
				int index = 0;
				StringBuffer stringBuffer = new StringBuffer();
				while(iter.hasNext())
				{
					SkynetNotice tSN = iter.next();
					// index counts the notices already appended, so the separator goes only
					// between records.
					if(index>0)
					{
						stringBuffer.append("|");
					}
					index ++;					
					stringBuffer.append(tSN.id);
					stringBuffer.append("^");
					stringBuffer.append(tSN.title);
					stringBuffer.append("^");
					stringBuffer.append(tSN.notice_type);
					stringBuffer.append("^");
					stringBuffer.append(tSN.content);
					stringBuffer.append("^");
					stringBuffer.append(tSN.start_time);
					stringBuffer.append("^");
					stringBuffer.append(tSN.end_time);
					stringBuffer.append("^");
					stringBuffer.append(Integer.toString(tSN.notice_quantity));		
				}				
				returnStr = stringBuffer.toString();
				GetNoticeContentReturn(returnStr);
				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : getNoticeContent existsActivity End");
			}

			@Override
			public void onFailed(String failedMessage) {
				Log.i(GameActivity.LOG_TAG, String.format("iDreamSky SDK : getNoticeContent failed, because: %s", failedMessage));	
				String returnStr = "nothing";
				GetNoticeContentReturn(returnStr);
			}

		});
	}
	
	public void getActivityInfo(){		
		Skynet.getActivityInfo(new Skynet.OnActivityInfoCallBack(){
			@Override
			public void onSucceeded(boolean existsActivity, SkynetActivityInfo activityInfo) {
				// An active event replies with six '^'-joined fields: id, content, update flag,
				// leaderboard url, name and phone number. With no event the reply is "nothing".
				if (existsActivity) {
					Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : getActivityInfo existsActivity");
					StringBuffer stringBuffer = new StringBuffer();
					String info;

					stringBuffer.append(activityInfo.activity_id);
					stringBuffer.append("^");
					stringBuffer.append(activityInfo.content);					
					stringBuffer.append("^");
					stringBuffer.append(Integer.toString(activityInfo.update_info));
					stringBuffer.append("^");
					stringBuffer.append(activityInfo.leaderboard_url);
					stringBuffer.append("^");
					stringBuffer.append(activityInfo.name);
					stringBuffer.append("^");
					stringBuffer.append(activityInfo.phone_number);
					info = stringBuffer.toString();					
					GetActivityInfoReturn(info);
					Log.i(GameActivity.LOG_TAG, String.format("iDreamSky SDK : getActivityInfo info: %s", info));
				} else {
					Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : getActivityInfo noActivity");
					String returnStr = "nothing";
					GetActivityInfoReturn(returnStr);
				}
			}

			@Override
			public void onFailed(String failedMessage) {
				Log.i(GameActivity.LOG_TAG, String.format("iDreamSky SDK : getActivityInfo failed, because: %s", failedMessage));
			}			
		});
	}
	
	public void registerActivityInfo(String name, String phoneNumber){
		// The outcome is only logged; no reply goes to native code.
		Skynet.registerActivityInfo(name, phoneNumber, new Skynet.CallBack() {
				
				@Override
				public void onSucceeded() {
					Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : registerActivityInfo onSucceeded");
				}
				
				@Override
				public void onFailed(String failedMessage) {
					Log.i(GameActivity.LOG_TAG, String.format("iDreamSky SDK : registerActivityInfo failed, because: %s", failedMessage));					
				}
			});
	}
	
	public void reportActivityScore(String scoreNumber, String leaderboard){
		// Float.valueOf throws NumberFormatException for non-numeric text, and it propagates out
		// of receiveInfoFromCPP.
		Skynet.reportActivityScore(Float.valueOf(scoreNumber), leaderboard);
	}
	
	public void showRankPage(){
		Skynet.showRankPage(GameActivity.getInstance(), new Skynet.RankCallback() {
			
			@Override
			public void onDismiss() {
			}
		});
	}


	public void exitTips(){
		// On confirmation ExitReturn notifies native code before the activity is killed;
		// cancelling only logs.
		Skynet.showExit(GameActivity.getInstance(),new Skynet.ExitCallback() {
			      
			@Override
			public void onExitCanceled() {
				Log.i(GameActivity.LOG_TAG, "Skynet.showExit onExitCanceled");
			}
			      
			@Override
			public void onExitConfirmed() {
				Log.i(GameActivity.LOG_TAG, "Skynet.showExit onExitConfirmed");
				ExitReturn();
				GameActivity.getInstance().kill();
				
			}
		});
	}

	public void getInput()
	{
	}
	
	@Override
	public String getUserID()
	{
		return Skynet.getSkynetUser().userID;
	}
	
	@Override
	public String getMarketName()
	{
		return "Amazon";
	}
	
	@Override
	public String getMarketURL(String pkg)
    {
    	// The package name is appended as given, without encoding.
    	final String base = "http://www.amazon.com/gp/mas/dl/android?p=";
    	return base + pkg;
    }
    
    
    /**
     * Deletes a file, or a directory depth-first: children go first because a non-empty directory
     * can't be deleted, then the directory itself. A null listing, which listFiles returns on an
     * I/O error, is treated like an empty one. A missing path is only logged.
     */
    public  void DeleteFile( File file)
    {	   
    	if(file.exists() == false)
    	{
    		Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : DeleteFile exists() == false "+file );    		  		
    	}
    	else{
    		if(file.isFile())
    		{
    			file.delete();
    			Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : DeleteFile file.delete 111 "+file );
    			return;
    		}
    		if(file.isDirectory())
    		{
    			File[] childFile = file.listFiles();
    			if(childFile == null || childFile.length == 0)
    			{
    				file.delete();
    				Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : DeleteFile file.delete 222 "+file );
        			return;
    			}
    			for(File f : childFile)
    			{
    				DeleteFile(f);
    			}
    			file.delete();
    			Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : DeleteFile file.delete 333 "+file );
    		}
    	}
	}

    /**
     * Builds "deviceInfo: <d> memInfo: <m> crashInfo: <c>" from GameActivity's device and memory
     * data plus the native text, and sends it as a single error report event.
     */
    public void CrashInfoReport(String cppInfo)
    {
    	Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : CrashInfoReport "+cppInfo );
    	String deviceInfo = GameActivity.getInstance().getDeviceInfo();
    	Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : CrashInfoReport getDeviceInfo "+deviceInfo );
    	String memInfo = GameActivity.getInstance().getSystemMemInfo();
    	Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : CrashInfoReport getSystemMemInfo "+memInfo );
    	
    	String errorStr;
    	StringBuffer stringBuffer = new StringBuffer();
    	stringBuffer.append("deviceInfo: ");
    	stringBuffer.append(deviceInfo);
    	stringBuffer.append(" memInfo: ");
    	stringBuffer.append(memInfo);
    	stringBuffer.append(" crashInfo: ");
    	stringBuffer.append(cppInfo);
    	
    	errorStr = stringBuffer.toString();
    	Skynet.onErrorReportEvent(errorStr);
    	Log.i(GameActivity.LOG_TAG, "iDreamSky SDK : CrashInfoReport End" );
    }    
}

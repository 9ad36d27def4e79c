/*
 * Sends text to an installed app whose activity accepts ACTION_SEND for type "application/twitter"
 * and whose class name ends in ".SendTweet", and downloads a user timeline as XML text. The
 * constructor looks up the target once, and canTweet and sendTweet rely on that result.
 * GameActivity.getInstance() must be available before construction.
 */
package com.tormelia.jni;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.tormelia.game.GameActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class JNITwitter {
	
	Intent tweetIntent = null;
	boolean tweetable = false;
	
	public JNITwitter()
	{
		tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("application/twitter");
		List<ResolveInfo> infos = 
				GameActivity.getInstance().getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY); 
		// The first matching activity wins, and setClassName makes the intent explicit so no
		// chooser is shown.
		for(ResolveInfo r : infos){
			if(r.activityInfo.name.endsWith(".SendTweet")){ 
				tweetIntent.setClassName(r.activityInfo.packageName, r.activityInfo.name); 
				tweetable = true;
				break;
			} 
		}
	}
	
	public boolean canTweet()
	{
		return tweetable;
	}
	
    public boolean sendTweet(String tweet)
    {
    	boolean sentTweet = false;
    	if (tweetable){
    		 // The same intent is reused, so each call replaces the previous text.
    		 tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet);
    		 GameActivity.getInstance().startActivity(tweetIntent);
    		 sentTweet = true;    		 
    	}
    	return sentTweet; 
    }
    
    /**
     * Returns "" for a bad URL; on a read error it returns whatever lines arrived first, possibly
     * none.
     */
    public String retrieveLatestTweetsXML (String twitterid, int count)
    {
    	StringBuffer sb = new StringBuffer();
    	
    	String urlAddress = String.format("http://api.twitter.com/1/statuses/user_timeline.xml?screen_name=%s&count=%d", twitterid, count);
    
    	URL url = null;
    	try {
    		url = new URL(urlAddress);
    	}
    	catch (MalformedURLException e) {
    		Log.w("Fieldrunners2", "Malformed URL trying to read twitter feed from: " + urlAddress);
    		return "";
    	}
    	
    	// try-with-resources closes the reader and the underlying stream on both paths.
    	try (InputStreamReader myReader = new InputStreamReader(url.openStream());
    		BufferedReader br = new BufferedReader(myReader)) {
    		String line;
    		while((line = br.readLine()) != null )
    		{
    			// readLine drops line endings, so the lines are joined with no separators.
    			sb.append(line);
    		}
    	}
    	catch (IOException e){
    		Log.w("Fieldrunners2", "IO Exception trying to read twitter feed: " + e);
    	}
    	String stringSoFar = sb.toString();
    	
    	return stringSoFar;
    }
	

}

/*
 * Keeps one shared hub that maps string keys to client objects. Each client object holds a list of
 * stream records with two integer ids and a StreamStat.
 */
package cn.symetix.aichang.room;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePlayHub
{
	private HashMap<String,HubClientObject> mRunClients = new HashMap<String,HubClientObject>();
	private static LivePlayHub mInstance = null;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static LivePlayHub getInstance()
	{
		if(mInstance == null)
			mInstance = new LivePlayHub();
		return mInstance;
	}
	
	public enum StreamStat {
		Running,
		Stop,
		Pause
	};

	public class HubStreamObject {		
		public int mCid;
		public int mSid;
		public StreamStat mStat;
	}
	
	public class HubStreamID {		
		public int mCid;
		public int mSid;
		public HubStreamID(int cid,int sid)
		{
			mCid = cid;
			mSid = sid;
		}
	}

	public class HubClientObject
	{
		private final static int MAX_STREAMS = 4;
		public int mCid;
		/**
		 * The list starts with a capacity of MAX_STREAMS (4), but ArrayList grows past that, so it
		 * is not a limit.
		 */
		public ArrayList<HubStreamObject> mStreams = new ArrayList<HubStreamObject>(MAX_STREAMS);
	}
	
	public void removeHubStream(String streamId)
	{
		
	}

	public HubStreamID getHubStreamID(String streamid)
	{
		return null;
	}
}

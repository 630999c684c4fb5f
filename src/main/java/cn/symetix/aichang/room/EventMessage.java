package cn.symetix.aichang.room;

public class EventMessage {
	public enum EventMessageType {
		ViewMessage, ObjectMessage
	};

	public EventMessageType mType;
	public int mViewId = -1;
	public Object mObject;

	public EventMessage(EventMessageType type, int viewId) {
		mType = type;
		mViewId = viewId;
	}

	public EventMessage(EventMessageType type, int viewId, Object obj) {
		mType = type;
		mViewId = viewId;
		mObject = obj;
	}
	
	public EventMessage(EventMessageType type, Object obj) {
		mType = type;
		mObject = obj;
	}

	public String toString() {
		return mType + "; viewid: " + mViewId;
	}
}

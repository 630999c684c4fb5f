/*
 * Carries an event that is either a view event or an object event, with an optional view id and
 * payload; toString prints only the type and the view id.
 */
package cn.symetix.aichang.room;

public class EventMessage {
	public enum EventMessageType {
		ViewMessage, ObjectMessage
	};

	public EventMessageType mType;
	/**
	 * Stays -1 when the type-and-object constructor is used, which marks that no view id was
	 * given.
	 */
	public int mViewId = -1;
	public Object mObject;

	public EventMessage(EventMessageType type, int viewId) {
		mType = type;
		mViewId = viewId;
	}

	public EventMessage(EventMessageType type, int viewId, Object object) {
		mType = type;
		mViewId = viewId;
		mObject = object;
	}
	
	public EventMessage(EventMessageType type, Object object) {
		mType = type;
		mObject = object;
	}

	public String toString() {
		return mType + "; viewid: " + mViewId;
	}
}

/*
 * Collects User objects parsed from a server user list, given either as a bare array or as an
 * object with paging fields and a "users" array. Both parse methods append to mUsers instead of
 * replacing it, so repeated calls accumulate users.
 */
package cn.symetix.aichang.room.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList {
	public List<User> mUsers = new ArrayList<User>();
	public int total = 0;
	public int count = 20;
	public int page_count = 1;
	public int page = 0;
	public int page_next = 0;
	public int page_previous = 0;
	public int offset = 0;
	public int limit = 500;
	
	public void parseUsers(JSONArray usersArray) {
		if(usersArray == null) {
			return;
		}
		
		User user = null;
		JSONObject jUser = null;
		// An entry that is not a JSON object only prints a stack trace and is skipped; the
		// remaining entries are still read.
		for(int i = 0; i < usersArray.length(); i++) {
			user = new User();
			try {
				jUser = usersArray.getJSONObject(i);
				user.parseUser(jUser);
				mUsers.add(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void parseUsers(JSONObject jUsers) {
		if(jUsers == null)
			return;

		// Missing keys here give page 1, count 0 and limit 20, which differ from the field
		// initializers.
		total = jUsers.optInt("total", 0);
		page = jUsers.optInt("page", 1);
		count = jUsers.optInt("count", 0);
		limit = jUsers.optInt("limit", 20);
		// The next page is always the current page plus one: page 3 gives 4, with no check against
		// page_count or total.
		page_next = page + 1;
		
		JSONArray jUserArray = jUsers.optJSONArray("users");
		if(jUserArray != null) {
			User user = null;
			JSONObject jUser = null;
			for(int i = 0; i < jUserArray.length(); i++) {
				user = new User();
				try {
					jUser = jUserArray.getJSONObject(i);
					user.parseUser(jUser);
					mUsers.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

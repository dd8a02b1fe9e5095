/*
 * Holds a feed item listing recommended users, read from the JSON array recommendUsers or from a
 * Parcel and written back both ways. Both constructors call the base first and set type 8, and the
 * user list is the only extra state.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserGroupRecommendWrapper extends RecommendWrapper {

    private List<UserWrapper> recommendUsers;

    public UserGroupRecommendWrapper(JSONObject json) {
        super(json);
        type = 8;
        // A missing recommendUsers array gives an empty list.
        JSONArray userArray = json.optJSONArray("recommendUsers");
        int count = userArray != null ? userArray.length() : 0;
        recommendUsers = new ArrayList<>(count);

        for (int i = 0; i < count; ++i) {
            try {
                // Entries that are not JSON objects throw, print a trace and are skipped, so the
                // list can be shorter than the array.
                recommendUsers.add(new UserWrapper(userArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // An empty list still writes an empty recommendUsers array, unlike the book group
            // wrapper, which leaves its key out when its list is null.
            int count = recommendUsers.size();
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < count; i++){
                jsonArray.put(recommendUsers.get(i).toJson());
            }
            json.put("recommendUsers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public UserGroupRecommendWrapper(Parcel in) {
        super(in);
        type = 8;

        // Reads what writeTypedList wrote in writeToParcel, directly after the base fields.
        recommendUsers = in.createTypedArrayList(UserWrapper.CREATOR);
    }

    public static final Parcelable.Creator<UserGroupRecommendWrapper> CREATOR = new UserGroupRecommendWrapperCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(recommendUsers);
    }

    public List<UserWrapper> getRecommendUsers() {
        return recommendUsers;
    }
}

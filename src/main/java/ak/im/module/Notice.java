/*
 * Parcelable, sortable notice record that holds ids, texts, status strings, a display time string
 * and a long timestamp. Setters fill the fields, and writeToParcel flattens them in a fixed order
 * that the creator must read back in the same sequence. compareTo sorts notices by parsing their
 * time strings with DateUtil.str2Date, not by the long timestamp.
 */
package ak.im.module;

import ak.im.utils.DateUtil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Notice implements Parcelable, Comparable<Notice> {
	private String id;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String content;
    private String title;
	private String status;
	/**
	 * Starts as an empty string rather than null, and setWith ignores null, so this field never
	 * holds null.
	 */
	private String with = "";
	private String time;
	private long timestamp;
	private String dispStatus;
	private String readStatus;
	private String avatarUrl;
	private String src;
	private String addtional;

	public String getAddtional() {
		return addtional;
	}

	public void setAddtional(String addtional) {
		this.addtional = addtional;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDispStatus() {
		return dispStatus;
	}

	public void setDispStatus(String dispStatus) {
		this.dispStatus = dispStatus;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public void setWith(String userImId) {
        // A null id is ignored, so the empty default or the previous value stays in place.
        if (null!=userImId){
            this.with = userImId;
        }
    }

	public String getWith() {
		return with;
	}

	public Notice() {

	}

	/**
	 * Android looks up this static CREATOR field to rebuild notices from a Parcel.
	 */
	public static final Parcelable.Creator<Notice> CREATOR = new NoticeCreator();

	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order is the parcel layout: id, type, content, status, with, time, timestamp,
		// dispStatus, readStatus, src, avatarUrl; any reordering needs the same change on the
		// reading side.
		parcel.writeString(id);
		parcel.writeString(type);
		parcel.writeString(content);
		parcel.writeString(status);
		parcel.writeString(with);
		parcel.writeString(time);
		parcel.writeLong(timestamp);
		parcel.writeString(dispStatus);
		parcel.writeString(readStatus);
		parcel.writeString(src);
		parcel.writeString(avatarUrl);
	}

	@Override
	public String toString() {
		return "Notice{" +
				"id='" + id + '\'' +
				", type='" + type + '\'' +
                ", title='" + title + '\'' +
				", content='" + content + '\'' +
				", status='" + status + '\'' +
				", with='" + with + '\'' +
				", time='" + time + '\'' +
				", timestamp=" + timestamp +
				", dispStatus='" + dispStatus + '\'' +
				", readStatus='" + readStatus + '\'' +
				", avatarUrl='" + avatarUrl + '\'' +
				", src='" + src + '\'' +
				", addtional='" + addtional + '\'' +
				'}';
	}

	@Override
	public int compareTo(Notice notice) {
		// If either time string is null the notices compare as equal, so a stable sort such as
		// Collections.sort leaves them in their existing order.
		if(getTime()!=null && notice.getTime()!=null) {
			Date mNoticeDate = DateUtil.str2Date(getTime());
			Date otherNoticeDate = DateUtil.str2Date(notice.getTime());

			// An earlier time returns -1 against a later one, which gives ascending order by date.
			if (mNoticeDate.before(otherNoticeDate)) {
				return -1;
			} else if (otherNoticeDate.before(mNoticeDate)) {
				return 1;
			}else {
				return 0;
			}
		}

		return 0;
	}

}

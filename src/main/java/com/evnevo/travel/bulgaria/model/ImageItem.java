package com.evnevo.travel.bulgaria.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo from the photo service. Parcelable, so a screen can hand it to the next one in an
 * intent.
 */
public final class ImageItem implements Parcelable {

	private long id;
	private String title;
	private String ownerName;
	/** The URL of the image file. */
	private String fileUrl;
	private String ownerUrl;
	/** The URL of the photo's page. */
	private String photoUrl;
	private Location location;

	public ImageItem() {
	}

	private ImageItem(Parcel in) {
		id = in.readLong();
		title = in.readString();
		ownerName = in.readString();
		fileUrl = in.readString();
		ownerUrl = in.readString();
		photoUrl = in.readString();
		location = in.readParcelable(Location.class.getClassLoader());
	}

	public long getId() {
		return id;
	}

	/**
	 * The id, under the name the photo service gives it.
	 */
	public long getPhotoId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * The owner name given to {@link #setOwnerName(String)}.
	 */
	public String getAuthor() {
		return ownerName;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * The file URL given to {@link #setFileUrl(String)}.
	 */
	public String getUrl() {
		return fileUrl;
	}

	public void setOwnerUrl(String ownerUrl) {
		this.ownerUrl = ownerUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Trims the text values. A title that is empty after trimming becomes null.
	 */
	public void normalize() {
		if (title != null) {
			title = title.trim();
			if (title.length() == 0) {
				title = null;
			}
		}
		if (ownerName != null) {
			ownerName = ownerName.trim();
		}
		if (fileUrl != null) {
			fileUrl = fileUrl.trim();
		}
		if (ownerUrl != null) {
			ownerUrl = ownerUrl.trim();
		}
		if (photoUrl != null) {
			photoUrl = photoUrl.trim();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(ownerName);
		dest.writeString(fileUrl);
		dest.writeString(ownerUrl);
		dest.writeString(photoUrl);
		dest.writeParcelable(location, flags);
	}

	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
}

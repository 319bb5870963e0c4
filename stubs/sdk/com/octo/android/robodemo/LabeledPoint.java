/*
 * Stand-in for com.octo.android.robodemo.LabeledPoint of the RoboDemo library: a point on the
 * screen (pixels) with the text the demo shows there.
 */
package com.octo.android.robodemo;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;

public class LabeledPoint implements Parcelable {

	public int x;
	public int y;
	public String text;

	/** The centre of the view as it is on the screen now. */
	public LabeledPoint(View view, String text) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		this.x = location[0] + view.getWidth() / 2;
		this.y = location[1] + view.getHeight() / 2;
		this.text = text;
	}

	/** The point at the given fractions of the screen's width and height. */
	public LabeledPoint(Activity activity, float xPercent, float yPercent, String text) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		this.x = (int) (metrics.widthPixels * xPercent);
		this.y = (int) (metrics.heightPixels * yPercent);
		this.text = text;
	}

	private LabeledPoint(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		text = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeString(text);
	}

	public static final Parcelable.Creator<LabeledPoint> CREATOR = new Parcelable.Creator<LabeledPoint>() {
		@Override
		public LabeledPoint createFromParcel(Parcel in) {
			return new LabeledPoint(in);
		}

		@Override
		public LabeledPoint[] newArray(int size) {
			return new LabeledPoint[size];
		}
	};
}

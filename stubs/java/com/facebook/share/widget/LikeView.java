// Stand-in for the Facebook SDK's LikeView: a plain view that takes the setters.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {
	public enum HorizontalAlignment { CENTER, LEFT, RIGHT }

	public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }

	public enum Style { STANDARD, BUTTON, BOX_COUNT }

	public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

	public LikeView(Context context) {
		super(context);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These setters do nothing here; the SDK's LikeView applies them to its like button.
	 */
	public void setForegroundColor(int foregroundColor) {
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
	}

	public void setLikeViewStyle(Style likeViewStyle) {
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
	}
}

// Stand-in for the Facebook SDK's ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
	private String title;
	private String description;
	private Uri url;

	@Override
	public String toString() {
		return title + " | " + description + " | " + url;
	}

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String title) {
			content.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			content.description = description;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			content.url = url;
			return this;
		}

		/**
		 * Returns the same instance on every call here; the SDK builds a new one.
		 */
		public ShareLinkContent build() {
			return content;
		}
	}
}

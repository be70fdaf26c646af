/*
 * Stand-in for Firebase's DynamicLink and its builders (see FirebaseDynamicLinks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DynamicLink {
    private final Uri mUri;

    DynamicLink(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public static class Builder {
        private Uri mLink, mLongLink;
        private String mDomain;
        private AndroidParameters mAndroid;
        private IosParameters mIos;

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            mDomain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            mAndroid = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            mIos = parameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            mLongLink = longLink;
            return this;
        }

        /**
         * https://DOMAIN/?link=LINK and the iOS parameters (ibi, ifl) that were given.
         */
        public DynamicLink buildDynamicLink() {
            // The Android parameters are never added, unlike Firebase, whose long link carries
            // apn, the package name.
            Uri.Builder b = new Uri.Builder().scheme("https").authority(mDomain).path("/")
                    .appendQueryParameter("link", mLink.toString());
            if (mIos != null) {
                b.appendQueryParameter("ibi", mIos.bundleId);
                if (mIos.fallbackUrl != null) b.appendQueryParameter("ifl", mIos.fallbackUrl.toString());
            }
            return new DynamicLink(b.build());
        }

        /**
         * The link service's answer: https://DOMAIN/ and a short suffix derived from the long link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                if (mLongLink == null) throw new IllegalArgumentException("no long link");
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(mLongLink.toString().getBytes(StandardCharsets.UTF_8));
                // The suffix is the first ten URL-safe Base64 characters of the long link's
                // SHA-256, so the same long link always gives the same short link. Firebase's
                // service chooses its suffix itself.
                String suffix = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 10);
                // The host is taken from the long link, not from the domain set on the builder.
                Uri shortLink = new Uri.Builder().scheme("https").authority(mLongLink.getAuthority()).path(suffix).build();
                return new Task<>(() -> shortLink, null);
            } catch (Exception e) {
                return new Task<>(null, e);
            }
        }
    }

    public static class AndroidParameters {
        public static class Builder {
            private final AndroidParameters mParameters = new AndroidParameters();

            public Builder() {
            }

            public AndroidParameters build() {
                return mParameters;
            }
        }
    }

    public static class IosParameters {
        String bundleId;
        Uri fallbackUrl;

        public static class Builder {
            private final IosParameters mParameters = new IosParameters();

            public Builder(String bundleId) {
                mParameters.bundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                mParameters.fallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                return mParameters;
            }
        }
    }
}

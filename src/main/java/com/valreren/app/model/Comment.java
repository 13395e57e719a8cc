/*
 * Models one comment-wall entry that Gson fills by matching field names, or the SerializedName
 * key, to the API keys. The has methods tell the view what to show. An image needs a non-empty
 * real url, a file or video needs a url, a thumbnail needs a non-empty url_thumbnail, and a reply
 * is any comment with a parent. getYoutubeLinkId scans the body with one precompiled pattern, and
 * hasYoutubeLink only checks whether that scan found something.
 */
package com.valreren.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comment of the comment wall, read by Gson from the comments API (created_at needs a Date
 * adapter for Unix seconds).
 */
public class Comment {

    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:[^\\s#]*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    public String id;
    public String body;
    @SerializedName("created_at")
    public Date createdAt;
    public Author author;
    public Comment parent;
    public Photo image;
    public File file;
    public File video;

    /**
     * The comment's author as the API sends it ({id, name, photo{...}}).
     */
    public static class Author {
        public String id;
        public String name;
        public Photo photo;

        public String getId() {
            return id;
        }

        public Photo getPhotoObject() {
            return photo != null ? photo : new Photo();
        }
    }

    /**
     * An attached file or video.
     */
    public static class File {
        public String filename;
        /**
         * Boxed, so a size missing from the JSON stays null instead of 0.
         */
        public Double size_bytes;
        public String extension;
        public String url;
        public String mime_type;
        public String url_thumbnail;

        public String getFilename() {
            return filename;
        }

        public Double getSize_bytes() {
            return size_bytes;
        }

        public String getExtension() {
            return extension;
        }

        public String getUrl() {
            return url;
        }

        public String getMime_type() {
            return mime_type;
        }

        public String getUrl_thumbnail() {
            return url_thumbnail;
        }
    }

    public boolean hasImage() {
        return image != null && image.real != null && image.real.length() > 0;
    }

    public Photo getImageObject() {
        return image;
    }

    public boolean hasFile() {
        return file != null && file.url != null;
    }

    public File getFile() {
        return file;
    }

    public boolean hasVideo() {
        return video != null && video.url != null;
    }

    public File getVideo() {
        return video;
    }

    public boolean hasThumbnail() {
        return video != null && video.url_thumbnail != null && video.url_thumbnail.length() > 0;
    }

    public boolean hasYoutubeLink() {
        return getYoutubeLinkId() != null;
    }

    /**
     * The id of the first YouTube video linked in the body, or null.
     */
    public String getYoutubeLinkId() {
        if (body == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_LINK.matcher(body);
        // find searches anywhere in the body, so only the first link counts; group 1 is the
        // captured id.
        return matcher.find() ? matcher.group(1) : null;
    }

    public boolean hasResponse() {
        return parent != null;
    }

    public boolean showMessage() {
        // A body of only whitespace counts as no message.
        return body != null && body.trim().length() > 0;
    }
}

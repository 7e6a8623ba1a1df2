// Stand-in for the JW Player SDK's playlist item (a renderer, not served).
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.List;

public class PlaylistItem {
    private String file;
    private String image;
    private List<Caption> captions;

    public String getFile() {
        return file;
    }

    public String getImage() {
        return image;
    }

    public List<Caption> getCaptions() {
        return captions;
    }

    public void setCaptions(List<Caption> captions) {
        this.captions = captions;
    }

    /**
     * Sets only file and image; the SDK's builder also takes title and description.
     */
    public static class Builder {
        private final PlaylistItem item = new PlaylistItem();

        public Builder file(String file) {
            item.file = file;
            return this;
        }

        public Builder image(String image) {
            item.image = image;
            return this;
        }

        public PlaylistItem build() {
            return item;
        }
    }
}

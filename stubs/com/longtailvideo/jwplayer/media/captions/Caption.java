// Stand-in for the JW Player SDK's caption track (a renderer, not served).
package com.longtailvideo.jwplayer.media.captions;

public class Caption {
    private String file;
    private String label;

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Sets only file and label; the SDK's builder also sets kind.
     */
    public static class Builder {
        private final Caption caption = new Caption();

        public Builder file(String file) {
            caption.file = file;
            return this;
        }

        public Builder label(String label) {
            caption.label = label;
            return this;
        }

        public Caption build() {
            return caption;
        }
    }
}

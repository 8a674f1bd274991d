/*
 * Plain holder for one badge entry: remote id, label text, image name, points and completed and
 * seen values, with getters and setters and no other logic.
 */
package com.zalnevik.mati.secondarysalesforce;

public class BadgeItemObject{
    private String content;
    private String imageResource;
    private Long points;
    private Long remoteid;
    private Long completed;
    private Long seen;

    /**
     * Arguments start with remoteid, then follow field order; every number is a boxed Long, so any
     * may be null, and unboxing a null one throws NullPointerException.
     */
    public BadgeItemObject(Long remoteid, String content, String imageResource, Long points, Long completed, Long seen) {
        this.remoteid = remoteid;
        this.content = content;
        this.imageResource = imageResource;
        this.points = points;
        this.completed = completed;
        this.seen = seen;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageResource() {
        return imageResource;
    }

    public void setImageResource(String imageResource) {
        this.imageResource = imageResource;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public Long getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(Long remoteid) {
        this.remoteid = remoteid;
    }

    public Long getCompleted() {
        return completed;
    }

    public void setCompleted(Long completed) {
        this.completed = completed;
    }

    public Long getSeen() {
        return seen;
    }

    public void setSeen(Long seen) {
        this.seen = seen;
    }
}

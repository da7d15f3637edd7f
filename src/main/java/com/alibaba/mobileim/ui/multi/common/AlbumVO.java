/*
 * Plain public-field record describing one album's id, names, artwork and song count.
 */
package com.alibaba.mobileim.ui.multi.common;

public class AlbumVO {
    public int id;
    public String album;
    public String albumKey;
    public String albumArt;
    public int numOfSongs;
    public String artist;
}

/*
 * Stand-in for ijkplayer's IMediaPlayer (a player, not rebuilt): the type that GiraffePlayer's
 * prepared callback hands on; the app calls none of its members.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}

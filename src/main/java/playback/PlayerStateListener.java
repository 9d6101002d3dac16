package playback;

/**
 * State callbacks of the video player (com.woodpecker.video.player.QiqiPlayer): the player mode
 * (normal, full screen, or -1 when playback fails) and the play state (preparing, playing,
 * paused, completed...).
 */
public interface PlayerStateListener {

    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}

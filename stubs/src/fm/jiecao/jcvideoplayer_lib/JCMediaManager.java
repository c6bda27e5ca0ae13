/*
 * Stand-in for the JieCao video player library's media manager (fm.jiecao.jcvideoplayer_lib),
 * which no registry serves. It renders nothing: its player only keeps whether it should play.
 */
package fm.jiecao.jcvideoplayer_lib;

public class JCMediaManager {

    private static JCMediaManager instance;

    public final Player simpleExoPlayer = new Player();

    public static synchronized JCMediaManager instance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    /** Stand-in for the shared media player: play or pause, nothing rendered. */
    public static class Player {
        private boolean playWhenReady;

        public void setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
        }

        public boolean getPlayWhenReady() {
            return playWhenReady;
        }
    }
}

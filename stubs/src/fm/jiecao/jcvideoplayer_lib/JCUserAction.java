/*
 * Stand-in for the JieCao video player library's user-action callback (fm.jiecao.jcvideoplayer_lib),
 * which no registry serves. The event numbers are the ones ValrerexJCActivity uses.
 */
package fm.jiecao.jcvideoplayer_lib;

public interface JCUserAction {

    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_PLAY_ERROR = 7;

    void onEvent(int type, String url, int screen, Object... objects);
}

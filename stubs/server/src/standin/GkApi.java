package standin;

/** GK updates (gk-updates.php) and the vocabulary (api_init.php?api=vocket). */
final class GkApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

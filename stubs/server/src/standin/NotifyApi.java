package standin;

/** Notifications: the list, one notification, marking read. */
final class NotifyApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

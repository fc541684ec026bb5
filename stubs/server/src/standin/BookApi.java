package standin;

/** Book codes, book solutions, explanations, and the audio and video sections. */
final class BookApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

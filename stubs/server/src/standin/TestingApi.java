package standin;

/** Test packages (test_json), uploaded attempts (SubmitTestJson), ratings and the web test links. */
final class TestingApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

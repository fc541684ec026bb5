package standin;

/** Score card, sectional, time and comparative analysis, remedial tests and test history. */
final class AnalysisApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

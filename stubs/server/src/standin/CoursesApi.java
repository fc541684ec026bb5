package standin;

/** Assigned courses, their topics, videos, tests and notes, and the assigned tests. */
final class CoursesApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

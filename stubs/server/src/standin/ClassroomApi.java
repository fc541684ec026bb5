package standin;

/** Attendance, leave, feedback, message to the CEO, online sessions and the doubt link. */
final class ClassroomApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

package standin;

/** Categories, exam levels, products, test lists, search, comments and the files they link to. */
final class CatalogueApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}

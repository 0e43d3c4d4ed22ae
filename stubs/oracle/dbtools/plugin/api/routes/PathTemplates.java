// Stand-in for the REST host's plug-in API (the maker's, not fetched): only what ORAchkServlet uses.
// The host's path templates, handed to the servlet's constructor; nothing of it is called.
package oracle.dbtools.plugin.api.routes;

public interface PathTemplates {
}

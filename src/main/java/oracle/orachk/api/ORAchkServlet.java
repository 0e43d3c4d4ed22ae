package oracle.orachk.api;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.routes.PathTemplates;

@Dispatches(@PathTemplate(value = "tfactl/orachk/*", methods = {"GET"}))
@Provides
@RequiresPrivilege("oracle.tfa")
public class ORAchkServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final PathTemplates pathTemplates;

	// The injector supplies PathTemplates through this constructor, and the instance is kept in a
	// final field.
	@Inject
	public ORAchkServlet(final PathTemplates inPathTemplates) {
		this.pathTemplates = inPathTemplates;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		ORAchkRequestController.processURI(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// POST takes exactly the GET route, so the controller cannot tell which method was used.
		doGet(req, resp);
	}
}
